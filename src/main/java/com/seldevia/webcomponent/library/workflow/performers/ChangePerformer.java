/*
 * Lets a user replace the performers of one activity in a running workflow. onInit stores the
 * workflow id and activity name; onInvokeLocator loads the workflow, its process and the activity
 * definition, and uses the activity's performer type to choose what happens next. For some types
 * it reports that the change is not allowed and closes; for others it opens a nested locator. The
 * locator returns to onReturnFromPerformer, which turns the selected rows into names, hands them
 * to WorkflowService.changePerformer and closes through the enclosing ChangePerformerContainer.
 */
package com.seldevia.webcomponent.library.workflow.performers;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

import java.util.Map;

public class ChangePerformer extends Component
{
  /**
   * Taken from the "workflowId" argument; it is used to load the workflow, is passed to
   * changePerformer and is exposed to subclasses through getWorkflowId.
   */
  private String m_strWorkflowId = null;
  /**
   * Taken from the "objectName" argument; it is looked up in the process's r_act_name values,
   * shown in both messages and appended to the title string.
   */
  private String m_actName = null;

  /**
   * onInit method
   *
   * @param args ArgumentList
   */
  @Override
  public void onInit(ArgumentList args)
  {
    // Both fields are filled before super.onInit runs, so getString already has the activity name
    // if base initialisation asks for the title.
    m_strWorkflowId = args.get("workflowId");
    m_actName = args.get("objectName");

    super.onInit(args);
  }

  /***************************************************************************
   * Callbacks
   **************************************************************************/
  public void onInvokeLocator(Control component, ArgumentList args)
  {
    IDfSession session = getDfSession();
    int performerType;
    try
    {
      // Lookup chain: workflow id to process id, then the position of the activity name in
      // r_act_name, then the activity definition id at that same position; for example, a name
      // found at index 2 reads getActivityDefId(2).
      IDfWorkflow workflow = (IDfWorkflow) session
          .getObject(new DfId(m_strWorkflowId));
      IDfProcess process = (IDfProcess) session
          .getObject(workflow.getProcessId());
      int act_count = process.findString("r_act_name", m_actName);
      IDfActivity activity = (IDfActivity) session.getObject(process
          .getActivityDefId(act_count));
      performerType = activity.getPerformerType();
    }
    catch (DfException ex)
    {
      // Throwing here keeps performerType definitely assigned when the switch is reached, and
      // keeps the callback free of a checked exception.
      throw new WrapperRuntimeException(ex);
    }

    // A type outside 0 to 10 hits the default branch: no message and no locator, so the component
    // stays open.
    switch (performerType)
    {
      case 0:
      case 1:
      case 2:
        // changing the performer is not supported for these performer types
        MessageService.addMessage(this,
            "MSG_CHANGE_PERFORMER_NOT_ALLOWED", new Object[] {
                m_actName, String.valueOf(performerType)});
        // No locator is opened for these types, so control goes straight back to the container.
        setContainerReturn();
        break;

      case 3:
        // a user recipient needs to be selected for this performer type
        invokeRecipientLocator(
            "wfuseronlylocatorcontainer", args);
        break;

      case 4:
      case 5:
      case 6:
      case 7:
        // a group recipient needs to be selected for these performer types
        invokeGroupOnlyLocator(
            "wfgrouponlylocatorcontainer", args);
        break;

      case 8:
      case 9:
      {
        // user or group members need to be selected for this
        // performer type
        ArgumentList arguments = new ArgumentList();

        // A null args is tolerated here; otherwise the caller's entries are added to a new list,
        // so the keys below go into that list rather than into args.
        if (args != null)
        {
          arguments.add(args);
        }
        arguments.add("groupName", "dm_world");
        arguments.add("multiselect", "true");
        // Types 8 and 9 share everything except this extra "arrangeselect" flag.
        if (performerType == 9)
        {
          arguments.add("arrangeselect", "true");
        }

        setComponentNested(
            "wfuserorgroupfromgrouplocatorcontainer", arguments
            , getContext(), new FormActionReturnListener(this,
                "onReturnFromPerformer"));
        break;
      }

      case 10:
        // a work queue needs to be selected for this performer type
        setComponentNested(
            "workqueuelocatorcontainer", args
            , getContext(), new FormActionReturnListener(this,
                "onReturnFromPerformer"));
        break;

      default:
        break;
    }
  }

  /**
   * onReturnFromPerformer method
   *
   * @param control Form
   * @param args    Map
   */
  public void onReturnFromPerformer(Form control, Map args)
  {
    IDfList performers = new DfList();

    // The locator's selection arrives under "_locator_sel"; if it is missing or has no rows,
    // nothing is changed, but the component still returns to its container.
    LocatorItemResultSet resultSet = (LocatorItemResultSet) args
        .get("_locator_sel");
    if (resultSet != null && resultSet.first())
    {
      try
      {
        do
        {
          // The id prefix decides which column supplies the name: "12" reads group_name, any other
          // id reads user_name. Names are appended in row order.
          if (resultSet.getObject("r_object_id").toString()
              .startsWith("12"))
          {
            performers.appendString(resultSet
                .getObject("group_name").toString());
          }
          else
          {
            performers.appendString(resultSet
                .getObject("user_name").toString());
          }
        }
        while (resultSet.next());
      }
      catch (DfException dfex)
      {
        throw new WrapperRuntimeException(dfex);
      }
    }

    // changePerformer and the success message happen only when at least one name was collected.
    if (performers.getCount() > 0)
    {
      WorkflowService.changePerformer(m_strWorkflowId, m_actName,
          performers);
      MessageService.addMessage(this,
          "MSG_CHANGE_PERFORMER_SUCCESS", new Object[] {m_actName});
    }

    // Return to the parent container
    setContainerReturn();
  }

  /***************************************************************************
   * Helper functions
   **************************************************************************/
  protected void invokeGroupOnlyLocator(
      String locatorName, ArgumentList args)
  {
    // Protected hook so subclasses can swap the locator or add arguments; ChangeRoomPerformer
    // overrides it for room workflows.
    setComponentNested(locatorName, args, getContext(),
        new FormActionReturnListener(this, "onReturnFromPerformer"));
  }

  protected void invokeRecipientLocator(
      String locatorName, ArgumentList args)
  {
    setComponentNested(locatorName, args, getContext(),
            new FormActionReturnListener(this, "onReturnFromPerformer"));
  }

  protected void setContainerReturn()
  {
    // The enclosing container must be a ChangePerformerContainer, or the cast fails. onComplete
    // then closes it.
    ChangePerformerContainer container = (ChangePerformerContainer) getContainer();
    container.onComplete(this, new ArgumentList());
  }

  /**
   * getString
   *
   * @param name String
   * @return String
   */
  @Override
  public String getString(String name)
  {
    String value = null;
    // Only the title is extended. For example, a base title "Change Performer" with activity
    // "Review" gives "Change Performer Review", and a null activity name appends "null".
    if (name.equals("MSG_TITLE"))
    {
      value = super.getString(name) + " " + m_actName;
    }
    else
    {
      value = super.getString(name);
    }
    return value;
  }

  protected String getWorkflowId()
  {
    return m_strWorkflowId;
  }
}
