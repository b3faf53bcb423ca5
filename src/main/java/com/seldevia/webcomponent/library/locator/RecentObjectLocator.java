package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;

public abstract class RecentObjectLocator extends ObjectLocator {

	/** Name attribute of the objects. */
	public static final String OBJECTNAME = "object_name";

	/** Root list name. */
	private String m_strRoot = null;

	//~--- methods --------------------------------------------------------------

	@Override
	protected abstract LocatorQuery createQuery();

	/**
	 * Initializes this object before the form is displayed.
	 */
	public void onInit(final ArgumentList args) {
		super.onInit(args);
	}

	/**
	 * Builds the list of recently used objects that are not selected and match the name filter.
	 */
	@Override
	protected LocatorItemResultSet getUpdatedRecentItemResultSet() {
		// Uses the unfiltered recent list from the parent, not the parent's updated list.
		LocatorItemResultSet lirsRecent = super.getRecentItemResultSet();
		LocatorItemResultSet lirsNew = getQuery().createItemResultSet();
		LocatorItemResultSet lirsSel = getSelections();

		if ((lirsRecent != null) && lirsRecent.first()) {
			do {
				try {
					IDfPersistentObject dpo = lirsRecent.getPersistentObject();
					// Assumes getSelections() is non-null; a null would throw and be swallowed,
					// leaving the list empty.
					if (!lirsSel.containsPersistentObject(dpo)) {
						String strFilter = getNameStartsWith();
						if (strFilter != null) {
							strFilter = strFilter.toLowerCase();
						}

						String strObjName = ((String) lirsRecent.getObject(OBJECTNAME)).toLowerCase();

						if ((strFilter == null) || ((strObjName != null) &&
						strObjName.substring(0, strFilter.length()).equals(strFilter))) {
							lirsNew.add(lirsRecent.getPersistentObject());
						}
					}
				} catch (Throwable t) {
					// objects that cannot be read are skipped
				}
			}
			while (lirsRecent.next());
		}

		// The grid is refreshed with the filtered list here, so callers get a list already shown.
		Datagrid dgAdd = (Datagrid) getControl("_add_objects", Datagrid.class);

		dgAdd.getDataProvider().refresh(lirsNew);

		return lirsNew;
	}

	/**
	 * Performs post render initialization of controls after locator initialization
	 */
	protected void initControls() {
		setBreadcrumbPath(getRootListName());
		if (getSelections() == null) {
			setSelections((String) null);
		}

		// Hides attribute filter panels 0 to 2; the recent list offers no attribute or name-filter
		// panels.
		for (int i = 0; i < 3; i++) {
			Panel panel = (Panel) getControl("attributefilter_panel" + i, Panel.class);
			panel.setVisible(false);
		}
		getControl("_name_fiterstring_panel", Panel.class).setVisible(false);

		Button btnUp = (Button) getControl("upOneLevelButton", Button.class);

		if ((btnUp != null) && btnUp.isVisible()) {
			btnUp.setEnabled(false);
		}

		setFlatListEnabled(true);
	}

	/**
	 * Processes the configuration element
	 */
	protected void processConfig() {
		super.processConfig();
	}

	/**
	 * Returns root container name (the starting name)
	 */
	protected String getRootListName() {
		if (m_strRoot == null) {
			// Loaded lazily and cached on first use.
			m_strRoot = getString("MSG_TITLE");
		}

		return m_strRoot;
	}

	/**
	 * The recent list has no path to navigate, so nothing is updated.
	 */
	protected String updateControlsFromPath(String strRoot, String strList) {
		return null;
	}
}
