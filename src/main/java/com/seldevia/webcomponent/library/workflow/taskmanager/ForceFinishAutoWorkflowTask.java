package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.inbox.IWorkflowTask;

/**
 * The below class is involved for force finishing the task of auto performer type.
 */
public class ForceFinishAutoWorkflowTask extends WorkflowTaskComponent
{
    public boolean onCommitChanges()
    {
        try
        {
            // Rerun is switched off before completing so the failed auto method is not run again
            // when the task finishes.
            IWorkflowTask task = getWorkflowTask();
            // Do not rerun the auto method when completing the task.
            task.setRerunMethod(false);

            // Complete the task.
            task.completeTask();

            // Indicate a global message for success.
            Object[] nls = { super.getString("MSG_OBJECT") };
            setMessage("MSG_FORCE_COMPLETE_SUCCESS", nls);

            setReturnValue("_returnValue", "true");
            return true;
        }
        catch (DfException e)
        {
            // On failure the error is shown and false is returned, so the component stays open.
            setErrorMessage("MSG_UNEXPECTED_ERROR", new Object[] { e.getMessage() }, e);
        }
        return false;
    }
}
