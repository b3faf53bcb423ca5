/*
 * Resolves the workflow behind an object id and uses it as the component's MSG_OBJECT title. The
 * title is the workflow name, or the quickflow title when the process's special app starts with
 * "distribution". The id is resolved in onInit, or on demand from the top form's arguments when
 * getString runs before initialization. Repository errors are rethrown wrapped in
 * WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

public abstract class WorkflowActionComponent extends Component
{
   /**
    * Workflow object id; stays null until onInit or an early MSG_OBJECT lookup resolves it.
    */
   protected String m_strWorkflowId = null;
   
   /**
   * Init's the component's arguments.
   */
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      try
      {
         // objectId may be a workflow, work item or queue item id; getWorkflowId maps each kind to
         // its workflow.
         m_strWorkflowId = getWorkflowId(args.get("objectId"));
      }
      catch(DfException e)
      {
         throw new WrapperRuntimeException(e);
      }   
   }
   public String getString(String strId)
   {
      String strRet = null;
      try
      {
         if(strId.equals("MSG_OBJECT"))
         {
            // Before init the id is not set yet, so it is read from the container's contained
            // component args first and then from the top form's init args.
            if(!isInitialized())
            {
               String strObjectId = null;
               Form form = getTopForm();
               if(form instanceof Container)
               {
                  ArgumentList args = ((Container)form).getContainedComponentArgs();
                  if(args != null)
                  {
                     strObjectId = args.get("objectId");
                  }
               }
               if(strObjectId == null)
               {
                  strObjectId = form.getInitArgs().get("objectId");
               }
               if(strObjectId != null && strObjectId.length() > 0)
               {
                  m_strWorkflowId = getWorkflowId(strObjectId);
               }   
            }
            if(m_strWorkflowId != null && m_strWorkflowId.length() > 0)
            {
               IDfSession session = getDfSession();
               IDfWorkflow workflow = (IDfWorkflow)session.getObject(new DfId(m_strWorkflowId));
               IDfId processId = workflow.getProcessId();
               IDfProcess process = (IDfProcess)session.getObject(processId);
               //determine if it's a quickflow
               String strOpType = process.getSpecialApp();
               // For example, a special app of "distribution" or "distribution_x" selects the
               // quickflow title instead of the workflow name.
               if(strOpType != null && strOpType.startsWith("distribution"))
               {
                  strRet = getTopForm().getString("MSG_QUICKFLOW_TITLE");
               }
               else
               {
                  strRet = workflow.getObjectName();
               }
            }
         }
         // Ids other than MSG_OBJECT, and an empty or missing title, fall back to the base string
         // lookup.
         if(strRet == null || strRet.length() == 0)
         {
            strRet = super.getString(strId);
         }
      }
      catch(DfException e)
      {
         throw new WrapperRuntimeException(e);
      }
      return strRet;
   }
   
   private String getWorkflowId(String objectId) throws DfException
   {
      String workflowId = null;
      if(WorkflowService.isWorkflowId(objectId))
      {
         workflowId = objectId;
      }
      else if(WorkflowService.isWorkitemId(objectId))
      {
         IDfWorkitem item = (IDfWorkitem)getDfSession().getObject(new DfId(objectId));
         workflowId = item.getWorkflowId().toString();
      }
      else
      {
         // An id that is neither a workflow nor a work item is treated as a queue item, and its
         // router id is taken as the workflow id.
         IDfQueueItem queueItem = (IDfQueueItem)getDfSession().getObject(new DfId(objectId));
         workflowId = queueItem.getRouterId().toString();
      }
      return workflowId;
   }      
}
