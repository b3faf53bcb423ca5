/*
 * Enables resuming a task from its runtime flag alone. A non-empty taskRuntimeFlag is parsed as an
 * integer and WorkflowService.canResumeTask decides; a missing or empty flag returns false.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class ResumeTaskPrecondition implements IActionPrecondition
{

    // Fields
    private static final String[] s_requiredParams = { "taskRuntimeFlag" };

    // Methods
    public String[] getRequiredParams()
    {
        return (String[]) s_requiredParams.clone();
    }

    public boolean queryExecute(String actionName, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
        String taskRuntimeFlag = args.get("taskRuntimeFlag");
        // Example: "2" is passed on as the integer 2; which values allow a resume is decided in
        // WorkflowService.
        if (taskRuntimeFlag != null && taskRuntimeFlag.length() > 0)
            return WorkflowService.canResumeTask(Integer.parseInt(taskRuntimeFlag));
        else
            return false;
    }
}
