/*
 * Allows editing a workflow timer only for a superuser, a system administrator or the workflow's
 * supervisor. It loads the workflow named by the required workflowId argument through the
 * component's session and compares the login user name with the supervisor name.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class EditTimerPrecondition implements IActionPrecondition
{
	/**
	 * Listing workflowId here lets a wrapping precondition check that it is supplied before
	 * queryExecute runs.
	 */
	private static final String s_requiredParams[] = {
		"workflowId"
	};
	public String[] getRequiredParams() {
		return s_requiredParams;
	}
	
	/**
	 * if user is either a superuser, systemadmin, or supervisor then return true
	 * @see IActionPrecondition#queryExecute(String, IConfigElement, ArgumentList, Context, Component)
	 */
	public boolean queryExecute(String strActionName,
								IConfigElement config,
								ArgumentList params,
								Context context,
								Component component) 
	{
		boolean bResult = false;
		String workflowId = "";
		
		try {
			workflowId 	= (String) params.get("workflowId");
			IDfSession iDfSession = component.getDfSession();
			String supervisorName = ((IDfWorkflow)iDfSession.getObject(new DfId(workflowId))).getSupervisorName();
			String currentUsername = iDfSession.getLoginUserName();
			IDfUser iDfUser = iDfSession.getUser(currentUsername);
			
			boolean isSuperuser = iDfUser.isSuperUser();
			boolean isSystemAdmin = iDfUser.isSystemAdmin();
			boolean isSupervisor = false;
			// String.equals is case-sensitive, and a null supervisor name gives false.
			isSupervisor = (currentUsername.equals(supervisorName)) ? true:false;
			bResult = (isSuperuser || isSystemAdmin || isSupervisor) ? true:false;
			
		} catch (DfException dfex) {
			// Any repository error denies the action rather than propagating.
			bResult = false;
		}
		return bResult;
	}
}
