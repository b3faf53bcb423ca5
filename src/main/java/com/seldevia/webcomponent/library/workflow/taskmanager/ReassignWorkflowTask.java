/*
 * Acquires a dormant workflow task and then commits the reassignment through the inherited
 * delegate logic.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;

public class ReassignWorkflowTask extends DelegateWorkflowTask
{
    public boolean onCommitChanges()
    {
        try
        {
            IWorkflowTask task = getWorkflowTask();
            // dormant tasks must be acquired before they can be reassigned
            if (task.getRuntimeState() == 0)
            {
                task.acquire();
            }
            return super.onCommitChanges();
        }
        catch (DfException e)
        {
            // A DfException here becomes an unexpected-error message carrying its text, and the
            // commit returns false.
            setErrorMessage("MSG_UNEXPECTED_ERROR", new Object[] { e.getMessage() }, e);
        }
        return false;
    }
}
