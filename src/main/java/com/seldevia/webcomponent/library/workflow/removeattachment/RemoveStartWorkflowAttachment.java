/*
 * Removes a single workflow attachment, named by the docId argument, from the StartWorkflowState
 * held in session state under the object id. A failure reported by the state object is rethrown as
 * a runtime exception that names the attachment.
 */
package com.seldevia.webcomponent.library.workflow.removeattachment;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

public class RemoveStartWorkflowAttachment extends RemoveAttachment
{
   /**
    * Id of the attachment document. It is read in onInit after the base class fields and turned
    * into a DfId only when the removal runs.
    */
   protected String m_docId;

   public RemoveStartWorkflowAttachment()
   {
      super();
   }

   public void onInit(ArgumentList args)
   {
      super.onInit(args);

      m_docId = args.get("docId");
   }

   protected boolean removeAttachment()
   {

      StartWorkflowState stInfo = (StartWorkflowState)SessionState.getAttribute(m_objectId);
      if(stInfo == null)
         throw new WrapperRuntimeException("Could not retrive StartWorkflowState object for process id: '" + m_objectId + "'");
      try
      {
         stInfo.removeWorkflowAttachment(new DfId(m_docId));
         return true;
      }
      catch(DfException dfe)
      {
         throw new WrapperRuntimeException("Could not remove attachment object for attachment name: '" + m_strAttachmentName + "'");
      }
   }
}
