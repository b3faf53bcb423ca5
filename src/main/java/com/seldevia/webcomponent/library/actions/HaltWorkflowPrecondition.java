/*
 * Enables a workflow-halt action by passing objectId, the int-parsed workflowRuntimeState and the
 * supervisor argument to WorkflowService.canHalt, which makes the decision.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class HaltWorkflowPrecondition
    implements IActionPrecondition
{

    public HaltWorkflowPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        // Returns a clone so that callers cannot modify the static array.
        return (String[])s_requiredParams.clone();
    }

    public boolean queryExecute(String name, IConfigElement config, ArgumentList arguments, Context context, Component component)
    {
        String tmp = arguments.get("workflowRuntimeState");
        // Integer.parseInt throws NumberFormatException for a null or non-numeric runtime state,
        // so that argument must be present and numeric.
        int runtimeState = Integer.parseInt(tmp);
        // supervisor is not among the required parameters and is passed on as found, possibly
        // null.
        String supervisor = arguments.get("supervisor");
        String objId = arguments.get("objectId");
        return WorkflowService.canHalt(objId, runtimeState, supervisor);
    }

    private static final String s_requiredParams[] = {
        "objectId", "workflowRuntimeState"
    };

}
