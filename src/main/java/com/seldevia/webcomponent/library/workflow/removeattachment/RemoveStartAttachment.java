/*
 * Removes the documents of one package from a workflow that is being started. It looks up the
 * StartWorkflowState kept in session state under the object id, finds the attachment whose package
 * name matches, and clears that attachment's documents. It throws a runtime exception when either
 * lookup fails.
 */
package com.seldevia.webcomponent.library.workflow.removeattachment;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.util.List;

public class RemoveStartAttachment extends RemoveAttachment
{
   public RemoveStartAttachment()
   {
      super();
   }

   protected boolean removeAttachment()
   {
      StartWorkflowState stInfo = (StartWorkflowState)SessionState.getAttribute(m_objectId);
      if(stInfo == null)
         throw new WrapperRuntimeException("Could not retrive StartWorkflowState object for process id: '" + m_objectId + "'");
      List attachments = stInfo.getAttachments();
      StartWorkflowState.AttachmentState state = null;
      int nAttachments = attachments.size();
      // Linear search: state is reset to null at the end of each pass that does not match, so
      // after the loop it is non-null only if a match broke out early.
      for(int i = 0; i < nAttachments; i++)
      {
         state = (StartWorkflowState.AttachmentState)attachments.get(i);
         if(state.getPackageName().equals(m_strPackageName))
            break;
         state = null;
      }
      if(state != null)
      {
         state.removeDocuments();
         return true;
      }
      else
         throw new WrapperRuntimeException("Could not retrive AttachmentState object for package name: '" + m_strPackageName + "'");
   }
}
