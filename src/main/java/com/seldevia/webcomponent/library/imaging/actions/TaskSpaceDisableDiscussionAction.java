/*
 * Disables the discussion topic attached to a repository object named by "objectId". queryExecute
 * allows the action only when the session's permit on the object is at least 6, the object is not
 * checked out by another user, a comment manager exists, and the object already has an enabled
 * topic; any exception there yields false. execute then looks up that topic, marks it disabled and
 * saves it, wrapping a DfException in a WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.TopicService;

import java.util.Map;

public class TaskSpaceDisableDiscussionAction extends Object implements IActionPrecondition, IActionExecution
{
	public TaskSpaceDisableDiscussionAction()
	{
        // Nothing to do
	}

	public String[] getRequiredParams()
	{
		String[] rq = {"objectId"};
		return rq;
	}
		
	public boolean queryExecute(String strActionName, IConfigElement config, ArgumentList argList, Context context, Component component)
	{
		boolean ok = false;
		
		IDfSession session = component.getDfSession();
		try {
			String objectId = argList.get("objectId");
			IDfSysObject sysObj = (IDfSysObject)ObjectCacheUtil.getObject(session, objectId);
			// The object is fetched through ObjectCacheUtil with the component's session, and a
			// permit below 6 denies at once.
			ok = sysObj.getPermit() >= 6;
			// A checked-out object passes only when the current user holds the checkout, and an
			// object that is not checked out passes this step.
			if (ok && sysObj.isCheckedOut())
				ok = sysObj.isCheckedOutBy(SessionManagerHttpBinding.getUsername());
			if (ok)
			{
				ICommentManager commentManager = TopicService.getInstance().getCommentManager();
				if (commentManager != null)
				{
					ITopic topic = commentManager.getTopic("topic", new DfId(objectId));
					// Both a missing topic and one that is already disabled deny, so the action is
					// offered only when there is an enabled topic to turn off.
					ok = topic != null && !topic.getIsDisabled();		// Indicate we found it and it is now enabled
				}
				else ok = false;
			}
		}
		catch (Exception ex)
		{
			ok = false;
		}

		return ok;
	}


	public boolean execute(String strActionName, IConfigElement config, ArgumentList argList, Context context, Component component, Map mapToServer)
	{
		String objectId = argList.get("objectId");
		try {
			ICommentManager commentManager = TopicService.getInstance().getCommentManager();
			ITopic topic = commentManager.getTopic("topic", new DfId(objectId));
			// The flag change reaches the repository only through the save on the topic cast to
			// IDfSysObject.
			topic.setIsDisabled(true);
			((IDfSysObject)topic).save();
		}
		catch (DfException ex) {
			throw new WrapperRuntimeException("Failed to change the object's discussion status", ex);
		}
		return true;
	}

}
