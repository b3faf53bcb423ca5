/*
 * Enables changing a workflow supervisor by passing the task id and the parsed runtime state to
 * WorkflowService. The state must be a decimal integer, or parseInt throws before the service is
 * asked.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class ChangeWorkflowSupervisorPrecondition implements IActionPrecondition {
	private static final String[] s_requiredParams = new String[] { "objectId", "workflowRuntimeState" };

	public ChangeWorkflowSupervisorPrecondition() {
	}

	public String[] getRequiredParams() {
		return (String[]) s_requiredParams.clone();
	}

	public boolean queryExecute(String strMethodName, IConfigElement config, ArgumentList args, Context context, Component comp) {
		// The "objectId" argument is handed to the service as the task id.
		String taskId = args.get("objectId");
		int workflowRuntimeState = Integer.parseInt(args.get("workflowRuntimeState"));
		return WorkflowService.canChangeSupervisor(taskId, workflowRuntimeState);
	}
}
