/*
 * Decides whether the delegate action is offered: the task must be completable, delegable and not
 * a failed auto task. If canCompleteTask, isDelegable and isFailedAutoTask are all non-empty,
 * those hints decide without a lookup. Otherwise the task is loaded by objectId, except that the
 * literal sixteen-zero id returns false directly.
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

public class DelegateWorkflowTaskActionPrecondition extends WorkflowTaskActionPreconditionHelper
    implements IActionPrecondition
{

    public DelegateWorkflowTaskActionPrecondition()
    {
    }

    public boolean queryExecute(String command, IConfigElement actionConfig, ArgumentList argList, Context context, Component component)
    {
        boolean bAvailable = false;
        String canCompleteTaskStr = argList.get("canCompleteTask");
        if(canCompleteTaskStr != null && canCompleteTaskStr.length() > 0)
        {
            String isDelegableStr = argList.get("isDelegable");
            if(isDelegableStr != null && isDelegableStr.length() > 0)
            {
                String isFailAutoTaskStr = argList.get("isFailedAutoTask");
                if(isFailAutoTaskStr != null && isFailAutoTaskStr.length() > 0)
                {
                    // For example, "true", "true", "false" gives true. A first or second hint of
                    // "false", or a third of "true", gives false.
                    bAvailable = Boolean.valueOf(canCompleteTaskStr).booleanValue() && Boolean.valueOf(isDelegableStr).booleanValue() && !Boolean.valueOf(isFailAutoTaskStr).booleanValue();
                    return bAvailable;
                }
            }
        }
        // This path is reached when any of the three hints is absent or empty.
        try
        {
            String objectId = argList.get("objectId");
            // This literal id yields false without loading a task.
            if(objectId.equals("0000000000000000"))
            {
                bAvailable = false;
            } else
            {
                IWorkflowTask wfTask = getWorkflowTask(component, objectId);
                // All three conditions must hold, so failing any one of them hides the action.
                bAvailable = canCompleteTask(wfTask) && wfTask.isDelegable() && !wfTask.isFailedAutoTask();
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        return bAvailable;
    }

    public String[] getRequiredParams()
    {
        // A clone is returned so callers cannot change the shared static array.
        return (String[])s_requiredParams.clone();
    }

    private static final String s_requiredParams[] = {
        "objectId"
    };

}
