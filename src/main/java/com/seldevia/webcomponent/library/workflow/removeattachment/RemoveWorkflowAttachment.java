/*
 * Removes one workflow attachment, named by the wf_attachment_id argument, from an existing
 * workflow task loaded through getTaskObject. Tasks that are not workflow tasks are rejected, and
 * checked exceptions are rethrown as runtime exceptions.
 */
package com.seldevia.webcomponent.library.workflow.removeattachment;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;

public class RemoveWorkflowAttachment extends RemoveAttachment
{
   protected String m_wfAttachmentId;

   public RemoveWorkflowAttachment()
   {
      super();
   }

   public void onInit(ArgumentList args)
   {
      super.onInit(args);

      // Read after the base class fields; removeAttachment turns it into a DfId.
      m_wfAttachmentId = args.get("wf_attachment_id");
   }

   protected boolean removeAttachment()
   {
      try {
         ITask task = getTaskObject();
         // type 4: workflow task
         if(task.getType() != 4)
         {
            throw new WrapperRuntimeException("Task with id " + m_objectId + " is not a workflow task.");
         }
         
         IWorkflowTask wfTask = (IWorkflowTask)task;
         // The removal is done on the task itself, not on a package attachment as in
         // RemoveTaskAttachment.
         wfTask.removeWorkflowAttachment(new DfId(m_wfAttachmentId));

         return true;

      } catch (DfException e) {
         throw new WrapperRuntimeException(e);
      }
   }

}
