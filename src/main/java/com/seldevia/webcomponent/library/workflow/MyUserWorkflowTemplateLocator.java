/*
 * Locator for workflow templates, starting on the dm_process type and using a query class that
 * restricts results to the current user's templates.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

public class MyUserWorkflowTemplateLocator extends SysObjectLocator {

	protected LocatorQuery createQuery() {
		MyUserWorkflowTemplateLocatorQuery query = new MyUserWorkflowTemplateLocatorQuery();
		// The private-cabinet visibility setting comes from the base locator's state, so the
		// custom query honours it too.
		query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
		return query;
	}

	public void onInit(ArgumentList args) {
		// The type is set before super.onInit so that the base initialization already sees
		// dm_process.
		setInitialDocbaseType("dm_process");
		super.onInit(args);
	}
}
