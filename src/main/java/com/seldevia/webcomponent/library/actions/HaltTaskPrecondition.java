/*
 * Enables a task-halt action by parsing the taskRuntimeFlag argument as an int and passing it to
 * WorkflowService.canHaltTask.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class HaltTaskPrecondition
    implements IActionPrecondition
{

    public HaltTaskPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        // Returns a clone so that a caller cannot change the shared static array.
        return (String[])s_requiredParams.clone();
    }

    public boolean queryExecute(String action, IConfigElement config, ArgumentList arguments, Context context, Component component)
    {
        String tmp = arguments.get("taskRuntimeFlag");
        boolean canHalt = false;
        // A null or empty flag disables the action without calling the service. A non-numeric flag
        // makes parseInt throw NumberFormatException.
        if (tmp != null && tmp.length() > 0)
            canHalt = WorkflowService.canHaltTask(Integer.parseInt(tmp));
        return canHalt;
    }

    private static final String s_requiredParams[] = {
        "taskRuntimeFlag"
    };

}
