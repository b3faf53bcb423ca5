/*
 * Lets the user pick a new supervisor for one workflow from a locator, then applies the choice.
 * onInit records the workflow id from the objectId argument. onCommitChanges reads the first
 * selected row, takes a group or user name from it, and passes that name with the id to
 * WorkflowService, then adds a success message naming the workflow. getWorkflowName loads the
 * workflow and its process through the session, so both that message and the MSG_TITLE string can
 * show the workflow's name.
 */
package com.seldevia.webcomponent.library.workflow.changesupervisor;

import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.component.Container;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class ChangeSupervisor extends LocatorContainer
{
  private String m_strWorkflowId = null;

  public void onInit(ArgumentList argumentlist)
  {
    m_strWorkflowId = argumentlist.get("objectId");
    super.onInit(argumentlist);
  }

  public boolean onCommitChanges()
  {
    // Returns false without changing anything when the locator's own commit fails.
    if(!super.onCommitChanges())
      return false;
    // The locator leaves its selection on the top form under this key; only the first row is read,
    // and no selection returns false.
    LocatorItemResultSet locatoritemresultset = (LocatorItemResultSet)getTopForm().getReturnValue("_locator_sel");
    try
    {
      if(locatoritemresultset == null || !locatoritemresultset.first())
        return false;
      String supervisorName = null;
      Object objectId = locatoritemresultset.getObject("r_object_id").toString();
      // Object ids with type tag 12 belong to groups, all others to users
      if(((String) (objectId)).startsWith("12"))
        supervisorName = locatoritemresultset.getObject("group_name").toString();
      else
        supervisorName = locatoritemresultset.getObject("user_name").toString();
      // An empty name stops before the workflow is changed, so the success message follows only a
      // real change.
      if(supervisorName == null || supervisorName.length() <= 0)
        return false;
      WorkflowService.changeWorkflowSupervisor(m_strWorkflowId, supervisorName);
      String workflowName = getWorkflowName();
      MessageService.addMessage(this, "MSG_CHANGE_SUPERVISOR_SUCCESS", new Object[] {
          workflowName
      });
      return true;
    }
    catch(DfException dfexception)
    {
      // A DfException is shown as a non-fatal error, and the method falls through to return false.
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHANGE_SUPERVISOR_FAIL", dfexception);
    }
    return false;
  }

  public String getString(String nlsId)
  {
    String text = null;
    // Only MSG_TITLE is extended: a base title T and workflow name W give "T W"; every other id
    // passes through unchanged.
    if(nlsId.equals("MSG_TITLE"))
    {
      String title = super.getString(nlsId);
      title = title + " ";
      title = title + getWorkflowName();
      text = title;
    } else
    {
      text = super.getString(nlsId);
    }
    return text;
  }

  protected String getWorkflowName()
  {
    // Before initialization the id field may be unset, so it is read from the contained
    // component's arguments, falling back to the top form's init args.
    if(!isInitialized())
    {
      String workflowId = null;
      Form form = getTopForm();
      if(form instanceof Container)
      {
        ArgumentList argumentlist = ((Container)form).getContainedComponentArgs();
        if(argumentlist != null)
          workflowId = argumentlist.get("objectId");
      }
      if(workflowId == null)
        workflowId = form.getInitArgs().get("objectId");
      m_strWorkflowId = workflowId;
    }
    // With no id no lookup is tried and null is returned.
    if(m_strWorkflowId == null || m_strWorkflowId.length() == 0)
      return null;
    Object obj = null;
    IDfSession idfsession = getDfSession();
    try
    {
      IDfWorkflow idfworkflow = (IDfWorkflow)idfsession.getObject(new DfId(m_strWorkflowId));
      IDfProcess idfprocess = (IDfProcess)idfsession.getObject(idfworkflow.getProcessId());
      String specialApp = idfprocess.getSpecialApp();
      String workflowName;
      // When the process's special app starts with "distribution", the localized quickflow title
      // is shown instead of the workflow's object name.
      if(specialApp != null && specialApp.startsWith("distribution"))
        workflowName = getTopForm().getString("MSG_QUICKFLOW_TITLE");
      else
        workflowName = idfworkflow.getObjectName();
      return workflowName;
    }
    catch(DfException dfexception)
    {
      // Lookup failures leave as unchecked exceptions, unlike onCommitChanges, which reports them
      // on the page.
      throw new WrapperRuntimeException(dfexception);
    }
  }
}
