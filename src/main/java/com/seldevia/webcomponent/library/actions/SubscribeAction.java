/*
 * Subscribes the logged-in user to a selected object through the subscriptions service bound to
 * the HTTP session. queryExecute enables the command only when that service exists, is installed
 * on the current docbase and the user is not yet subscribed to objectId. execute first confirms
 * the object still exists. It then switches to the current version when the selected object has no
 * folder, and subscribes from the folder location. The outcome is reported as a detailed message
 * whose key and parameters depend on the branch taken.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

import java.util.Map;

/**
 * Implements the Subscribe action.  This action subscribes the currently logged in user
 * to the selected object.
 * 
 * @see IActionExecution
 * @see IActionPrecondition
 */
public class SubscribeAction
	implements IActionExecution, IActionPrecondition {

	/**
	 * Bundle for the missing-object message, loaded only when that error occurs.
	 */
	private static final String NLS_BUNDLE = "com.seldevia.webcomponent.library.actions.SubscribeActionNLSProp";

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
		String objectId = execParams.get("objectId");
		ISubscriptions ss = new SubscriptionsHttpBinding().getSubscriptionsService();
		// Without a subscriptions service there is nothing to query, so the command is disabled.
		if (ss == null)
			return false;
		String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
		// isInstalled is evaluated first, then the null check on objectId, so a null id disables
		// the command without calling isSubscribed.
		if (ss.isInstalled(docbaseName) && (objectId != null) && !ss.isSubscribed(docbaseName, objectId))
			enabled = true;
		return enabled;
	}

	/**
	 * @see IActionExecution#execute(String, IConfigElement, ArgumentList, Context, Component, Map)
	 */
	public boolean execute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component caller, Map completionArgs) {
		boolean success = false;
		String objectId = null;
		String folderPath = null;
		String[] msgParams = null;
		ISubscriptions ss = new SubscriptionsHttpBinding().getSubscriptionsService();
		String docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
		objectId = execParams.get("objectId");
		folderPath = execParams.get("folderPath");

		// The existence check runs before anything else. On failure the error is recorded both in
		// completionArgs and as a non-fatal error, and false is returned.
		if (!DocbaseUtils.doesDocbaseObjectExist(objectId)) {
			NlsResourceClass my_NLS_Bundle = NlsResourceClass.getResource(NLS_BUNDLE);			
			ActionExecutionUtil.setCompletionError(completionArgs, my_NLS_Bundle, "MSG_OBJECT_NO_LONGER_EXIST", caller, null, null);
			ErrorMessageService.getService().setNonFatalError(my_NLS_Bundle, "MSG_OBJECT_NO_LONGER_EXIST", caller, null, null);
			return success;
		}		

		// A null objectId or an unavailable service skips all work and returns false with no
		// message.
		if ((objectId != null) && (ss != null)) {
			try {
				IDfSession session = caller.getDfSession();
				boolean isCurrentVersion = false;
				String messageKey;
				IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(objectId));
				if (!sysObject.getHasFolder()) {
					// Not the current version: subscribe to the current version instead
					objectId = DocbaseUtils.getCurrentObjectId(sysObject);
					// If no current version id comes back as null, the key becomes the
					// no-permission message and no subscription is attempted. The method still
					// reports success, with only the document name as parameter.
					if ((objectId != null) && (objectId.trim().length() != 0)) {
						// folderPath is replaced by the current version's primary folder path, so
						// the subscription location matches the object actually subscribed.
						folderPath = FolderUtil.getPrimaryFolderPath(objectId, false);
						isCurrentVersion = true;
						messageKey = "MSG_SUBSCRIBE_CURRENT_VERSION_SUCCESS";
					} else {
						messageKey = "MSG_SUBSCRIBE_NO_PERMISSION_CURRENT_VERSION";
					}
				} else {
					messageKey = "MSG_SUBSCRIBE_SUCCESS";
				}
				boolean bSubscribed = false;
				if (objectId != null)
					bSubscribed =
						ss.subscribeUserFromLocation(
							null,
							docbaseName,
							objectId,
							FolderUtil.getFolderIdsFromPath(folderPath));
				// The name comes from the originally selected object, not from the current
				// version.
				String documentName = sysObject.getObjectName();
				msgParams = new String[] { documentName };
				// A false result from the service with a non-null id is treated as an existing
				// subscription. For example, after switching to the current version the key
				// becomes MSG_SUBSCRIBE_CURRENT_VERSION_ALREADY_SUBSCRIBED, with parameters
				// {document name, creator of the existing subscription}.
				if ((bSubscribed == false) && (objectId != null)) {
					if (isCurrentVersion) {
						messageKey = "MSG_SUBSCRIBE_CURRENT_VERSION_ALREADY_SUBSCRIBED";
					} else {
						messageKey = "MSG_SUBSCRIBE_ALREADY_SUBSCRIBED";
					}					
					String existingSubscriberName = ss.getSubscriptionCreatorName(docbaseName, objectId);
					msgParams = new String[] { documentName, existingSubscriberName };
				}
				// Add the completion message using the message service
				MessageService.addDetailedMessage(caller, messageKey, msgParams, null, false);
				success = true;
			} catch (DfException e) {
				// Repository failures are rethrown unchecked, so in that case the caller gets an
				// exception instead of a false return.
				throw new WrapperRuntimeException(e);
			}
		}
		return success;
	}
}
