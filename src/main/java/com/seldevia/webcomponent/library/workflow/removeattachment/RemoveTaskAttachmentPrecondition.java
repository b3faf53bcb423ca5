/*
 * Decides whether the remove-attachment action is enabled. When an isPackageManufactured flag is
 * supplied and the router id is a workflow id, that flag alone gives the answer. Otherwise, if the
 * top form holds a task state, the answer comes from that task: true only for a workflow task that
 * is not a distribution-list task and whose named attachment has status 2 and at least one
 * document. In all other cases WorkflowUtil.isRemoveAttachmentAllowed decides.
 */
package com.seldevia.webcomponent.library.workflow.removeattachment;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;

public class RemoveTaskAttachmentPrecondition implements IActionPrecondition
{
   /**
    * Arguments the action framework must supply; getRequiredParams returns a clone so callers
    * cannot change this array.
    */
   private static final String[] s_requiredParams =
   {
      "objectId", "packageName"
   };
   
   public boolean queryExecute(String actionName, IConfigElement configElement, ArgumentList extraArgs, Context context, Component component)
   {
      boolean result = false;
      String objectId = extraArgs.get("objectId");
      String packageName = extraArgs.get("packageName");
      String routerId = extraArgs.get("routerId");
      String isPackageManufactured = extraArgs.get("isPackageManufactured");
      IDfSession session = null;
      try
      {
         if((isPackageManufactured != null) && (isPackageManufactured.length() > 0) && WorkflowService.isWorkflowId(routerId))
         {
            // Boolean.valueOf gives true only for "true", ignoring case, so any other non-empty
            // text disables the action.
            result = Boolean.valueOf(isPackageManufactured).booleanValue();
         } else
         {
            Form form = component.getTopForm();
            if((form instanceof ITaskStateContainer))
            {
               ITaskStateContainer ctn = (ITaskStateContainer)form;
               ITask task = ctn.getTaskState();
               if(task != null)
               {
                  // type 4: workflow task
                  if(task.getType() == 4)
                  {
                     IWorkflowTask wfTask = (IWorkflowTask)task;
                     if(!wfTask.isDistributionListTask())
                     {
                        IWorkflowTaskAttachment attachment = wfTask.getAttachment(packageName);
                        // The task may have no attachment for this package, in which case result
                        // stays false.
                        if(attachment != null && attachment.getStatus() == 2 && attachment.getDocumentCount() > 0)
                           result = true;
                     }
                  }
                  // Returning here skips the WorkflowUtil fallback, so a task found in the form
                  // decides the outcome even when it is not a workflow task.
                  return result;
               }
            }
            result = WorkflowUtil.isRemoveAttachmentAllowed(session, objectId, packageName, isPackageManufactured);
         }

      }
      catch(DfException dfe)
      {
         throw new WrapperRuntimeException(dfe);
      }
      return result;
   }

   public String[] getRequiredParams()
   {
      return (String[])s_requiredParams.clone();
   }
}
