/*
 * Enables resuming a workflow by handing the object id, the integer workflow runtime state and the
 * optional supervisor argument to WorkflowService.canResume, which alone decides.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class ResumeWorkflowPrecondition implements IActionPrecondition
{

    // Fields
    private static final String[] s_requiredParams = { "objectId", "workflowRuntimeState" };

    // Methods
    public String[] getRequiredParams()
    {
        return (String[]) s_requiredParams.clone();
    }

    public boolean queryExecute(String actionName, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
        // workflowRuntimeState is parsed without an emptiness check; it is one of the two declared
        // required parameters.
        int state = Integer.parseInt(args.get("workflowRuntimeState"));
        String objectId = args.get("objectId");
        // supervisor is not among the required parameters and may be null when absent.
        String supervisor = args.get("supervisor");
        return WorkflowService.canResume(objectId, state, supervisor);
    }

}
