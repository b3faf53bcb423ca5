/*
 * Removes attachment documents from an existing workflow task. It loads the task through
 * getTaskObject, rejects tasks that are not workflow tasks, and fetches the attachment for the
 * package. An attachment with status 4 has its documents removed directly; any other status goes
 * through handleRemoveOptional, which subclasses can override.
 */
package com.seldevia.webcomponent.library.workflow.removeattachment;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

public class RemoveTaskAttachment extends RemoveAttachment
{
   public RemoveTaskAttachment()
   {
      super();
   }

   protected boolean removeAttachment()
   {
      try
      {
         ITask task = getTaskObject();
         // type 4: workflow task
         if(task.getType() != 4)
            throw new WrapperRuntimeException("Task with id " + m_objectId + " is not a workflow task.");

         IWorkflowTask wfTask = (IWorkflowTask)task;
         IWorkflowTaskAttachment attachment = wfTask.getAttachment(m_strPackageName);
         if (attachment.getStatus() != 4)
         {
            handleRemoveOptional(attachment);
         } 
         else
         {
            attachment.removeDocuments();
         }

         return true;

      }catch(DfException dfe)
      {
         // Checked DfExceptions are wrapped, so this method either returns true or throws.
         throw new WrapperRuntimeException(dfe);
      }
   }

   protected void handleRemoveOptional(IWorkflowTaskAttachment attachment) throws DfException
   {
      WorkflowUtil.handleRemoveOptional(attachment);
   }
}
