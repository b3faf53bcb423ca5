package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.formext.docbase.LightWeightSysObjectUtil;

public class RecentSysObjectLocator extends RecentObjectLocator {

	protected DataDropDownList m_listContentTypes = null;

	/** Control name for the content type list. */
	public static final String CONTROL_CONTENTTYPES = "contenttypes";

	/** Argument key for the content type. */
	public static final String CONTENTTYPE = "contentType";

	/** Content type for all. */
	public static final String CONTENTTYPE_ALL = "all";

	/** Selected content type filter. */
	protected String m_strContentType = CONTENTTYPE_ALL;

	/** Name attribute of the objects. */
	public static final String OBJECTNAME = "object_name";

	//~--- methods --------------------------------------------------------------

	/**
	 * Initializes this object before the form is displayed.
	 */
	public void onInit(final ArgumentList args) {
		setInitialDocbaseType("dm_sysobject");

		String str = args.get(CONTENTTYPE);

		if ((str != null) && (str.length() > 0)) {
			// An empty argument is ignored, leaving the current content type, which starts as
			// "all".
			m_strContentType = str;
		}

		super.onInit(args);
	}

	/**
	 * Fills the content types filter list and selects the current content type.
	 */
	protected void initContentTypeFilter() {
		DataDropDownList ddl = (DataDropDownList) getControl(CONTROL_CONTENTTYPES, DataDropDownList.class);

		if ((ddl != null) && ddl.isVisible()) {
			TableResultSet trs = createFormatsResultSet();

			ddl.getDataProvider().setResultSet(trs, null);
			ddl.setValue(m_strContentType);
		}
	}

	/**
	 * Creates the table resultset for the formats list.
	 */
	protected TableResultSet createFormatsResultSet() {
		try {
			FormatService fs = FormatService.getInstance();
			TableResultSet trs = (TableResultSet) fs.getResultSet(new String[] { "name", "description" }, false);

			// Sorts the formats by their description column.
			trs.sort("description", 0, 1);

			return trs;
		} catch (DfException e) {
			throw new WrapperRuntimeException("Unable to query formats from docbase!", e);
		}
	}

	@Override
	protected LocatorQuery createQuery() {
		return new SysObjectLocatorQuery();
	}

	/**
	 * Gets a statement to query database for the document objects.
	 */
	protected String getQueryStatement() {
		SysObjectLocatorQuery query = (SysObjectLocatorQuery) getQuery();

		// "all" or null clears the content type, so the query is not limited by format.
		if ((m_strContentType != null) && !CONTENTTYPE_ALL.equals(m_strContentType)) {
			query.setContentType(m_strContentType);
		} else {
			query.setContentType(null);
		}

		String strSql = super.getQueryStatement();

		// The hint is added after the parent builds the statement, so it applies to the final
		// query text.
		strSql = LightWeightSysObjectUtil.addHideSharedParentHintToQuery(strSql);

		return strSql;
	}

	/**
	 * Performs post render initialization of controls after locator initialization
	 */
	protected void initControls() {
		super.initControls();

		initContentTypeFilter();

		Panel panel = (Panel) getControl("versiondropdown_panel", Panel.class);

		panel.setVisible(false);
	}

	/**
	 * Builds the list of recently used objects that are not selected and match the content type and name filters.
	 */
	@Override
	protected LocatorItemResultSet getUpdatedRecentItemResultSet() {
		LocatorItemResultSet lirsRecent = super.getRecentItemResultSet();
		LocatorItemResultSet lirsNew = getQuery().createItemResultSet();
		LocatorItemResultSet lirsSel = getSelections();

		if ((lirsRecent != null) && lirsRecent.first()) {
			do {
				try {
					IDfPersistentObject dfo = lirsRecent.getPersistentObject();

					if (lirsSel.containsPersistentObject(dfo)) {
						// In a do-while, continue still runs next(), so the loop moves on to the
						// next object.
						continue;
					}

					if ((m_strContentType != null) && !m_strContentType.equals(CONTENTTYPE_ALL) &&
						!dfo.getString("a_content_type").equals(m_strContentType)) {
						continue;
					}

					String strFilter = getNameStartsWith();

					if (strFilter != null) {
						strFilter = strFilter.toLowerCase();
					}

					String strObjName = dfo.getString(OBJECTNAME).toLowerCase();

					if ((strFilter == null) || ((strObjName != null) &&
					strObjName.substring(0, strFilter.length()).equals(strFilter))) {
						lirsNew.add(lirsRecent.getPersistentObject());
					}
				} catch (Throwable t) {
					// objects that cannot be read are skipped
				}
			}
			while (lirsRecent.next());
		}

		Datagrid dgAdd = (Datagrid) getControl("_add_objects", Datagrid.class);

		dgAdd.getDataProvider().refresh(lirsNew);

		return lirsNew;
	}

	/**
	 * Called when an item in the content types list changes.
	 */
	public void onSelectContentTypeFilter(DropDownList li, ArgumentList args) {
		// Stores the new type only; the list is rebuilt when the updated recent result set is next
		// requested.
		m_strContentType = li.getValue();
	}
}
