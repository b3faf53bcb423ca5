package com.seldevia.webcomponent.library.attributes;

import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.form.control.format.NumberFormatter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.format.DocsizeValueFormatter;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This component displays attributes from a result entry.
 */
public class AttributesExtResult extends Component {
	private static Map s_displayConfigMap;

	private static Map s_labelMap;

	private static Set s_filterSet;

	static {
		s_labelMap = Collections.synchronizedMap(new HashMap(4));
		s_labelMap.put("r_source", "MSG_ATTR_SOURCE");
		s_labelMap.put("url", "MSG_ATTR_URL");
		s_labelMap.put("site", "MSG_ATTR_SITE");
		s_labelMap.put("summary", "MSG_ATTR_SUMMARY");
	}

	public AttributesExtResult() {
	}

	public void onInit(ArgumentList args) {
		super.onInit(args);
		try {
			initResultControls(args);
		} catch (DfException dfe) {
			throw new WrapperRuntimeException(dfe);
		}
	}

	/**
	 * Fills the attribute grid with the attributes of the result entry
	 * identified by the component arguments.
	 *
	 * @param args
	 *            the component arguments
	 * @throws DfException
	 */
	private void initResultControls(ArgumentList args) throws DfException {
		IDfResultEntry entry = SearchInfo.getEntryFromComponentArgs(args);
		SearchInfo si = SearchInfo.getInstance(args
				.get(SearchInfo.QUERYID_PARAM));
		TableResultSet[] rsets = getAttrResultSet(entry, si);

		// sets the scrollable result set
		Datagrid grid = (Datagrid) getControl("allPropertiesGrid",
				Datagrid.class);
		grid.getDataProvider().setScrollableResultSet(rsets[0]);
	}

	public boolean canCommitChanges() {
		return false;
	}

	public boolean canCancelChanges() {
		return false;
	}

	/**
	 * Gets the attributes from the result entry.
	 *
	 * @param entry
	 *            the result entry
	 * @param si
	 *            the search info
	 * @return an array with a single result set holding all the attributes:
	 *         first the primary attributes, then the secondary attributes,
	 *         then all the rest of the attributes.
	 * @throws DfException
	 */
	private TableResultSet[] getAttrResultSet(IDfResultEntry entry,
			SearchInfo si) throws DfException {
		TableResultSet rset = new TableResultSet(new String[] {
				"label_text", "attr_name", "url_value" });

		// Primary and secondary entries are ordered by their configured position, so these maps
		// may only ever hold names that are in the display config map; any other name would make
		// the comparator throw.
		SortedMap primMap = new TreeMap(new AttributesComparator());
		SortedMap secMap = new TreeMap(new AttributesComparator());
		// Attributes without a display config fall back to the natural (alphabetical) order of
		// their names.
		SortedMap otherMap = new TreeMap();

		// processing all the attributes in the result entry
		int count = entry.getAttrCount();
		// Keys are attribute names, so a name that appears twice in the entry keeps only the row
		// built last.
		for (int i = 0; i < count; i++) {
			String attrName = entry.getAttr(i).getName();

			// skip filtered attributes
			if (getFilterSet().contains(attrName)) {
				continue;
			}

			// get the attribute info from the query result
			String[] row = getRowForAttribute(si, attrName, entry);

			// The lookup is by exact name; an attribute that is not configured goes to the "other"
			// group.
			AttributeDisplayConfig config = (AttributeDisplayConfig) getDisplayConfigMap()
					.get(attrName);
			if (config == null) {
				otherMap.put(attrName, row);
			} else {
				if (config.isPrimary()) {
					primMap.put(attrName, row);
				} else {
					secMap.put(attrName, row);
				}
			}
		}

		// The order of these calls fixes the grid order: primary rows, then secondary rows, then
		// all the rest.
		addRowsFromMap(primMap, rset);
		addRowsFromMap(secMap, rset);
		addRowsFromMap(otherMap, rset);

		TableResultSet[] rsets = new TableResultSet[] { rset };
		return rsets;
	}

	private String[] getRowForAttribute(SearchInfo si, String attrName,
			IDfResultEntry entry) throws DfException {

		IDfAttr attr = entry.getAttr(attrName);
		String labelText = getLocalizedName(si, attrName);
		String attrValue = "";
		String urlValue = "";
		// the date value is in a special format...convert to display format
		if (attr.getDataType() == IDfAttr.DM_TIME) {
			DateValueFormatter fmt = new DateValueFormatter();
			fmt.setType("medium");
			attrValue = fmt.format(Long.toString(entry.getTime(attrName)
					.getDate().getTime()));
		} else if (attrName.equals("r_full_content_size")) {
			DocsizeValueFormatter fmt = new DocsizeValueFormatter();
			attrValue = fmt.format(entry.getString(attrName));
		} else if (attr.getDataType() == IDfAttr.DM_INTEGER) {
			NumberFormatter fmt = new NumberFormatter();
			fmt.setType("integer");
			// Zero stays visible as "0" instead of becoming an empty cell.
			fmt.setBlankIfZero(Boolean.FALSE);
			attrValue = fmt.format(entry.getString(attrName));
		} else if (attrName.endsWith("-URL") || attrName.equals("url")) {
			urlValue = entry.getString(attrName);
		} else if (attrName.equals("r_source")) {
			attrValue = SearchUtil.getDisplayExternalSource(entry
					.getString(attrName));
		} else {
			// Repeating values are joined with commas into a single cell.
			attrValue = attr.isRepeating() ? entry.getAllRepeatingStrings(
					attrName, ",") : entry.getString(attrName);
		}
		return new String[] {
				labelText, attrValue, urlValue };
	}

	private static void addRowsFromMap(SortedMap map, TableResultSet rset) {
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			rset.add((String[]) entry.getValue());
		}
	}

	/**
	 * Gets the user readable name for the specified attribute using the
	 * search metadata manager of the search info.
	 *
	 * @param si
	 *            the search info
	 * @param attrName
	 *            the attribute name
	 * @return the readable name of the attribute
	 * @throws DfException
	 */
	private String getLocalizedName(SearchInfo si, String attrName)
			throws DfException {
		String retVal = null;
		retVal = si.getSearchMetadataMgr().getTypeAssistant("dm_document")
				.getAttributeLabel(attrName);
		// The label from the "dm_document" type assistant wins; next comes a localized message
		// key, and last the raw attribute name, so the label is never null.
		if (retVal == null) {
			// in case the attribute label cannot be found using the search
			// manager.
			String labelKey = (String) s_labelMap.get(attrName);
			if (labelKey != null) {
				retVal = getString(labelKey);
			} else {
				retVal = attrName;
			}
		}
		return retVal;
	}

	/**
	 * @return the displayConfigMap
	 */
	protected Map getDisplayConfigMap() {
		return getInternalDisplayConfigMap();
	}

	/**
	 * @return the filterSet
	 */
	protected Set getFilterSet() {
		return getInternalFilterSet();
	}

	/**
	 * Creates the primary attribute configuration map.
	 *
	 * @return the configuration map
	 */
	private static synchronized Map getInternalDisplayConfigMap() {
		// Lazily built once and shared by every instance; the method is synchronized so concurrent
		// first calls fill the map only once.
		if (s_displayConfigMap == null) {
			int capacity = 18;
			s_displayConfigMap = Collections.synchronizedMap(new HashMap(
					capacity));

			// the position value defines the order in which the attributes
			// appear in the attribute list.
			// first primary attributes
			addAttributeConfig("r_source", 1, true);
			addAttributeConfig("site", 2, true);
			addAttributeConfig("object_name", 3, true);
			addAttributeConfig("summary", 4, true);
			addAttributeConfig("title", 5, true);
			addAttributeConfig("subject", 6, true);
			addAttributeConfig("authors", 7, true);
			addAttributeConfig("keywords", 8, true);
			addAttributeConfig("r_full_content_size", 9, true);
			addAttributeConfig("owner_name", 10, true);
			addAttributeConfig("r_version_label", 11, true);
			addAttributeConfig("r_lock_date", 12, true);
			addAttributeConfig("r_lock_owner", 13, true);

			// then secondary attributes
			addAttributeConfig("r_creation_date", 1, false);
			addAttributeConfig("r_creator_name", 2, false);
			addAttributeConfig("r_modify_date", 3, false);
			addAttributeConfig("r_creator_name", 4, false);
			addAttributeConfig("r_current_state", 5, false);
		}
		return s_displayConfigMap;
	}

	/**
	 * Creates the filter set.
	 *
	 * @return the filter set.
	 */
	private static synchronized Set getInternalFilterSet() {
		if (s_filterSet == null) {
			// Names in this set never appear in the grid.
			s_filterSet = Collections.synchronizedSet(new HashSet(9));
			s_filterSet.add("");
			s_filterSet.add("r_seqNumber");
			s_filterSet.add("r_globalSeqNumber");
			s_filterSet.add("r_object_type");
			s_filterSet.add("r_is_virtual_doc");
			s_filterSet.add("i_is_reference");
			s_filterSet.add("i_is_replica");
			s_filterSet.add("r_link_cnt");
			s_filterSet.add("r_has_frzn_assembly");
			s_filterSet.add("score");
		}
		return s_filterSet;
	}

	private static void addAttributeConfig(String attrName, int position,
			boolean isPrimary) {
		AttributeDisplayConfig config = new AttributeDisplayConfig(position,
				attrName, isPrimary);
		s_displayConfigMap.put(attrName, config);
	}

	/**
	 * This comparator defines the order in which attributes will be sorted. The
	 * sort order is based on the position value of its corresponding
	 * configuration object. Attributes that have no configuration objects in
	 * the configuration map are not sorted with this comparator.
	 */
	private class AttributesComparator implements Comparator {
		/**
		 * Both names must have a config, or getPosition is called on null. Positions are small, so
		 * the subtraction cannot overflow; two names with the same position count as equal, and
		 * the map would keep only one of them.
		 */
		public int compare(Object attr1, Object attr2) {
			String attr1Name = (String) attr1;
			String attr2Name = (String) attr2;
			AttributeDisplayConfig config1 = (AttributeDisplayConfig) getDisplayConfigMap()
					.get(attr1Name);
			AttributeDisplayConfig config2 = (AttributeDisplayConfig) getDisplayConfigMap()
					.get(attr2Name);
			return config1.getPosition() - config2.getPosition();
		}
	}

	/**
	 * This class configures the attribute display. An attribute configuration
	 * defines whether an attribute is primary and where the attribute is in the
	 * primary attribute display list.
	 */
	static class AttributeDisplayConfig {
		private int m_position;

		private String m_name;

		private boolean m_isPrimary;

		public AttributeDisplayConfig(int position, String name,
				boolean isPrimary) {
			m_position = position;
			m_name = name;
			m_isPrimary = isPrimary;
		}

		/**
		 * @return the position
		 */
		public int getPosition() {
			return m_position;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return m_name;
		}

		/**
		 * @return isPrimary
		 */
		public boolean isPrimary() {
			return m_isPrimary;
		}

		public String toString() {
			return m_name + "(pos=" + m_position + ", isPrimary="
					+ m_isPrimary + ")";
		}
	}
}
