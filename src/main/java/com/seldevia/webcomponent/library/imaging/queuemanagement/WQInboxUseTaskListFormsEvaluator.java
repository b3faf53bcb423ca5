package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ILaunchComponentEvaluator;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class WQInboxUseTaskListFormsEvaluator implements ILaunchComponentEvaluator
{
	/**
	 * Criterion name matched case-insensitively in evaluate.
	 */
	public static String CRITERION = "isTaskListFormDefined";
	
	/**
	 * Evaluates whether or not to display the fixed (DefaultProcessorWorkQueueInbox) form
	 * for a workQueue (the selected role does not have a task list form defined) or to 
	 * use a form that is defined in the task lists.
	 * 
	 * @return
	 * "false" - launch the full DefaultProcessorWorkQueueInbox form
	 * "true" - use a form as defined in the task list (not the full default form)
	 */
	public String evaluate(String criterion, String dataport, IConfigElement config,
			ArgumentList params, Context ctx, Component component)
	{
		// Stays "false" when the criterion does not match or a lookup throws, so on failure the
		// full default inbox form is used.
		String result = "false";	// default, assume task list form is NOT defined

		if (criterion != null && criterion.equalsIgnoreCase(CRITERION))
		{
			// The queue name is read under the "queuename" key defined by XFormsManageQueueInbox.
			String workQueueName = params.get(XFormsManageQueueInbox.PARAM_QUEUE_NAME);
			try
			{
				String formName= getWQFormTemplateName(workQueueName, ctx);
				// Only an exact match with the default inbox form name yields "false"; any other
				// value, null included, yields "true".
				if (TaskSpaceUtil.DefaultFormNames.DefaultProcessorWorkQueueInbox.toString().equals(formName))
				{
					result = "false";
				}
				else
				{
					result= "true";	// a task list form is defined
				}
			}
			catch (DfException e)
			{
				// Lookup exceptions are traced only when action service tracing is on, and are
				// otherwise swallowed.
				if(Trace.ACTIONSERVICE) Trace.println("WQInboxUseTaskListFormsEvaluator.evaluate() receives an exception: "+e.getMessage());
			}
			catch (ConfigServiceException e)
			{
				if(Trace.ACTIONSERVICE) Trace.println("WQInboxUseTaskListFormsEvaluator.evaluate() receives an exception: "+e.getMessage());
			}
		}

		return result;
	}
	
	/**
	 * Get the form template name that defined in the task lists config for the Selected Role and 
	 * passed in workQueueName.
	 */
	public static String getWQFormTemplateName(String workQueueName, Context ctx) 
		throws ConfigServiceException, DfException
	{
		// The "app" session attribute is passed as the key for the config service instance.
		String docbase = (String) SessionState.getAttribute("app");
		ITaskSpaceConfigService currentService = TaskSpaceConfigService.getInstance(docbase);
		// Uses the "selectedrole" session attribute, which RoleSelector stores hex encoded.
		String formName = currentService.getWorkQueueTaskList((String) SessionState.getAttribute("selectedrole"),
				workQueueName, ctx);
		return formName;
	}
	
	/**
	 * Get the form template object id, given the formName 
	 * defined in the task lists config for the Selected Role and the passed in workQueueName.
	 */
	public static String getWQFormTemplateId(String workQueueName, Context ctx)
			throws ConfigServiceException, DfException
	{
		String formName = getWQFormTemplateName(workQueueName, ctx);
		// The id is whatever TaskSpaceUtil returns for the name, including when the name is null.
		String formId = TaskSpaceUtil.getFormIdByName(formName);
		return formId;

	}
}
