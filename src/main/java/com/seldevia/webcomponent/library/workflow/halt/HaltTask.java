package com.seldevia.webcomponent.library.workflow.halt;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

/**
 * 
 * Halts workflow task
 *
 */
public class HaltTask extends Component
{
    /**
     * workitem id
     */
    protected String m_workitemId = null; 
    
    /**
     * task name
     */
    protected String m_taskName = null;
    
    /**
     * Initializes the task using the following arguments:
     * workitemId - workflow workitem id that should be worked on
     * objectName - name of the task
     *
     * @param args standard component argument list.
     */
    public void onInit(ArgumentList args)
    {
        // The base class runs first so the argument list and component state are set up before the
        // fields are read.
        super.onInit(args);
        
        // Either value may be null when the caller omits the argument; nothing here checks for
        // that.
        m_workitemId = args.get("workitemId");
        m_taskName = args.get("objectName");
    }

    /**
     * Given the caller-specified arguments and parameters, tries to issue
     * the halt task.
     */
    public boolean onCommitChanges()
    {
        if(getIsValid()) 
        {                           
            try
            {
                // A failed halt is reported as a non-fatal error and the method still returns
                // true, so the dialog closes either way.
                WorkflowService.haltTask(m_workitemId);
                MessageService.addMessage(this, "MSG_HALT_SUCCESS",  new Object[] {m_taskName});
            }
            catch (WrapperRuntimeException e)
            {
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_HALT_FAILURE",  new Object[] {m_taskName}, e);
            }
            
            // True means the commit was handled, whether or not the halt itself succeeded.
            return true;
        }
        else
            return false;
    }
}
