/*
 * Deletes the workflow identified by the inherited m_strWorkflowId when the component is valid,
 * then reports success through a message whose argument is the label text looked up under
 * MSG_OBJECT.
 */
package com.seldevia.webcomponent.library.workflow.delete;

import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowActionComponent;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class DeleteWorkflow extends WorkflowActionComponent
{
    public DeleteWorkflow()
    {
    }

    /**
     * Returns false and deletes nothing when getIsValid fails. Otherwise it returns true after the
     * delete and after the success message is queued.
     */
    public boolean onCommitChanges()
    {
        if(getIsValid())
        {
            String objectLabel = getString("MSG_OBJECT");
            WorkflowService.delete(m_strWorkflowId);
            MessageService.addMessage(this, "MSG_DELETE_SUCCESS", new Object[] {
                objectLabel
            });
            return true;
        } else
        {
            return false;
        }
    }
}
