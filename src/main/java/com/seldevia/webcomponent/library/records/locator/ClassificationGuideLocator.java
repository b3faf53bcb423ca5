/*
 * After the base locator renders, this re-runs the locator's query and refills the "_add_objects"
 * grid. In the refilled grid the "selectable" column holds "y" only for classification guides the
 * current user may pick. For each row, isPermitChoice reads the guide's initial classification and
 * allows the row when that value is blank. Otherwise it counts whether the user belongs to the
 * group tied to that classification's security level. All other columns are copied as text, with
 * some repeating attributes joined by commas. A DfException raised while rebuilding the grid
 * leaves onRender wrapped in a WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.records.locator;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.util.DocbaseUtil;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Locator for classification guides that only marks the guides the current user may choose as selectable.
 * 
 * @see com.seldevia.webcomponent.library.locator.SysObjectLocator
 */
public class ClassificationGuideLocator extends SysObjectLocator
{
	private static final String VALID_CHOICE = "y";
	private static final String CLASSIFICATION_GUIDE_TYPE_NAME = "rm_classification_guide";
	
	public void onRender()
	{
		// The base render runs first, so the result set set below replaces whatever the base class
		// put into the grid.
		super.onRender();
		try {
			filterNotPermitObjects();
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}
	
	private void filterNotPermitObjects() throws DfException {
		IDfQuery query = new DfQuery();
		IDfCollection ndc = null;
		Datagrid grid = (Datagrid)getControl("_add_objects", Datagrid.class);

		try {
			query.setDQL(getQueryStatement());
			ndc = query.execute(getDfSession(), IDfQuery.DF_QUERY);
			// Column names come from the query result, so the rebuilt table keeps the query's
			// column order.
			String[] colArray = new String[ndc.getAttrCount()];
			for(int i = 0; i < ndc.getAttrCount(); i++) {
				colArray[i] = ndc.getAttr(i).getName();
			}
			TableResultSet rs = new TableResultSet(colArray);
			while (ndc.next()) {
				List curRow = new ArrayList();

				for(int i = 0; i < ndc.getAttrCount(); i++) {
					// Only the "selectable" column is recomputed; its value from the query is
					// ignored.
					if(ndc.getAttr(i).getName().equals("selectable")) {
						if (isPermitChoice(ndc.getId("r_object_id"))) {
							curRow.add(VALID_CHOICE);
						} else {
							// An empty string marks the row as not selectable, and "y" marks it as
							// selectable.
							curRow.add("");
						}
					} else {
						// The object is looked up again for every non-selectable column of every
						// row, only to read its attribute metadata.
						IDfSysObject sysObject = (IDfSysObject)ObjectCacheUtil.getObject(getDfSession(), ndc.getId("r_object_id").toString());
						if(sysObject.hasAttr(ndc.getAttr(i).getName()) && sysObject.isAttrRepeating(ndc.getAttr(i).getName()) && sysObject.getAttrDataType(ndc.getAttr(i).getName()) == 2) {
							// Repeating attributes that pass this check become one cell, so values
							// A and B give "A,B". Every other attribute uses the collection's
							// value as text.
							curRow.add(ndc.getAllRepeatingStrings(ndc.getAttr(i).getName(), ","));
						}
						else {
							curRow.add(ndc.getValueAt(i).toString());
						}
					}
				}

				// curRow is never null here, and it is empty only when the query returns no
				// columns.
				if ((curRow != null) && (curRow.size() != 0)) {
					rs.add(curRow);
				}
			}

			grid.getDataProvider().setScrollableResultSet(rs);
		}
		finally {
			// Runs on success and on failure, so the collection is always released.
			DocbaseUtil.cleanupCollection(ndc);
		}
	}
	
	/**
	 * A guide is a valid choice when it has no initial classification or the user
	 * belongs to the security group of that classification.
	 */
	private boolean isPermitChoice(IDfId id) {
		try {
			IDfSession session = getDfSession();	
			String userName = session.getUser(null).getUserName();
			String initialCalss = getInitialClassification(session, id);
			// A blank or whitespace-only classification allows the guide. getInitialClassification
			// also returns an empty string when the id is null or no row matches.
			return ((initialCalss.trim().length() == 0) ? true : isUserQualifiedClassification(session, userName, id)); 
		} catch(DfException gex) {
			if (Trace.RECORDSMANAGER)
				Trace.error("Problem getting classifiation guide, not a valid choice for classifiation guide locator: ", gex);
			// Any DfException makes the guide unselectable instead of failing the render.
			return false;
		}
	}
	
	/**
	 * Queries the guide by id and returns its initial_classification. Returns an empty string for
	 * a null id or no match, and the last value read if several rows come back.
	 */
	public String getInitialClassification(IDfSession session, IDfId id) throws DfException {
		IDfCollection ndc = null;
		String initialClassification = new String();
		
		try {
			
			if(id != null) {
				IDfQuery query = new DfQuery();
				StringBuffer dql = new StringBuffer("select r_object_id, initial_classification ");
				dql.append(" from ");
				dql.append(CLASSIFICATION_GUIDE_TYPE_NAME);
				dql.append(" where r_object_id ='");
				dql.append(id.getId());
				dql.append("'");
				query.setDQL(dql.toString());

				ndc = query.execute(session, IDfQuery.DF_QUERY);
				
				while (ndc.next()) {
					initialClassification = ndc.getString("initial_classification");
				}
			}
		} finally {
			DocbaseUtil.cleanupCollection(ndc);
		}
		return initialClassification;
	}
	
	/**
	 * The nested query finds the guide's initial classification, then the security level with that
	 * name, then the group named by its security_group_name. The user qualifies only when exactly
	 * one such group lists them in i_all_users_names. A count of 0 leaves the result false.
	 */
	private boolean isUserQualifiedClassification(IDfSession session, String user, IDfId id) throws DfException {
		IDfCollection ndc = null;
		boolean isQualified = false;
		try {
			IDfQuery query = new DfQuery();
			StringBuffer dql = new StringBuffer("SELECT COUNT(*) as c FROM ");
			dql.append("dm_group");
			dql.append(" WHERE group_name =");
			dql.append("(SELECT security_group_name FROM ");
			dql.append("dmc_rm_security_level");
			dql.append(" WHERE object_name=");
			dql.append("(SELECT initial_classification FROM ");
			dql.append(CLASSIFICATION_GUIDE_TYPE_NAME);
			dql.append(" WHERE r_object_id ='");
			dql.append(id.getId());
			dql.append("'))");
			dql.append(" AND any i_all_users_names = '");
			// Single quotes are doubled for DQL, so a name like a'b is sent as a''b.
			dql.append(String.valueOf(user).replace("'", "''"));
			dql.append("'");
			query.setDQL(dql.toString());

			ndc = query.execute(session, IDfQuery.DF_QUERY);			
			ndc.next();
			if(ndc.getInt("c") == 1) {
				isQualified = true;
			}
			
		} finally {
			DocbaseUtil.cleanupCollection(ndc);
		}
		
		return isQualified;
	}
	
}
