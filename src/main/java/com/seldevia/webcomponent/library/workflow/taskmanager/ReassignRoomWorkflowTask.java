package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;

/**
Overrides onCommitChanges so that a task in runtime state 0 is acquired
before the delegation is committed.
*/
public class ReassignRoomWorkflowTask extends DelegateRoomWorkflowTask
{
    @Override
    public boolean onCommitChanges()
    {
        try
        {
            IWorkflowTask wfTask = getWorkflowTask();
            // A task in runtime state 0 is acquired first, and only then is the delegation
            // committed by the superclass.
            if (wfTask.getRuntimeState() == 0)
                wfTask.acquire();
            return super.onCommitChanges();
        }
        catch (DfException ex)
        {
            // A failure in either the acquire or the state read is shown as an error message and
            // reported as an uncommitted change.
            setErrorMessage("MSG_UNEXPECTED_ERROR",
                            new Object[] { ex.getMessage() }, ex);
            return false;
        }
    }
}
