/*
 * Resumes a whole workflow, identified by the m_strWorkflowId field inherited from
 * WorkflowActionComponent, when the user commits. It then adds a success or non-fatal failure
 * message naming a generic object label read with getString.
 */
package com.seldevia.webcomponent.library.workflow.resume;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowActionComponent;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class ResumeWorkflow extends WorkflowActionComponent
{
	//---------------------------------------------------------------------------------------------
	// override parent
	//---------------------------------------------------------------------------------------------
	public boolean onCommitChanges() 
	{
		if ( getIsValid() == true ) 
		{
			// If WorkflowService reports that the workflow cannot be resumed, no resume call is
			// made and no message is added, yet the commit still returns true.
			if ( WorkflowService.canResume(m_strWorkflowId) )
			{
				try
				{
					WorkflowService.resume(m_strWorkflowId);
					MessageService.addMessage(this, "MSG_RESUME_SUCCESS", new Object[] {getString("MSG_OBJECT")});
				}
				catch (WrapperRuntimeException wre)
				{
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_RESUME_FAILURE", new Object[] {getString("MSG_OBJECT")}, wre);				
				}
			}
	        return true;
	    } 
		else 
		{
	        return false;
	    }
	}   //--------------------------------------------------------------------------------------------
}
