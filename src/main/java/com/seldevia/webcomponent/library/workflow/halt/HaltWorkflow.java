/*
 * Halts the workflow named by the inherited m_strWorkflowId once the form is valid, and adds a
 * success message only when the workflow service allows the halt.
 */
package com.seldevia.webcomponent.library.workflow.halt;

import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowActionComponent;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

/**
 * Halts workflow
 *
 */
public class HaltWorkflow extends WorkflowActionComponent
{
    /**
     * Given the caller-specified arguments and parameters, tries to halt
     * the workflow.
     */
    public boolean onCommitChanges()
    {
        if(getIsValid()) 
        {            
            // If canHalt is false, nothing is halted and no message is added.
            if (WorkflowService.canHalt(m_strWorkflowId))
            {
                WorkflowService.halt(m_strWorkflowId);
                MessageService.addMessage(this, "MSG_HALT_SUCCESS",  new Object[] {getString("MSG_OBJECT")});
            }
            
            // A valid form returns true whether or not the halt ran.
            return true;
        }
        else
            return false;
    }
}
