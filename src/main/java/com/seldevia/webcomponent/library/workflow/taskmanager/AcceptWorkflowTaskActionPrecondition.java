/*
 * Decides whether the accept action is offered: only when the task can be acquired and is
 * group-owned. If the canAcquireTask and isGroupOwned arguments are both non-empty, they decide
 * without a repository lookup. Otherwise the task is loaded by objectId and its state and
 * ownership are checked directly.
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

public class AcceptWorkflowTaskActionPrecondition extends WorkflowTaskActionPreconditionHelper
    implements IActionPrecondition
{

    public AcceptWorkflowTaskActionPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String command, IConfigElement actionConfig, ArgumentList argList, Context context, Component component)
    {
        boolean bAvailable = false;
        String canAcquireTaskStr = argList.get("canAcquireTask");
        if(canAcquireTaskStr != null && canAcquireTaskStr.length() > 0)
        {
            String isGroupOwnedStr = argList.get("isGroupOwned");
            if(isGroupOwnedStr != null && isGroupOwnedStr.length() > 0)
            {
                // Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" count as
                // false; for example, "true" and "TRUE" give true.
                bAvailable = Boolean.valueOf(canAcquireTaskStr).booleanValue() && Boolean.valueOf(isGroupOwnedStr).booleanValue();
                return bAvailable;
            }
        }
        // This path is reached when either hint is absent or empty, even if the other hint is
        // present.
        try
        {
            IWorkflowTask wfTask = getWorkflowTask(component, argList.get("objectId"));
            bAvailable = canAcquireTask(wfTask) && wfTask.isGroupOwned();
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        return bAvailable;
    }

    /**
     * The states 1, 2 and 3 block acquiring; every other state value allows it.
     */
    private boolean canAcquireTask(IWorkflowTask wfTask)
        throws DfException
    {
        int iState = wfTask.getTaskState();
        return iState != 3 && iState != 1 && iState != 2;
    }
}
