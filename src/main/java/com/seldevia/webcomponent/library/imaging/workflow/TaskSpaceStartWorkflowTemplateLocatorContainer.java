/*
 * Start-workflow template locator that fixes the start-workflow component id and reads two
 * "true"/"false" options from the encoded componentArgs. It then launches the chosen template
 * either as a single process or as a multi-instance process.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowTemplateLocatorContainer;

public class TaskSpaceStartWorkflowTemplateLocatorContainer extends StartWorkflowTemplateLocatorContainer{
	
    /** 
     * string that indicates if the attachements should be added as links.
     */
    private String m_asAttachment;
    
    /** 
     * string that indicates if the multi-instance launch is requested. */
    private String m_uniqProcess;
    
	public TaskSpaceStartWorkflowTemplateLocatorContainer() {
		super();
	}

    public void onInit(ArgumentList args)
    {
        // Added before super.onInit so the arguments handed to the parent already carry the
        // start-workflow component id.
        args.add("startworkflowId", "ts_startworkflow");
                
        super.onInit(args);
        
        // Configurable values are passed in as part of componentArg
        String componentArgs = args.get("componentArgs");
        if(componentArgs != null) {
            // componentArgs is itself an encoded argument list; only asattachment and uniqprocess
            // are read from it.
            ArgumentList componentArgList = ArgumentList.decode(componentArgs);
            
            m_asAttachment = componentArgList.get("asattachment");
            m_uniqProcess = componentArgList.get("uniqprocess");
        }
        
        //  default values if not specified in config
        if(m_asAttachment == null) m_asAttachment = "false";
        // Either option left unset, or no componentArgs at all, falls back to "false", so onOk can
        // compare m_asAttachment without a null check.
        if(m_uniqProcess == null) m_uniqProcess = "false";
        
    } 
    public void onOk(Control ctl, ArgumentList args)
    {
        // Nothing is launched unless both commit checks pass. A single-instance launch is chosen
        // when asattachment is exactly "true" or uniqprocess does not parse as true
        // (Boolean.valueOf ignores case); for example asattachment "false" with uniqprocess "TRUE"
        // takes the multi-instance branch.
        if(canCommitChanges() && onCommitChanges())
        	if (m_asAttachment.equals("true")|| m_uniqProcess == null || !Boolean.valueOf(m_uniqProcess).booleanValue()){
        		StartWorkflowUtil.launchProcess(m_strAttachmentIds, m_strTemplateId, m_strStartWorkflowComponentId,m_asAttachment,m_uniqProcess, getContext(), this);        		
        	}else{
        		StartWorkflowUtil.launchMultiInstProcess(m_strAttachmentIds, m_strTemplateId, m_strStartWorkflowComponentId,m_asAttachment,m_uniqProcess, getContext(), this);
        	}
    }

}
