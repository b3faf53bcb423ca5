/*
 * Start-workflow attachment step with an attachment mode driven by the asattachment argument. In
 * that mode the parent's package setup is skipped. Instead, each comma-separated id in
 * attachmentIds is added as a workflow attachment under a package named after the object's type.
 */
package com.seldevia.webcomponent.library.imaging.workflow.attachment;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.workflow.attachment.StartAttachment;

import java.util.StringTokenizer;

public class TaskSpaceStartAttachment extends StartAttachment{
	
    protected boolean m_asAttachment = false;
	
	  public void onInit(ArgumentList argumentlist)
	    {
	        String as_attachment = argumentlist.get("asattachment");
	        // Boolean.valueOf ignores case, so "TRUE" enables attachment mode; null or any other
	        // text leaves it off. The flag is set before super.onInit so any initPackages call
	        // made during the parent's initialisation already sees it.
	        m_asAttachment = as_attachment != null && Boolean.valueOf(as_attachment).booleanValue();
	    	super.onInit(argumentlist);
	    	
	        String objIdList = argumentlist.get("attachmentIds");
	        // In attachment mode the ids become workflow attachments here, while initPackages
	        // skips the parent's package setup.
	        if(m_asAttachment)
	        {
	            initAttachments(objIdList);
	        }
	    }
	    
	
	protected void initPackages(){
		if (!m_asAttachment)
			super.initPackages();
	}
	
	protected void initAttachments(String objIdList)
    {
        if(objIdList != null && objIdList.length() > 0)
        {
            // StringTokenizer skips empty tokens, so "a,,b" yields two ids.
            StringTokenizer tokenizer = new StringTokenizer(objIdList, ",");
            while(tokenizer.hasMoreTokens()) 
            {
                String objId = tokenizer.nextToken();
                DfId doc = new DfId(objId);
                try
                {
                    // The object's type name is used as the package name, so each attachment is
                    // filed under a package named after its type.
                    String packageName = getDfSession().getObject(doc).getType().getName();
                    getStartWorkflowState().addWorkflowAttachment(packageName, doc);
                }
                catch(DfException e)
                {
                    // A failure on one id records a non-fatal error and the loop continues with
                    // the next id.
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_INIT_ATTACHMENTS", e);
                }
            }
        }
    }
	

}
