/*
 * Decides whether the abort-workflow action is offered by passing the object id, the numeric
 * runtime state and the optional supervisor name from the arguments to WorkflowService.canAbort.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class AbortWorkflowPrecondition implements IActionPrecondition
{
    private static final String s_requiredParams[] = {
        "objectId", "workflowRuntimeState"
    };

    public AbortWorkflowPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        // Returns a copy, so callers cannot change the shared static array.
        return (String[])s_requiredParams.clone();
    }

    public boolean queryExecute(String actionId, IConfigElement cfg, ArgumentList args, Context context, Component comp)
    {
        boolean result = true;
        // Integer.parseInt throws NumberFormatException when this argument is absent or not a
        // whole number, which is why it is listed as a required parameter.
        int workflowRuntimeState = Integer.parseInt(args.get("workflowRuntimeState"));
        String objectId = args.get("objectId");
        String userName = args.get("supervisor");
        result = WorkflowService.canAbort(objectId, workflowRuntimeState, userName);
        return result;
    }
}
