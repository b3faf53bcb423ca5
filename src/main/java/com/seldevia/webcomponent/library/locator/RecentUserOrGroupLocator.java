package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.config.IConfigElement;

public class RecentUserOrGroupLocator extends RecentObjectLocator {

	/** Member variable set if we are showing only users. */
	private boolean m_fUserOnly = false;

	//~--- methods --------------------------------------------------------------

	protected LocatorQuery createQuery() {
		return new UserOrGroupLocatorQuery();
	}

	/**
	 * Initializes this object before the form is displayed.
	 */
	public void onInit(final ArgumentList args) {
		setInitialDocbaseType("dm_user");
		super.onInit(args);
	}

	/**
	 * Removes groups from the recent list when only users are shown.
	 */
	protected LocatorItemResultSet getUpdatedRecentItemResultSet() {
		// Groups are removed after the parent has already refreshed the grid with the full list.
		LocatorItemResultSet lirs = super.getUpdatedRecentItemResultSet();

		if (m_fUserOnly && lirs.first()) {
			do {
				IDfPersistentObject persistentObject = lirs.getPersistentObject();

				if (persistentObject instanceof IDfGroup) {
					// Removes while iterating the same result set; the following next() depends on
					// how remove moves the cursor.
					lirs.remove(persistentObject);
				}
			}
			while (lirs.next());
		}

		return lirs;
	}

	/**
	 * Processes the configuration element
	 */
	protected void processConfig() {
		super.processConfig();

		// See if we only have users specified...
		m_fUserOnly = false;

		IConfigElement ice = lookupElement("useronly");

		if (ice != null) {
			String str = ice.getValue();

			if ((str != null) && str.equalsIgnoreCase("true")) {
				m_fUserOnly = true;
			}
		}
	}
}
