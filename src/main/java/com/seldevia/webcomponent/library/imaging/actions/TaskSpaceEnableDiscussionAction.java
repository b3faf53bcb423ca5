/*
 * Turns discussion on for a repository object named by "objectId". queryExecute uses the same
 * permit and checkout checks as the disable action, then denies only when the comment manager is
 * missing or an existing topic is already enabled. execute fetches the topic, creates it through
 * TopicService when there is none, clears its disabled flag and saves it.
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

public class TaskSpaceEnableDiscussionAction extends Object implements IActionPrecondition, IActionExecution
{
	public TaskSpaceEnableDiscussionAction()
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
			// A permit below 6 denies at once.
			ok = sysObj.getPermit() >= 6;
			// A checked-out object passes only when the current user holds the checkout.
			if (ok && sysObj.isCheckedOut())
				ok = sysObj.isCheckedOutBy(SessionManagerHttpBinding.getUsername());
			if (ok)
			{
				ICommentManager commentManager = TopicService.getInstance().getCommentManager();
				if (commentManager != null)
				{
					ITopic topic = commentManager.getTopic("topic", new DfId(objectId));
					// When no topic exists, ok stays true from the checks above, so an object
					// without a topic is offered the action, and execute then creates the topic.
					if (topic != null)
						ok = topic.getIsDisabled();		// Indicate we found it but it is disabled
				}
				else ok = false;
			}
		}
		catch (Exception ex)
		{
			// Any exception, including a failed object fetch or a failed cast, denies the action.
			ok = false;
		}

		return ok;
	}


	/**
	 * Enables discussion on the object, creating its topic if none exists yet.
	 */
	public boolean execute(String strActionName, IConfigElement config, ArgumentList argList, Context context, Component component, Map mapToServer)
	{
		String objectId = argList.get("objectId");
		try {
			ICommentManager commentManager = TopicService.getInstance().getCommentManager();
			// When there is no comment manager, nothing is changed, yet execute still returns
			// true.
			if (commentManager != null)
			{
				ITopic topic = commentManager.getTopic("topic", new DfId(objectId));
				if (topic == null)
					topic = TopicService.getInstance().createTopic("topic", new DfId(objectId));
				// A topic created just above goes through the same flag clear and save as an
				// existing one.
				topic.setIsDisabled(false);
				((IDfSysObject)topic).save();
			}
		}
		catch (DfException ex) {
			throw new WrapperRuntimeException("Failed to change the object's discussion status", ex);
		}
		return true;
	}

}
