/*
 * Enables a workflow task action only when the task can be completed and is a failed automatic
 * task. It relies on the two flags passed as arguments when both are non-empty. Otherwise it loads
 * the task by object ID through inherited helpers.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class FailedAutoTaskActionPrecondition extends WorkflowTaskActionPreconditionHelper
    implements IActionPrecondition
{

    private static final String s_requiredParams[] = {
        "objectId"
    };

    public FailedAutoTaskActionPrecondition()
    {
    }

    public boolean queryExecute(String functionName, IConfigElement config, ArgumentList argumentList, Context context, Component component)
    {
        boolean enabled = false;
        String strCanComplete = argumentList.get("canCompleteTask");
        String strIsFailedAutoTask = argumentList.get("isFailedAutoTask");
        // Without both flags as arguments, ask the task itself
        if(strCanComplete == null || strCanComplete.length() <= 0 || strIsFailedAutoTask == null || strIsFailedAutoTask.length() <= 0)
        {
            String objectId = argumentList.get("objectId");
            try
            {
                IWorkflowTask wfTask = getWorkflowTask(component, objectId);
                // The && short-circuits, so isFailedAutoTask is not called when the task cannot be
                // completed. A DfException is rethrown unchecked.
                enabled = canCompleteTask(wfTask) && wfTask.isFailedAutoTask();
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        } else
        {
            // Boolean.valueOf is true only for "true" in any letter case, so any other flag value
            // disables the action.
            enabled = Boolean.valueOf(strCanComplete).booleanValue() && Boolean.valueOf(strIsFailedAutoTask).booleanValue();
        }
        return enabled;
    }

    public String[] getRequiredParams()
    {
        // Returns a clone, so callers cannot change the shared array.
        return (String[])s_requiredParams.clone();
    }

}
