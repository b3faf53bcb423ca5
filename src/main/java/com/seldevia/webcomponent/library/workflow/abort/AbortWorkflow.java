/*
 * Aborts the workflow named by the inherited m_strWorkflowId, and also deletes it when the delete
 * checkbox is present and checked, then queues a success message that carries the MSG_OBJECT
 * string; it does nothing when the component is not valid.
 */
package com.seldevia.webcomponent.library.workflow.abort;

import com.seldevia.web.form.control.Checkbox;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowActionComponent;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

/**
 * Aborts a workflow and, if requested, deletes it afterwards.
 */
public class AbortWorkflow extends WorkflowActionComponent
{
    /**
     * The commit looks up the checkbox under this name and treats a missing control as unchecked.
     */
    public static final String DELETE_ABORTED_WORKFLOW_CHECKBOX_CONTROL_NAME = "__DELETE_ABORTED_WORKFLOW_CHECKBOX_CONTROL_NAME";

    /**
	 * Aborts the workflow, deleting it too when the checkbox is set. Displays a
	 * success message after completion.
	 *
	 */
    public boolean onCommitChanges()
    {
        boolean result = false;
        if (getIsValid())
        {
            String message = getString("MSG_OBJECT");
            Checkbox checkBoxCtrl = (Checkbox) getControl(DELETE_ABORTED_WORKFLOW_CHECKBOX_CONTROL_NAME);
            if (checkBoxCtrl != null && checkBoxCtrl.getValue())
            {
                // Abort is issued before delete in this branch, so both branches begin with the
                // same abort call.
                WorkflowService.abort(m_strWorkflowId);
                WorkflowService.delete(m_strWorkflowId);
                MessageService.addMessage(this, "MSG_ABORT_DELETE_SUCCESS", new Object[]
                { message });
            }
            else
            {
                WorkflowService.abort(m_strWorkflowId);
                MessageService.addMessage(this, "MSG_ABORT_SUCCESS", new Object[]
                { message });
            }
            // Is reached only after one of the abort branches has run; an invalid component
            // returns false and touches nothing.
            result = true;
        }
        return result;
    }

}
