/*
 * Lifecycle picker for transformation results. It lists dm_policy objects whose r_definition_state
 * is 2 and that accept a given object type. updateDatagridControl builds the query, and
 * getWhereClauseFromType limits it to the type itself or to its supertypes with include_subtypes
 * set. getSuperTypes, getSuperType and item walk and index the supertype chain. On commit, the
 * chosen id is returned from a hidden control.
 */
package com.seldevia.webcomponent.library.transformation;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.applylifecycle.ApplyLifecycle;

public class TransformationApplyLifecycle extends ApplyLifecycle {

	private String m_strType = "dm_document";

	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		// Replaces the dm_document default with the objectType argument.
		m_strType = arglist.get("objectType");

	}

	public boolean onCommitChanges() {
		setReturnValue("r_object_id", ((Hidden) getControl("objectidchoosen",
				com.seldevia.web.form.control.Hidden.class)).getValue());
		return true;
	}

	protected void updateDatagridControl(String strFirstLetter) {
		StringBuffer stringbuffer = new StringBuffer(512);
		stringbuffer.append("select upper(object_name),");
		try {
			buildSelectedAttributes(stringbuffer);
			stringbuffer.append(" from dm_policy where ");
			stringbuffer.append(getWhereClauseFromType());
			// The optional first-letter filter is escaped and matched as a prefix on the
			// upper-cased name. Order by 1 sorts on that name, and r_object_id breaks ties.
			if (strFirstLetter != null)
				stringbuffer
						.append(" and upper(object_name) like '")
						.append(DfUtil.escapeQuotedString(strFirstLetter))
						.append("%' ");
			stringbuffer.append(" order by 1, r_object_id ");
			Datagrid datagrid = (Datagrid) getControl("lifecyclelist",
					com.seldevia.web.form.control.databound.Datagrid.class);
			DataProvider dataprovider = datagrid.getDataProvider();
			dataprovider.setQuery(stringbuffer.toString());
		} catch (Exception e) {
			setReturnError("MSG_ATTACH_LIFECYCLEPOLICY_FAILED", null, e);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_ATTACH_LIFECYCLEPOLICY_FAILED", null, e);
		}
	}

	private String getWhereClauseFromType() throws DfException {
		String strWhereAdd = null;
		String strWhereClause = " r_definition_state=2 and any (included_type='"
				+ DfUtil.escapeQuotedString(m_strType) + "'";
		String strAncestors = getSuperTypes(m_strType);
		if (strAncestors != null && strAncestors.length() > 0) {
			strWhereClause += " or included_type in (";
			// The loop ends only at the break below, once getSuperType finds no ith supertype, and
			// each call walks the type chain again. For a type a whose chain is "b,c", the clause
			// becomes " r_definition_state=2 and any (included_type='a' or included_type in
			// ('b','c') and include_subtypes=TRUE)".
			for (int i = 1; i > 0; i++) {
				strWhereAdd = getSuperType(m_strType, i);
				if (strWhereAdd == null || strWhereAdd.length() == 0) {
					break;
				}
				if (i > 1) {
					strWhereClause += ",";
				}
				strWhereClause += "'" + strWhereAdd + "'";
			}
			strWhereClause += ") and include_subtypes=TRUE";
		}
		strWhereClause += ")";
		return strWhereClause;

	}

	/**
	 * Get the comma separated list of all super-types of strType
	 */
	private String getSuperTypes(String strType) throws DfException {
		String strAncestors = "";

		while (true) {
			IDfType type = getDfSession().getType(strType);
			// A missing type at any step discards the part of the chain already collected.
			if (type == null) {
				return "";
			}

			strType = type.getSuperName();
			if (strType.equals("")) {
				break; /* Top of Graph */
			}
			if (strAncestors.equals("")) {
				strAncestors = strType;
			} else {
				strAncestors += "," + strType;
			}
		}
		return strAncestors;
	}

	/**
	 * Get the @param(nth) super-type of strType
	 */
	private String getSuperType(String strType, int nth) throws DfException {
		if (nth == 0) {
			return strType;
		}

		String strAncestors = getSuperTypes(strType);
		if (strAncestors.length() == 0) {
			return "";
		}
		return item(strAncestors, // Comma seperated list of super-types
				(nth - 1), // Start with nth item (0 = strType, 1 = super(strType), 2
							// = super(supper(strType)) ...
				(nth - 1), // End at nth item
				",");
	}

	/**
	 * Returns items iIn to iOut (zero-based, inclusive) of strList, joined by strSep. A trailing
	 * separator is appended so that the last item has a terminator. For example, item("b,c", 1, 1,
	 * ",") scans "b,c,", skips b, appends ",c" and strips the leading separator to give "c". An
	 * index past the end yields an empty string.
	 */
	private String item(String strList, int iIn, int iOut, String strSep) {
		StringBuffer strParsed = null;

		if (strList.equals("")) {
			return "";
		}
		strParsed = new StringBuffer("");
		int iPos = 0;
		int iPlugLen = strSep.length();
		String strStrip = strList + strSep;
		int iItemCnt = 0;
		int iItemPos = strStrip.indexOf(strSep);
		while ((iItemPos >= 0) && (iItemCnt <= iOut)) {
			if ((iItemCnt >= iIn) && (iItemCnt <= iOut)) {
				strParsed.append(strSep + strStrip.substring(iPos, iItemPos));
			}
			iPos = iItemPos + iPlugLen;
			iItemPos = strStrip.indexOf(strSep, iPos);
			iItemCnt += 1;
		}
		if (strParsed.toString().equals("")) {
			return "";
		}
		return strParsed.toString().substring(iPlugLen);
	}

}
