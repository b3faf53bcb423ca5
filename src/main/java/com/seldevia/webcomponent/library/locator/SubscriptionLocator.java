package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.subscription.SubscriptionsQuery;

public class SubscriptionLocator extends SysObjectLocator {

	/** Member variable holding root locator name. */
	private String m_strRoot = null;

	//~--- methods --------------------------------------------------------------

	/**
	 * Initializes this object before the form is displayed.
	 */
	public void onInit(final ArgumentList args) {
		super.onInit(args);
	}

	/**
	 * Performs post render initialization of controls after locator initialization
	 */
	protected void initControls() {
		// Cleared before the parent initializes controls so no earlier container is kept on
		// return.
		setPreviousContainerNavigated(null);
		super.initControls();
	}

	/**
	 * Creates locator query class that is used for searching the docbase.
	 */
	protected LocatorQuery createQuery() {
		SubscriptionsQuery query = new SubscriptionsQuery();

		// Reads the flag when the query is created, so it must be set before createQuery runs.
		query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);

		return query;
	}

	/**
	 * Returns root container name (the starting name)
	 */
	protected String getRootListName() {
		if (m_strRoot == null) {
			m_strRoot = getString("MSG_TITLE");
		}

		return m_strRoot;
	}
}
