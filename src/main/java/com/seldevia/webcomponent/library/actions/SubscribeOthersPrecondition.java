package com.seldevia.webcomponent.library.actions;

import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

/**
 * Precondition for the SubscribeOther dialog.
 * 
 * The following conditions must be satisified to enable this action:
 * -  Subscription service is enabled.
 * 
 */
public class SubscribeOthersPrecondition
	implements IActionPrecondition {

	/**
	 * @see IActionPrecondition#getRequiredParams()
	 */
	public String[] getRequiredParams() {
		return new String[] { "objectId" };
	}

	/**
	 * @see IActionPrecondition#queryExecute(String, IConfigElement, ArgumentList, Context, Component)
	 */
	public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component caller) {
		boolean enabled = false;
		// objectId is a required param but is not used here
		ISubscriptions ss = new SubscriptionsHttpBinding().getSubscriptionsService();
		// A missing subscription service disables the action.
		if (ss == null)
			return false;
		String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
		// Enablement depends only on the service being installed on the current docbase. Existing
		// subscriptions are not consulted.
		if (ss.isInstalled(docbaseName))
			enabled = true;
		return enabled;
	}
}
