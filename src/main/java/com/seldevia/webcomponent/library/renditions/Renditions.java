/*
 * Lists the renditions of one repository object in the inherited data grid, as an in-memory table
 * filled from DQL queries. onInit stores the object id and initial content type from the arguments
 * and builds the table at once; onRefreshData and onReturn rebuild it the same way. The main query
 * joins the object, its page-0 content rows and their stores, and a second query per row fetches
 * that rendition's page modifier. The select list comes from m_strVisibleAttrs, which only
 * getQuery assigns, so the table uses whatever attributes getQuery last recorded. Clicking a row
 * jumps for folders and opens documents by one of two paths chosen by content type.
 */
package com.seldevia.webcomponent.library.renditions;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.DFCQueryDataHandler;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.objectgrid.ObjectGrid;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class Renditions extends ObjectGrid {
	/**
	 * Appended right after the visible attributes; the store's name is aliased to storage_name,
	 * and getArrayFromString turns that alias into the grid column name.
	 */
	protected static final String RENDITIONS_INTERNAL_ATTRS = "r_object_id,owner_name,r_link_cnt,r_is_virtual_doc,"
			+ "r_object_type,r_lock_owner, i_is_reference, name as storage_name, i_is_replica,r_policy_id";

	private static final String DEFALUT_DATE_TYPE_CONFIG = "datetimecontrolconfig.datevalueformatter.default_type";

	public static final String CONTENTTYPE = "contentType";
	protected String m_strVisibleAttrs = "";
	private String m_strInitialContentType = null;

	private static final String PREF_CLASSIC_RENDITIONS = "application.display.classic_renditions_columns";

	private String m_strOid = "";
	/**
	 * Date style shared by all instances, worked out once by getDefaultDateFormat and then reused.
	 */
	private static Integer s_intDateFormat = null;
	/**
	 * Count of extra page-detail columns; with the added one it gives the two trailing columns
	 * page_modifier and page_modifier_display.
	 */
	private static int m_intNosOfPageDetails = 1;

	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		m_strInitialContentType = arglist.get(CONTENTTYPE);
		m_strOid = arglist.get("objectId");
		// Runs after m_strOid is assigned because the query is built from it.
		setGridResult();
	}

	private void setGridResult() {
		TableResultSet rsTable = createResultSetTable();
		m_datagrid.getDataProvider().setScrollableResultSet(rsTable);
	}

	public void onRefreshData() {
		// Hands the rebuilt table to refresh rather than installing it with setScrollableResultSet
		// as setGridResult does.
		TableResultSet rsTable = createResultSetTable();
		m_datagrid.getDataProvider().refresh(rsTable);
	}

	public void onReturn(Form form, Map returnMap) {
		super.onReturn(form, returnMap);
		onRefreshData();
	}

	private TableResultSet createResultSetTable() {
		// The id is placed inside quoted DQL literals below, so quotes in it are doubled first.
		String strObject = escapeDqlLiteral(m_strOid);
		String[] visibleAttrs = buildVisibleAttributeListInQuery(this.m_strVisibleAttrs);

		IDfSession session = getDfSession();
		// When the session supports full content size and full_content_size is not already shown,
		// content_size is swapped for an alias, so the column keeps its name; e.g. [object_name,
		// content_size] becomes [object_name, full_content_size as content_size].
		if (DFCQueryDataHandler.hasFullContentSizeSupport(session)) {
			List attrList = Arrays.asList(visibleAttrs);
			if (!attrList.contains("full_content_size")) {
				int index = attrList.indexOf("content_size");
				if (index > -1) {
					visibleAttrs[index] = "full_content_size as content_size";
				}
			}
		}

		String attrsQueryString = getAttrsQueryString(visibleAttrs);

		StringBuffer query = new StringBuffer(512);
		query.append("SELECT ").append(attrsQueryString);
		query.append(RENDITIONS_INTERNAL_ATTRS).append(", r.r_object_id as realoid ");
		query.append("FROM dm_sysobject (ALL) s, dmr_content r, dm_store t ");
		// Limits rows to the one object and its content rows at page 0 whose parent_id list holds
		// it; each row also carries its store, and r.r_object_id comes back as realoid.
		query.append("WHERE r_object_id = ID('").append(strObject).append("')");
		query.append(" AND ANY (parent_id=ID('").append(strObject).append("') AND page = 0)");
		query.append("AND r.storage_id=t.r_object_id");

		String strQuery = query.toString();
	
		String[] gridColNames;
		int nColumns;
		String[] strVisibleColumnList;
		// Column names come from the same select text, with any alias reduced to the name after
		// "as" and realoid added, so each name matches a column of the query result.
		strVisibleColumnList = getArrayFromString(attrsQueryString
				+ RENDITIONS_INTERNAL_ATTRS + ",realoid", ",");
		// Two more slots than the query columns, for the page modifier and its bracketed display
		// form.
		gridColNames = new String[strVisibleColumnList.length + 1 + m_intNosOfPageDetails];
		for (int icount = 0; icount < strVisibleColumnList.length; icount++) {
			gridColNames[icount] = strVisibleColumnList[icount];
		}
		gridColNames[strVisibleColumnList.length] = "page_modifier";
		gridColNames[strVisibleColumnList.length + 1] = "page_modifier_display";
		

		TableResultSet rsTable = new TableResultSet(gridColNames);
		try {
			nColumns = rsTable.getMetaData().getColumnCount();
		} catch (Throwable th) {

		}

		IDfCollection idfCollection = null;
		try {
			IDfQuery idfQuery = new DfQuery();
			idfQuery.setDQL(strQuery);
			idfCollection = idfQuery.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
			String strColValue = "", realOid = "", full_format = "";
			Date dttemp;
			String arrDateVal[] = { "set_time", "r_creation_date",
					"r_modify_date", "r_access_date" };
			Long longValue;
			String[] results;
			// Each result row is copied as strings; realoid and full_format are kept for the
			// page-modifier lookup, and date columns are rewritten.
			while (idfCollection.next()) {
				String[] arRow = new String[strVisibleColumnList.length + 1+ m_intNosOfPageDetails];
				// full_format is only captured when it is among the visible columns; otherwise it
				// stays empty for the lookup.
				for (int iCol = 0; iCol < strVisibleColumnList.length; iCol++) {
					strColValue = idfCollection
							.getString(strVisibleColumnList[iCol]);
					arRow[iCol] = strColValue;
					if (strVisibleColumnList[iCol].trim().equalsIgnoreCase(
							"realoid")) {
						realOid = arRow[iCol];
					} else if (strVisibleColumnList[iCol].trim()
							.equalsIgnoreCase("full_format")) {
						full_format = arRow[iCol];
					} else {
						
						// A date column is replaced by its epoch milliseconds passed through
						// formatDate in the default style, so the grid shows locale text rather
						// than the raw string.
						for (int jCol = 0; jCol < arrDateVal.length; jCol++) {
							if (strVisibleColumnList[iCol].trim()
									.equalsIgnoreCase(arrDateVal[jCol])) {
								dttemp = idfCollection.getTime(arrDateVal[jCol])
										.getDate();
								longValue = new Long(dttemp.getTime());
								arRow[iCol] = formatDate(longValue.toString(),
										getDefaultDateFormat());
							}
						}
					}
				}
				// One extra query per rendition; an empty modifier gives an empty display cell,
				// and e.g. "crop" gives "[crop]".
				results = getPageModifierAndNumber(realOid, full_format);
				arRow[strVisibleColumnList.length] = results[0];
				if ("".equals(results[0])) {
					arRow[strVisibleColumnList.length + 1] = "";
				} else {
					arRow[strVisibleColumnList.length + 1] = "[" + results[0]
							+ "]";
				}
				rsTable.add(arRow);
			}
			
		} catch (DfException df) {
			throw new WrapperRuntimeException(
					"Failed to initialize Rendition List", df);
		} finally {
			try {
				if (idfCollection != null)
					idfCollection.close();
			} catch (DfException e) {
				throw new WrapperRuntimeException("Failed to close collection",
						e);
			}
		}
		return rsTable;
	}

	/**
	 * Returns a one-element array holding the page_modifier of the content row with this id and
	 * format, from the first row only; no match or a query error leaves it "".
	 */
	private String[] getPageModifierAndNumber(String realOid, String full_format) {

		IDfCollection idfCollection = null;
		String strDQL;
		String arrDateVal[] ={"page_modifier"};
		String returnModifier[] = new String[1];
		returnModifier[0]="";
		String strColValue;
		IDfSession session = getDfSession();
		try {
			strDQL = "Select DISTINCT r_object_id, page_modifier from dmr_content where r_object_id=ID('"
					+ escapeDqlLiteral(realOid) + "') and full_format='" + escapeDqlLiteral(full_format) + "'";
			
			IDfQuery query = new DfQuery();
			query.setDQL(strDQL);

			idfCollection = query.execute(session, IDfQuery.DF_READ_QUERY);
			if (idfCollection.next()) {
				
				strColValue = idfCollection.getString(arrDateVal[0]);
				returnModifier[0]=strColValue;
			}
		} catch (DfException exception) {
			// a failed lookup leaves the page modifier empty
		} finally {
			try {
				if (idfCollection != null)
					idfCollection.close();
			} catch (DfException e) {
				throw new WrapperRuntimeException("Failed to close collection",
						e);
			}
		}

		return returnModifier;
	}

	/**
	 * strValue is epoch milliseconds as text. If it is empty or null the result is "&nbsp;"; if
	 * parsing fails the raw input comes back unchanged.
	 */
	private static String formatDate(String strValue, int style) {
		String strReturnDate = "&nbsp;";
		if (strValue == null || strValue.length() == 0)
			return strReturnDate;
		java.util.Locale localeObj = LocaleService.getLocale();
		// The same style is used for both the date part and the time part.
		DateFormat d = DateFormat.getDateTimeInstance(style, style, localeObj);
		try {
			// A value that is not a number throws inside new Long and leaves the placeholder,
			// which the finally block then swaps for the input.
			strReturnDate = d.format((new Date(new Long(strValue).longValue())));
		} catch (Exception e) {
		} finally {
			// The "&nbsp;" marker still being present means formatting failed, so the original
			// value is returned instead of the placeholder.
			if (strReturnDate != null) {
				if (strReturnDate.equals("&nbsp;"))
					strReturnDate = strValue;
			} else
				strReturnDate = strValue;
		}
		return strReturnDate;

	}

	/**
	 * Splits on the separator, trims each token and keeps only the part after " as " (matched
	 * case-insensitively); e.g. "name as storage_name" becomes "storage_name". The array is sized
	 * by the raw token count, so whitespace-only tokens leave null slots at the end.
	 */
	private String[] getArrayFromString(String strAttrs, String strSeparator) {
		StringTokenizer strToken = new StringTokenizer(strAttrs, strSeparator);
		String strReturnArray[] = new String[strToken.countTokens()];
		String strTokenValue = "";
		int count = 0;
		while (strToken.hasMoreElements()) {
			strTokenValue = (String) strToken.nextElement();
			if (!strTokenValue.trim().equalsIgnoreCase("")) {
				strTokenValue = strTokenValue.trim();
				int temp = (strTokenValue.toLowerCase()).indexOf(" as ");
				if (temp != -1) {
					strTokenValue = strTokenValue.substring(temp + 4).trim();
				}
				strReturnArray[count] = strTokenValue;
				count++;
			}
		}
		return strReturnArray;
	}

	/**
	 * Handles a click on a grid row: objectId is required, folders jump to appintgopenfrom with
	 * folderId added, and other objects are fetched to check their content.
	 */
	public void appIntgOnClickObject(Control ctrl, ArgumentList args) {
		String strObjectId = args.get("objectId");
		if (strObjectId == null) {
			throw new IllegalArgumentException(
					getString("MSG_MISSING_MANDATORY_PARAMS"));
		}
		if (FolderUtil.isFolderType(strObjectId)) {
			args.add("folderId", strObjectId);
			setComponentJump("appintgopenfrom", args, getContext());
		} else {
			IDfSession session = getDfSession();
			try {
				IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(
						strObjectId));
				boolean isNonrenderableVirtualDoc = !sysObject.getAssembledFromId()
						.isNull();
				// An object with zero content size is reported as a non-fatal error instead of
				// being opened.
				if (sysObject.getContentSize() == 0L) {
					String strMsg = "MSG_OBJECT_HAS_NO_CONTENT";
					setReturnError(strMsg, null, new Exception());
					WebComponentErrorService.getService().setNonFatalError(
							this, strMsg, null);
				} else {
					String strClickedContentType = args.get(CONTENTTYPE);
					// The application-integration open path is used when either content type is
					// missing or the clicked one equals the initial one; otherwise the document is
					// opened normally and the component returns with its return values cleared.
					if (strClickedContentType == null
							|| strClickedContentType.length() <= 0
							|| m_strInitialContentType == null
							|| m_strInitialContentType.length() <= 0
							|| m_strInitialContentType
									.equals(strClickedContentType))
						appIntgOnClickDocument(args, getContext(), this);
					else {
						onClickDocument(args, getContext(), this);
						clearReturnValues();
						setComponentReturn();
					}
				}
			} catch (DfException de) {
				throw new WrapperRuntimeException(de);
			}
		}
	}

	/**
	 * Builds the same kind of join as createResultSetTable but without table aliases or realoid,
	 * and stores the visible attributes that createResultSetTable later reads.
	 */
	protected String getQuery(String strVisibleAttrs, ArgumentList arglist) {
		StringBuffer query = new StringBuffer(512);
		String strObject = arglist.get("objectId");

		if (strObject == null) {
			throw new WrapperRuntimeException(
					getString("MSG_MISSING_MANDATORY_PARAMS"));
		}
		// Escaped only after the null check, since a null id is rejected with an exception above.
		strObject = escapeDqlLiteral(strObject);
		this.m_strVisibleAttrs = strVisibleAttrs;
		String[] visibleAttrs = buildVisibleAttributeListInQuery(this.m_strVisibleAttrs);

		IDfSession session = getDfSession();
		if (DFCQueryDataHandler.hasFullContentSizeSupport(session)) {
			List attrList = Arrays.asList(visibleAttrs);
			if (!attrList.contains("full_content_size")) {
				int index = attrList.indexOf("content_size");
				if (index > -1) {
					visibleAttrs[index] = "full_content_size as content_size";
				}
			}
		}

		String attrsQueryString = getAttrsQueryString(visibleAttrs);
		query.append("SELECT ").append(attrsQueryString);
		query.append(RENDITIONS_INTERNAL_ATTRS).append(" FROM dm_sysobject (ALL), dmr_content, dm_store ");
		query.append("WHERE r_object_id = ID('").append(strObject).append("')");
		query.append(" AND ANY (parent_id=ID('").append(strObject).append("') AND page = 0)");
		query.append(" and dmr_content.storage_id=dm_store.r_object_id");

		return query.toString();
	}

	/**
	 * Keeps every non-empty visible attribute that is neither a dm_sysobject nor a dmr_content
	 * attribute; a null token set gives an empty result.
	 */
	protected Set buildVisibleCustomAttributes(String strVisibleAttrs) {

		Set attsToken = splitTokenSeparatedStrToSet(strVisibleAttrs, ",");

		Set setCustomAtt = new HashSet(11);

		Set setSysObjAtt = TypeUtil.getAllAttributes("dm_sysobject");
		Set setContentAtt = TypeUtil.getAllAttributes("dmr_content");
		String strInternalAttrs = null;
		if (attsToken != null) {
			for (Iterator i = attsToken.iterator(); i.hasNext();) {
				String strAtt = (String) i.next();

				if (strAtt != null && strAtt.length() != 0
						&& !setSysObjAtt.contains(strAtt)
						&& !setContentAtt.contains(strAtt))
					setCustomAtt.add(strAtt);
			}

		}

		return setCustomAtt;
	}

	protected String getColumnsPreferenceId() {
		// An empty or missing configured id falls back to the classic renditions preference key.
		String strColumnPrefId = lookupString("columnpreferenceid", false);
		if (strColumnPrefId == null || strColumnPrefId.length() == 0) {
			strColumnPrefId = PREF_CLASSIC_RENDITIONS;
		}
		return strColumnPrefId;
	}

	/**
	 * Reads the configured default type once and caches it; only the exact strings "short",
	 * "medium" and "long" pick those styles, and anything else, including a missing value, gives
	 * FULL.
	 */
	private static int getDefaultDateFormat() {
		if (s_intDateFormat == null) {
			String strFormat = ConfigService.getConfigLookup().lookupString(DEFALUT_DATE_TYPE_CONFIG,
					Context.getApplicationContext());
			int nStyle = DateFormat.FULL;
			if (strFormat != null && strFormat.length() != 0)
				if (strFormat.equals("short"))
					nStyle = DateFormat.SHORT;
				else if (strFormat.equals("medium"))
					nStyle = DateFormat.MEDIUM;
				else if (strFormat.equals("long"))
					nStyle = DateFormat.LONG;
			s_intDateFormat = Integer.valueOf(nStyle);
		}
		return s_intDateFormat.intValue();
	}

	// Doubles single quotes so the value stays inside its DQL string literal
	private static String escapeDqlLiteral(String value) {
		// e.g. O'Brien becomes O''Brien; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
}
