/*
 * After the standard return, sets the get-next-task flag when the context is a work queue
 * processor.
 */
package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.webcomponent.library.workflow.taskmgrcontainer.TaskMgrContainer;
import com.seldevia.webcomponent.xforms.inbox.XFormsTaskListUtil;

public class TSTaskMgrContainer extends TaskMgrContainer
{
  public void setComponentReturn()
  {
    super.setComponentReturn();
    // Both checks must pass; otherwise nothing beyond the superclass return happens.
    if(XFormsTaskListUtil.isWorkQueueProcessor(getContext()))
      if(canSetGetNextTaskClientEvent())
      {
         XFormsTaskListUtil.getNextTaskData().setGetNextTask(true);
      }
  }
  
  public TSTaskMgrContainer()
  {
  }
}
