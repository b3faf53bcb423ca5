/*
 * Resumes a single workflow task from a dialog: onInit records the work item id and the task name
 * from the component arguments, and onCommitChanges later passes that id to
 * WorkflowService.resumeTask and reports the outcome under the task name. Until onInit runs, both
 * fields stay null as set in the constructor.
 */
package com.seldevia.webcomponent.library.workflow.resume;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class ResumeTask extends Component
{
	// member variables
	protected String m_workitemId;
	protected String m_taskName;

	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	public ResumeTask()
	{
		m_workitemId = null;
		m_taskName = null;
	}  //---------------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------------
	// override parent
	//---------------------------------------------------------------------------------------------
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);

		m_workitemId = arglist.get("workitemId");
		// The name shown in the success and failure messages comes from the objectName argument,
		// not from the work item itself.
		m_taskName = arglist.get("objectName");
	}  //---------------------------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------------------------
	// override parent
	//---------------------------------------------------------------------------------------------
	public boolean onCommitChanges()
	{
		// When the component is not valid, nothing is resumed and false is returned; otherwise
		// true is returned whether the resume succeeded or not.
		if ( getIsValid() )
		{
			try
			{
				WorkflowService.resumeTask(m_workitemId);
				MessageService.addMessage(this, "MSG_RESUME_SUCCESS", new Object[] {m_taskName});
			}
			catch (WrapperRuntimeException wre)
			{
				// A failed resume is recorded as a non-fatal error carrying the task name and the
				// caught exception, so the commit still reports true.
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_RESUME_FAILURE", new Object[] {m_taskName}, wre);
			}
			return true;
		}

		return false;		
	}  //---------------------------------------------------------------------------------------------
}
