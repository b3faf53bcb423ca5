/*
 * Reruns an automatic workflow task by marking it for rerun and completing it. The outcome is
 * reported through messages and the return value.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;

/**
 *
 *         The component to implement the rerunning auto task
 *         behavior.
 *
 */
public class RerunAutoWorkflowTask
    extends WorkflowTaskComponent
{
    public RerunAutoWorkflowTask()
    {
    }

    public boolean onCommitChanges()
    {
        try
        {
            IWorkflowTask wftask = getWorkflowTask();
            // The rerun flag must be set before completeTask, which carries it out.
            wftask.setRerunMethod(true);
            wftask.completeTask();
            setMessage("MSG_RERUN_SUCCESS", new Object[]
                {
                    super.getString("MSG_OBJECT")
                });
            setReturnValue("_returnValue", "true");
        }
        catch(DfException dfe)
        {
            setErrorMessage("MSG_UNEXPECTED_ERROR",
                new Object[]
                {
                    dfe.getMessage()
                },
                dfe);
            // On failure the error is shown and false is returned, and "_returnValue" is not set.
            return false;
        }


        return(true);
    }
}
