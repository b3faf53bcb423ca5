/*
 * Enables changing a workflow performer by turning the request arguments into typed values and
 * asking WorkflowService. The two state arguments must be decimal integers, or Integer.parseInt
 * throws NumberFormatException before the service is called.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class ChangeWorkflowPerformerPrecondition implements IActionPrecondition {
	/**
	 * "supervisor" is read but not listed here, so it may be missing and is then passed on as
	 * null.
	 */
	private static final String[] s_requiredParams = new String[] { "workflowId", "workflowRuntimeState", "taskRuntimeFlag", "objectName" };

	public ChangeWorkflowPerformerPrecondition() {
	}

	public String[] getRequiredParams() {
		return (String[]) s_requiredParams.clone();
	}

	public boolean queryExecute(String strMethodName, IConfigElement config, ArgumentList args, Context context, Component comp) {
		String workflowId = args.get("workflowId");
		int workflowRuntimeState = Integer.parseInt(args.get("workflowRuntimeState"));
		int taskRuntimeFlag = Integer.parseInt(args.get("taskRuntimeFlag"));
		// The supervisor name goes to the service as the user to check, unchanged.
		String user = args.get("supervisor");
		return WorkflowService.canChangePerformer(workflowId, workflowRuntimeState, taskRuntimeFlag, user);
	}
}
