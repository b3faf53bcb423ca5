/*
 * Presents the activities of a workflow being started as a forward-only java.sql.ResultSet whose
 * values are read by column name or index. The constructor builds two lookups keyed by activity
 * name from the StartWorkflowState, one of dynamic performer states and one of default alias
 * states, and then runs a single query for the state's activity ids, ordered by object_name. Each
 * call to next() advances that query's collection, and readRow refills a shared row map. It copies
 * some attributes straight from the row and computes the performers, performerAliases and flag
 * columns from the performer type and the two lookups. Callers read data only through getObject
 * and the metadata's column count and names; nearly every other ResultSet member throws.
 */
package com.seldevia.webcomponent.library.workflow.performers;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Util;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows come from one query that runs in the constructor, and the cursor moves only forward: first,
 * beforeFirst, absolute, previous and relative all throw, so a caller that needs a second pass has
 * to build a new instance.
 */
public class StartWorkflowActivitiesResultSet implements ResultSet, Serializable {
	/**
	 * Holds the ten fixed names first and any caller-supplied extra attributes after them. The
	 * order sets the 1-based indexes used by getObject(int) and the metadata, and readRow treats
	 * every entry past the fixed ten as an extra attribute to copy from the query row.
	 */
	protected String[] m_columnNames;
	/**
	 * Built once in the constructor. It reads m_columnNames through the outer instance, so its
	 * column count always matches this result set's columns.
	 */
	private ResultSetMetaData m_metadata;
	// contains one row of data, each entry corresponds
	// to a data value in m_columnNames
	private HashMap m_rowMap;
	// lookup table that contains activity name as key, and its default alias object as values.
	private HashMap m_actAliasLookup;
	// lookup table that contains activity name as key, and its dynamic performer value object as value.
	private HashMap m_actDynPerfLookup;
	/**
	 * Source of the activity ids to query, the activity name for each object id, the
	 * dynamic-performer flag per activity, and the default aliases used to build both lookups.
	 */
	private StartWorkflowState m_wfstate;
	private Component m_comp;
	private NlsResourceClass m_nlsclass;
	private Locale m_locale;
	/**
	 * Stays open from the constructor until close(). readRow and the performer helpers read the
	 * current row from it, so those helpers only give meaningful values while readRow is running
	 * on a positioned row.
	 */
	private IDfCollection m_coll;
	private static final int TOBJ_ATTR_START = 5;
	/**
	 * The first five names are computed in readRow from the lookups and the performer type. The
	 * last five are filled from the query row, except object_name, which comes from the workflow
	 * state's name for the activity id.
	 */
	private static final String[] s_columnNames = { "performers","performerAliases","hasDynamicPerformers","hasPerformerAliases","canAssignDynamicPerformers",
		"r_object_id","object_name","subject","performer_name","performer_type" };
	/**
	 * Placed between values wherever several values are joined into one string: performer names,
	 * dynamic performers, alias names and the repeating performer_name column.
	 */
	private String m_delimiter;

	/**
	 * Fails fast with a wrapped NullPointerException when component, state or resource class is
	 * null. The delimiter is not checked, and StringBuffer appends a null delimiter as the text
	 * "null". Construction both reads the whole alias and dynamic performer setup and executes the
	 * query, so any repository error surfaces here as a WrapperRuntimeException.
	 */
	public StartWorkflowActivitiesResultSet(Component component, NlsResourceClass nlsClass,
			StartWorkflowState wfState, String delimiter, String[] extraColumns) {
		if ((component == null) || (wfState == null) || (nlsClass == null)) {
			throw new WrapperRuntimeException(new NullPointerException());
		}
		this.m_wfstate = wfState;
		this.m_comp = component;
		this.m_nlsclass = nlsClass;
		this.m_delimiter = delimiter;
		// Captured once, so every localized message for this instance uses the locale current at
		// construction, even if the locale changes before rows are read.
		this.m_locale = LocaleService.getLocale();
		if ((extraColumns == null) || (extraColumns.length == 0)) {
			this.m_columnNames = s_columnNames;
		} else {
			// With extras such as {"a_status"} the names become the ten fixed ones followed by
			// "a_status", and getObject(11) then returns that attribute.
			this.m_columnNames = ((String[]) Util.concatarray(s_columnNames, extraColumns));
		}
		// Sizes the map so that one entry per column fits under the 0.75 load factor without
		// rehashing. With only the fixed columns, (1 + 10) / 0.75 = 14.67, truncated to 14.
		this.m_rowMap = new HashMap((int) ((1 + this.m_columnNames.length) / 0.75F));
		this.m_metadata = new StringArrayResultSetMetaData();
		// Both lookups are filled before the query runs. readRow depends on them, and so do the
		// performer helpers it calls.
		initDynPerfLookup();
		initAliasLookup();
		initResultSet();
	}

	/**
	 * Maps each dynamic performer state to its activity name. The put sits in the for-loop's
	 * update clause, so it runs once per state right after the cast. If two states share an
	 * activity name, the later one replaces the earlier.
	 */
	private void initDynPerfLookup() {
		this.m_actDynPerfLookup = new HashMap();
		Object state;
		for (Enumeration states = this.m_wfstate.performerStates(); states.hasMoreElements(); this.m_actDynPerfLookup.put(((StartWorkflowState.DynamicPerformerState) state).getActivityName(), state)) {
			state = (StartWorkflowState.DynamicPerformerState) states.nextElement();
		}
	}

	/**
	 * Builds a map from activity name to its default alias. An activity used by one alias maps to
	 * that DefaultAliasState directly. When a second alias names the same activity, the entry
	 * becomes a LinkedList. For example, aliases A and B both used in "Review" give [A, B], and a
	 * third alias C is appended to give [A, B, C].
	 */
	private void initAliasLookup() {
		int aliasCount = this.m_wfstate.getDefaultAliasCount();
		this.m_actAliasLookup = new HashMap((int) ((1 + aliasCount) / 0.75F));
		for (int i = 0; i < aliasCount; i++) {
			StartWorkflowState.DefaultAliasState aliasState = this.m_wfstate.getDefaulAlias(i);
			Enumeration activities = aliasState.usedInActivities();
			while (activities.hasMoreElements()) {
				String activityName = (String) activities.nextElement();
				// put replaces whatever was stored and returns it, so the earlier single alias or
				// list is held in previous while the map briefly points at the new alias alone.
				Object previous = this.m_actAliasLookup.put(activityName, aliasState);
				if (previous != null) {
					List list;
					if ((previous instanceof List)) {
						list = (List) previous;
						list.add(aliasState);
						// Puts the list back in place of the bare alias that the put above left
						// there. Without this step, the activity would keep only its latest alias
						// and the collected list would be lost.
						this.m_actAliasLookup.put(activityName, list);
					} else {
						list = new LinkedList();
						list.add(previous);
						list.add(aliasState);
						this.m_actAliasLookup.put(activityName, list);
					}
				}
			}
		}
	}

	/**
	 * Builds and runs the read-only query for every activity id held by the workflow state, using
	 * the component's session. A DfException is rethrown as an unchecked WrapperRuntimeException,
	 * so the constructor never returns with the collection unset.
	 */
	private void initResultSet() {
		try {
			StringBuffer buffer = new StringBuffer(128);
			buffer.append("SELECT ");
			// Passes only the columns from index 5 (r_object_id) to the end of m_columnNames. The
			// five computed columns are not repository attributes, but extra columns are included
			// and can be read later by readRow.
			Util.buildAttrList(this.m_columnNames, 5, this.m_columnNames.length, buffer);
			buffer.append(" FROM dm_activity (ALL) WHERE r_object_id IN (");
			// Each id goes inside single quotes with commas between them, for example ids x and y
			// give IN ('x','y'). An empty id list puts nothing between the parentheses.
			appendStr(this.m_wfstate.getActivityIds(), buffer);
			buffer.append(") order by object_name");
			IDfQuery query = DfcUtils.getClientX().getQuery();
			query.setDQL(buffer.toString());
			this.m_coll = query.execute(this.m_comp.getDfSession(), IDfQuery.DF_READ_QUERY);
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Refills the row map only when the collection has another row. After the last row it returns
	 * false and the map still holds the final row's values. Repository errors are wrapped, not
	 * declared.
	 */
	public boolean next() {
		try {
			boolean hasNext = this.m_coll.next();
			if (hasNext) {
				readRow();
			}
			return hasNext;
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	public void close() {
		try {
			this.m_coll.close();
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * The index is 1-based as in JDBC: 1 gives "performers" and 6 gives "r_object_id". Zero, or an
	 * index past the column count, throws ArrayIndexOutOfBoundsException from the array access.
	 */
	public Object getObject(int columnIndex) {
		return getObject(this.m_columnNames[(columnIndex - 1)]);
	}

	/**
	 * Returns null for a name that is not a column, and for every name before the first successful
	 * next().
	 */
	public Object getObject(String columnName) {
		return this.m_rowMap.get(columnName);
	}

	public ResultSetMetaData getMetaData() {
		return this.m_metadata;
	}

	/**
	 * The same map is reused for every row and is not cleared. Each fixed and extra key is written
	 * on every call, so no value from the previous row survives. An unknown performer type throws
	 * from getPerformerName before the computed columns are stored.
	 */
	private void readRow() throws DfException {
		String objectId = this.m_coll.getString("r_object_id");
		String actName = this.m_wfstate.getActivityName(objectId);
		this.m_rowMap.put("r_object_id", objectId);
		this.m_rowMap.put("object_name", actName);
		this.m_rowMap.put("subject", this.m_coll.getString("subject"));
		// The type is kept as an int for the helper switches below and stored as a string, so
		// getObject returns, for example, "3" and not an Integer.
		int performType = this.m_coll.getInt("performer_type");
		this.m_rowMap.put("performer_type", Integer.toString(performType));
		String performerNames = formatRepeating(this.m_coll.getTypedObject(), "performer_name", this.m_delimiter);
		this.m_rowMap.put("performer_name", performerNames);

		// The two helpers below read the lookups and the current collection row. They have to run
		// while the collection is still on this row, which holds because next() calls readRow at
		// once.
		String performers = this.getPerformerName(actName, performType);
		m_rowMap.put("performers", performers);
		String performerAliases = this.getPerformerAlias(actName, performType);
		m_rowMap.put("performerAliases", performerAliases);
		
		m_rowMap.put("hasDynamicPerformers", this.getHasDynamicPerformers(actName));
		// Stored as the text "true" or "false", which matches getHasDynamicPerformers, so all flag
		// columns share one representation.
		m_rowMap.put("hasPerformerAliases", String.valueOf(this.hasDefaultAlias(actName)));
        m_rowMap.put("canAssignDynamicPerformers", this.getCanAssignDynamicPerformers(actName, performType));
        
        if ( m_columnNames.length > s_columnNames.length) {
        	int attrIndex;
        	
			for ( int i = s_columnNames.length; i < m_columnNames.length; i++) {
				Object objVal;
				String attrName = m_columnNames[i];
				// Each extra column is looked up by name on the current row. Time attributes
				// become a java.util.Date and every other type becomes its string form, so extra
				// columns are not all strings.
				attrIndex = m_coll.findAttrIndex(attrName);
				// data type 4 is a time attribute
				if ( m_coll.getAttr(attrIndex).getDataType() == IDfAttr.DM_TIME) {
					objVal = m_coll.getValueAt(attrIndex).asTime().getDate();
				} else {
					objVal = m_coll.getValueAt(attrIndex).asString();
				}
			   m_rowMap.put(attrName , objVal);
			}
        }
	}

	/**
	 * Reports whether the dynamic performer lookup holds a state for the activity. It does not ask
	 * the workflow state's hasDynamicPerformer, and the two can disagree.
	 */
	private String getHasDynamicPerformers(String actName) {
		String str;
		if (getDynamicPerfState(actName) != null) {
			str = "true";
		} else {
			str = "false";
		}
		return str;
	}

	/**
	 * Decides the canAssignDynamicPerformers column from the performer type. Types 0 to 2 give
	 * "false". Types 3 to 6 and 10 repeat hasDynamicPerformers. Types 8 and 9 give "true" only
	 * when a dynamic state exists and either no default alias exists or the first alias has a
	 * value. For example, type 9 with a dynamic state and an alias whose value is null gives
	 * "false". Type 7 and any other value throw.
	 */
	private String getCanAssignDynamicPerformers(String actName, int performerType) {
		String str = "false";
		switch (performerType) {
		case 0:
		case 1:
		case 2:
			str = "false";
			break;

		case 8:
		case 9:
			StartWorkflowState.DynamicPerformerState dynPerfState = getDynamicPerfState(actName);
			if (dynPerfState != null) {
				if (!this.hasDefaultAlias(actName)) {
					str = "true";
				} else {
					// When several aliases share the activity, only the first alias in the list is
					// consulted.
					Object aliasValue = getDefaultAliasState(actName).getValue();
					if (aliasValue != null) {
						str = "true";
					} else {
						str = "false";
					}
				}
			} else {
				str = "false";
			}
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 10:
			str = getHasDynamicPerformers(actName);
			break;
		case 7:
		default:
			throw new WrapperRuntimeException("Unknown performer type: " + performerType);
		}

		return str;
	}

	/**
	 * Builds the performers column. Types 0, 1 and 2 each get a fixed localized message. Type 3
	 * and types 8 and 9 use their own helpers. Types 4, 5, 6 and 10 use the group formatter with a
	 * type-specific message key. Type 7 and unknown values throw, which aborts the whole row.
	 */
	private String getPerformerName(String actName, int performerType) {
		String str = "";
		switch (performerType) {
		case 0:

			str = this.m_nlsclass.getString("MSG_PERFORMER_TYPE_0_NAME", this.m_locale);
			break;
		case 1:

			str = this.m_nlsclass.getString("MSG_PERFORMER_TYPE_1_NAME", this.m_locale);
			break;
		case 2:

			str = this.m_nlsclass.getString("MSG_PERFORMER_TYPE_2_NAME", this.m_locale);
			break;
		case 3:

			str = getPerformerNameType3(actName);
			break;
		case 8:
		case 9:
			str = getPerformerNameType8(actName);
			break;
		case 4:
			str = getGroupName(actName, "MSG_PERFORMER_TYPE_4_NAME");
			break;
		case 5:
			str = getGroupName(actName, "MSG_PERFORMER_TYPE_5_NAME");
			break;
		case 6:
			str = getGroupName(actName, "MSG_PERFORMER_TYPE_6_NAME");
			break;
		case 10:
			str = getGroupName(actName, "MSG_PERFORMER_TYPE_10_NAME");
			break;
		case 7:
		default:
			throw new WrapperRuntimeException("Unknown performer type: " + performerType);
		}

		return str;
	}

	/**
	 * The outcome depends on three checks in order. If the activity is flagged dynamic and a state
	 * exists, its performers are joined, or the "not assigned" message is used when there are
	 * none. If it is flagged dynamic with no state, the "not assigned later" message is used. If
	 * it is not dynamic, a default alias leaves the column empty, and otherwise the raw
	 * performer_name value is read from the current row.
	 */
	private String getPerformerNameType3(String actName) {
		String str = "";

		if (this.m_wfstate.hasDynamicPerformer(actName)) {
			StartWorkflowState.DynamicPerformerState dynPerfState;
			if ((dynPerfState = getDynamicPerfState(actName)) != null) {
				List performers = dynPerfState.getPerformers();

				if ((performers != null) && (performers.size() > 0)) {
					str = listToStr(performers, this.m_delimiter);
				} else {
					str = this.m_nlsclass.getString("MSG_PERFORMER_NOT_ASSIGNED", this.m_locale);
				}
			} else {
				str = this.m_nlsclass.getString("MSG_PERFORMER_NOT_ASSIGNED_LATER", this.m_locale);
			}
		} else if (!hasDefaultAlias(actName)) {
			try {
				str = this.m_coll.getString("performer_name");
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
		}
		return str;
	}

	/**
	 * For dynamic activities with a default alias, the performers are shown only when the first
	 * alias has a value and the performer list is not empty, and in every other case the column
	 * stays empty. Without an alias, the performers are joined, or the "not assigned" message is
	 * used when there are none. Flagged dynamic but with no state gives "not assigned later"
	 * unless an alias exists. Activities that are not dynamic list the literal user names from
	 * performer_name.
	 */
	private String getPerformerNameType8(String actName) {
		String str = "";
		StartWorkflowState.DynamicPerformerState dynPerfState;
		if (this.m_wfstate.hasDynamicPerformer(actName)) {
			if ((dynPerfState = getDynamicPerfState(actName)) != null) {
				if (hasDefaultAlias(actName)) {
					StartWorkflowState.DefaultAliasState aliasState = getDefaultAliasState(actName);
					Object aliasValue = aliasState.getValue();
					if (aliasValue != null) {
						List performers = dynPerfState.getPerformers();

						if ((performers != null) && (performers.size() > 0)) {
							str = listToStr(performers, this.m_delimiter);
						}
					}
				} else {
					// The performers are held as an Object and cast to List before use. A non-List
					// value would throw ClassCastException here.
					Object performers = dynPerfState.getPerformers();
					if ((performers != null) && (((List) performers).size() > 0)) {
						String joined = listToStr((List) performers, this.m_delimiter);

						str = joined;
					} else {
						str = this.m_nlsclass.getString("MSG_PERFORMER_NOT_ASSIGNED", this.m_locale);
					}
				}
			} else if (!hasDefaultAlias(actName)) {
				str = this.m_nlsclass.getString("MSG_PERFORMER_NOT_ASSIGNED_LATER", this.m_locale);
			}
		} else {
			str = getUserNamesForType8(actName);
		}
		return str;
	}

	/**
	 * Works like the type 3 logic, except that the joined names, or the row's performer_name, are
	 * placed into the message for msgKey as its single argument. For example, performers ["g1",
	 * "g2"] with delimiter ", " format the message with "g1, g2". A non-dynamic activity with a
	 * default alias gives an empty string.
	 */
	private String getGroupName(String actName, String msgKey) {
		String groupName = "";

		if (m_wfstate.hasDynamicPerformer(actName)) {
			StartWorkflowState.DynamicPerformerState dynPerfState;
			if ((dynPerfState = getDynamicPerfState(actName)) != null) {
				List<String> performers = dynPerfState.getPerformers();
				if ((performers != null) && (performers.size() > 0)) {
					String joined = listToStr(performers, m_delimiter);
					String message = m_nlsclass.getString(msgKey, new Object[] { joined }, m_locale);

					groupName = message;
				} else {
					groupName = m_nlsclass.getString("MSG_PERFORMER_NOT_ASSIGNED", m_locale);
				}
			} else {
				groupName = m_nlsclass.getString("MSG_PERFORMER_NOT_ASSIGNED_LATER", m_locale);
			}
		} else if (!hasDefaultAlias(actName)) {
			try {
				String performerName = m_coll.getString("performer_name");
				String message = m_nlsclass.getString(msgKey, new Object[] { performerName }, m_locale);
				groupName = message;
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
		}
		return groupName;
	}

	/**
	 * Reads performer_name from the current row only when it is a repeating attribute; otherwise
	 * the result is empty. For example, ["%a", "bob", "carol"] with delimiter ";" gives
	 * "bob;carol".
	 */
	private String getUserNamesForType8(String actName) {
		StringBuffer buffer = new StringBuffer();
		try {
			if (this.m_coll.isAttrRepeating("performer_name")) {
				for (int i = 0; i < this.m_coll.getValueCount("performer_name"); i++) {
					String name = this.m_coll.getRepeatingString("performer_name", i);

					// names starting with '%' are alias references and are skipped
					boolean isAlias = (name.length() > 0) && (name.charAt(0) == '%');

					if (!isAlias) {
						// The delimiter is added only once something has been appended. An empty
						// first name adds nothing, so ["", "bob"] gives "bob" with no leading
						// delimiter.
						if (buffer.length() > 0) {
							buffer.append(this.m_delimiter);
						}
						buffer.append(name);
					}
				}
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
		return buffer.toString();
	}

	/**
	 * Builds the performerAliases column. Types 0 to 2 give "". Type 3 lists the alias names.
	 * Types 4, 5, 6 and 10 wrap the alias names in their type message. Types 8 and 9 depend on the
	 * dynamic flag and the alias state. Type 7 and unknown values throw.
	 */
	private String getPerformerAlias(String actName, int performerType) {
		String perAlias = "";
		switch (performerType) {
		case 0:
		case 1:
		case 2:
			perAlias = "";
			break;
		case 3:
			perAlias = this.getAliasNamesForActivity(actName);
			break;
		case 4:
			perAlias = this.getGroupNameAlias(actName, "MSG_PERFORMER_TYPE_4_NAME");
			break;
		case 5:
			perAlias = this.getGroupNameAlias(actName, "MSG_PERFORMER_TYPE_5_NAME");
			break;
		case 6:
			perAlias = this.getGroupNameAlias(actName, "MSG_PERFORMER_TYPE_6_NAME");
			break;
		case 10:
			perAlias = this.getGroupNameAlias(actName, "MSG_PERFORMER_TYPE_10_NAME");
			break;
		case 8:
		case 9:
			// The labelled block lets the inner test exit with perAlias still empty. That happens
			// when the first alias has a value and the dynamic state already has performers, which
			// are then shown in the performers column. Without performers, or with a null alias
			// value, the alias names are shown under the type 8 message. A dynamic activity with
			// no alias also leaves the column empty.
			dynamicCheck: if (this.m_wfstate.hasDynamicPerformer(actName)) {
				if (this.hasDefaultAlias(actName)) {
					StartWorkflowState.DefaultAliasState aliasState = this.getDefaultAliasState(actName);
					
					Object aliasValue = aliasState.getValue();
					if (aliasValue != null) {
						StartWorkflowState.DynamicPerformerState dynPerfState = this.getDynamicPerfState(actName);
						List performers = dynPerfState != null ? dynPerfState.getPerformers() : null;
						if ((performers != null) && (performers.size() != 0))
							break dynamicCheck;
						perAlias = this.getGroupNameAlias(actName, "MSG_PERFORMER_TYPE_8_NAME");
					} else {
						perAlias = this.getGroupNameAlias(actName, "MSG_PERFORMER_TYPE_8_NAME");
					}
				}
			} else {
				// Activities of types 8 and 9 that are not flagged dynamic list their alias names
				// plainly, without a message.
				perAlias = this.getAliasNamesForActivity(actName);
			}
			break;
		case 7:
		default:
			throw new WrapperRuntimeException("Unknown performer type: " + performerType);
		}
		return perAlias;
	}

	/**
	 * Reads the alias lookup, where each entry is either one DefaultAliasState or a list of them.
	 * A list gives all alias names joined by the delimiter in the order the aliases were added, a
	 * single entry gives its name, and no entry gives "".
	 */
	private String getAliasNamesForActivity(String actName) {
		String str = "";
		StringBuffer buffer = null;
		Object aliasEntry = this.m_actAliasLookup.get(actName);

		if (aliasEntry != null) {
			if ((aliasEntry instanceof List)) {
				buffer = new StringBuffer();
				List list = (List) aliasEntry;
				int size = list.size();
				if (size > 0) {
					StartWorkflowState.DefaultAliasState aliasState = (StartWorkflowState.DefaultAliasState) list.get(0);
					buffer.append(aliasState.getName());
				}
				for (int i = 1; i < size; i++) {
					StartWorkflowState.DefaultAliasState aliasState = (StartWorkflowState.DefaultAliasState) list.get(i);

					buffer.append(this.m_delimiter).append(aliasState.getName());
				}
				str = buffer.toString();
			} else {
				str = ((StartWorkflowState.DefaultAliasState) aliasEntry).getName();
			}
		}
		return str;
	}

	/**
	 * Returns "" when the activity has no default alias. Otherwise every alias name for the
	 * activity, joined, fills the message's single argument.
	 */
	private String getGroupNameAlias(String actName, String msgKey) {
		String groupAlias = "";
		if (hasDefaultAlias(actName)) {
			String aliasNames = getAliasNamesForActivity(actName);
			groupAlias = this.m_nlsclass.getString(msgKey, new Object[] { aliasNames }, this.m_locale);
		}
		
		return groupAlias;
	}

	/**
	 * Returns the single alias, or the first alias of a list, or null when the activity has none.
	 * Callers check hasDefaultAlias first, except where a null return would make getValue throw.
	 */
	private StartWorkflowState.DefaultAliasState getDefaultAliasState(String actName) {
		StartWorkflowState.DefaultAliasState aliasState = null;
		Object aliasEntry = this.m_actAliasLookup.get(actName);
		if ((aliasEntry instanceof List)) {
			List list = (List) aliasEntry;
			if (list.size() > 0) {
				aliasState = (StartWorkflowState.DefaultAliasState) list.get(0);
			}
		} else {
			aliasState = (StartWorkflowState.DefaultAliasState) aliasEntry;
		}
		return aliasState;
	}

	private StartWorkflowState.DynamicPerformerState getDynamicPerfState(String actName) {
		return (StartWorkflowState.DynamicPerformerState) this.m_actDynPerfLookup.get(actName);
	}

	/**
	 * Joins string elements with the delimiter between them: ["a", "b", "c"] with "," gives
	 * "a,b,c" and an empty list gives "". A non-String element throws ClassCastException from the
	 * cast.
	 */
	private String listToStr(List list, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		int size = list.size();
		if (size > 0) {
			buffer.append((String) list.get(0));
		}
		for (int i = 1; i < size; i++) {
			buffer.append(delimiter).append((String) list.get(i));
		}
		return buffer.toString();
	}

	/**
	 * Joins every value of a repeating attribute from the given object, in stored order. A null
	 * object gives "" without touching the repository, and a lookup failure is wrapped.
	 */
	private String formatRepeating(IDfTypedObject typedObject, String attrName, String delimiter) {
		if (typedObject == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer();
		try {
			int valueCount = typedObject.getValueCount(attrName);
			if (valueCount > 0) {
				buffer.append(typedObject.getRepeatingString(attrName, 0));
			}
			for (int i = 1; i < valueCount; i++) {
				buffer.append(delimiter).append(typedObject.getRepeatingString(attrName, i));
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
		return buffer.toString();
	}

	/**
	 * Appends each id in single quotes, separated by commas, and returns the same buffer it was
	 * given, so the call both mutates and returns it.
	 */
	private StringBuffer appendStr(List list, StringBuffer buffer) {
		int size = list.size();
		if (size > 0) {
			buffer.append('\'').append((String) list.get(0)).append('\'');
		}
		for (int i = 1; i < size; i++) {
			buffer.append(',').append('\'').append((String) list.get(i)).append('\'');
		}
		return buffer;
	}

	/**
	 * True for both a single-alias entry and a list entry, because initAliasLookup never stores
	 * null.
	 */
	private boolean hasDefaultAlias(String actName) {
		return this.m_actAliasLookup.get(actName) != null;
	}

	/**
	 * This and the many members after it are not supported and throw a WrapperRuntimeException
	 * around a NotImplementedError. Only next, close, getObject by index or name, getMetaData,
	 * unwrap and isWrapperFor return normally.
	 */
	public boolean absolute(int row) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void afterLast() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void beforeFirst() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void cancelRowUpdates() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Throws even though clearing warnings is a routine call, so generic JDBC consumers that clear
	 * warnings will fail on this class.
	 */
	public void clearWarnings() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void deleteRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Column lookups by name go straight to getObject(String); this member cannot turn a name into
	 * an index, but the metadata's getColumnName can turn an index into a name.
	 */
	public int findColumn(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean first() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Array getArray(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Array getArray(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getAsciiStream(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getAsciiStream(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public BigDecimal getBigDecimal(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public BigDecimal getBigDecimal(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public BigDecimal getBigDecimal(String columnName, int scale) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getBinaryStream(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getBinaryStream(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Blob getBlob(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Blob getBlob(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean getBoolean(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean getBoolean(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public byte getByte(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public byte getByte(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public byte[] getBytes(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public byte[] getBytes(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Reader getCharacterStream(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Reader getCharacterStream(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Clob getClob(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Clob getClob(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getConcurrency() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public String getCursorName() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Date getDate(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Date getDate(int columnIndex, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Date getDate(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Date getDate(String columnName, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public double getDouble(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public double getDouble(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getFetchDirection() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getFetchSize() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public float getFloat(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public float getFloat(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getInt(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getInt(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public long getLong(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public long getLong(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Object getObject(int columnIndex, Map map) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Object getObject(String columnName, Map map) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Ref getRef(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Ref getRef(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public short getShort(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public short getShort(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public Statement getStatement() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Typed getters such as this one throw even for string columns, so every value has to be read
	 * through getObject and cast by the caller.
	 */
	public String getString(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public String getString(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public java.sql.Time getTime(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public java.sql.Time getTime(int columnIndex, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public java.sql.Time getTime(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public java.sql.Time getTime(String columnName, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public java.sql.Timestamp getTimestamp(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public java.sql.Timestamp getTimestamp(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public java.sql.Timestamp getTimestamp(String columnName, Calendar cal) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public int getType() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getUnicodeStream(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public InputStream getUnicodeStream(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Unlike the neighbouring members, this and the update members down to updateArray throw the
	 * NotImplementedError directly and not inside a WrapperRuntimeException, so a handler for the
	 * wrapper type does not see them.
	 */
	public URL getURL(int columnIndex) {
		throw new NotImplementedError();
	}

	public URL getURL(String columnName) {
		throw new NotImplementedError();
	}

	public void updateRef(int columnIndex, Ref x) {
		throw new NotImplementedError();
	}

	public void updateRef(String columnName, Ref x) {
		throw new NotImplementedError();
	}

	public void updateBlob(int columnIndex, Blob x) {
		throw new NotImplementedError();
	}

	public void updateBlob(String columnName, Blob x) {
		throw new NotImplementedError();
	}

	public void updateClob(int columnIndex, Clob x) {
		throw new NotImplementedError();
	}

	public void updateClob(String columnName, Clob x) {
		throw new NotImplementedError();
	}

	public void updateArray(int columnIndex, Array x) {
		throw new NotImplementedError();
	}

	public void updateArray(String columnName, Array x) {
		throw new NotImplementedError();
	}

	/**
	 * Throws instead of returning null, so a caller cannot probe for warnings.
	 */
	public SQLWarning getWarnings() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void insertRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean isAfterLast() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean isBeforeFirst() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean isFirst() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean isLast() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean last() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void moveToCurrentRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void moveToInsertRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean previous() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void refreshRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean relative(int rows) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean rowDeleted() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean rowInserted() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public boolean rowUpdated() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void setFetchDirection(int direction) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void setFetchSize(int rows) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateAsciiStream(int columnIndex, InputStream stream, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateAsciiStream(String columnName, InputStream stream, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBigDecimal(int columnIndex, BigDecimal value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBigDecimal(String columnName, BigDecimal value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBinaryStream(int columnIndex, InputStream stream, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBinaryStream(String columnName, InputStream stream, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBoolean(int columnIndex, boolean value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBoolean(String columnName, boolean value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateByte(int columnIndex, byte value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateByte(String columnName, byte value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBytes(int columnIndex, byte[] value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateBytes(String columnName, byte[] value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateCharacterStream(String columnName, Reader reader, int length) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateDate(int columnIndex, Date value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateDate(String columnName, Date value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateDouble(int columnIndex, double value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateDouble(String columnName, double value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateFloat(int columnIndex, float value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateFloat(String columnName, float value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateInt(int columnIndex, int value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateInt(String columnName, int value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateLong(int columnIndex, long value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateLong(String columnName, long value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateNull(int columnIndex) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateNull(String columnName) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateObject(int columnIndex, Object value, int scale) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateObject(int columnIndex, Object value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateObject(String columnName, Object value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateObject(String columnName, Object value, int scale) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateRow() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateShort(int columnIndex, short value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateShort(String columnName, short value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateString(int columnIndex, String value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateString(String columnName, String value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateTime(int columnIndex, java.sql.Time value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateTime(String columnName, java.sql.Time value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateTimestamp(int columnIndex, java.sql.Timestamp value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateTimestamp(String columnName, java.sql.Timestamp value) {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Throws, so a caller has to detect a missing value by getObject returning null.
	 */
	public boolean wasNull() {
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Derives from AbstractMethodError, which is an Error rather than an Exception, so a plain
	 * catch of Exception does not stop it when it is thrown unwrapped.
	 */
	private static class NotImplementedError extends AbstractMethodError {
		public NotImplementedError() {
			super("Method not implemented");
		}
	}

	/**
	 * Reads the outer instance's column names on every call instead of copying them, so its
	 * answers always agree with getObject(int).
	 */
	private class StringArrayResultSetMetaData implements ResultSetMetaData {
		public StringArrayResultSetMetaData() {
		}

		public int getColumnCount() {
			return StartWorkflowActivitiesResultSet.this.m_columnNames.length;
		}

		/**
		 * Uses the same 1-based numbering as getObject(int), but returns null for 0 or any number
		 * past the column count instead of throwing.
		 */
		public String getColumnName(int column) {
			String columnName = null;
			if ((column > 0) && (column <= StartWorkflowActivitiesResultSet.this.m_columnNames.length)) {
				columnName = StartWorkflowActivitiesResultSet.this.m_columnNames[(column - 1)];
			}
			return columnName;
		}

		public String getCatalogName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnClassName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getColumnDisplaySize(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnLabel(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getColumnType(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnTypeName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getPrecision(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getScale(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getSchemaName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getTableName(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isAutoIncrement(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isCaseSensitive(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isCurrency(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isDefinitelyWritable(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int isNullable(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isReadOnly(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isSearchable(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isSigned(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isWritable(int column) {
			throw new WrapperRuntimeException(new NotImplementedError());
		}

	  /**
	   * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
	   */
	  public <T> T unwrap(Class<T> iface)
	  {
	    // Returns this metadata object when it is an instance of the requested type, and throws
	    // for any other type.
	    if (iface.isInstance(this))
	      return iface.cast(this);
	    throw new UnsupportedOperationException();
	  }

	  public boolean isWrapperFor(Class<?> iface)
	  {
	    return iface.isInstance(this);
	  }
	}

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // Typed getObject throws, so the untyped getObject overloads are the only way to read values.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws, so callers cannot ask whether close() has already released the collection and have to
   * keep track of that themselves.
   */
  public boolean isClosed()
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(String columnLabel, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(int columnIndex, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns this result set when it is an instance of the requested type, for example ResultSet or
   * Serializable, and throws for any other type.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  /**
   * Agrees with unwrap: it is true exactly for the types that unwrap returns without throwing.
   */
  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
