package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessorMember extends Component
{
  private String m_userName = null;
  private ProcessorProfileModel m_model = null;

  public static final String DATA_FIELD_WQ_NAME = "queue_name";
  public static final String DATA_FIELD_MEMBER_NLS = "member_nls";
  public static final String DATA_FIELD_MEMBER = "member";
  public static final String DATA_FIELD_DIRECT_MEMBER = "direct_member";

  protected final String[] m_colNames = {DATA_FIELD_WQ_NAME,
                                         DATA_FIELD_MEMBER_NLS,
                                         DATA_FIELD_MEMBER,
                                         DATA_FIELD_DIRECT_MEMBER};
  protected final int TOTAL_COL_COUNT = 4;

  protected final int COL_WQ_NAME = 0;
  protected final int COL_MEMBER_NLS = 1;
  protected final int COL_MEMBER = 2;
  protected final int COL_DIRECT_MEMBER = 3;

  public static final String PARAM_OBJECT_NAME = "objectname";
  public static final String PARAM_OBJECT_ID = "objectId";

  public static final String ACTION_CHANGE_WORKQUEUE_MEMBER = "changeprocessorworkqueuemember";
  public static final String ACTION_REMOVE_MEMBER = "removeworkqueuedirectmember";

  public static final String CONTROL_GRID = "__CONTROL_GRID";
  public static final String MEMBER_CHECKBOX = "__MEMBER_CHECKBOX";
  public static final String WQ_CHECKBOX = "__WQ_CHECKBOX";
  public static final String REMOVE_LINK = "__REMOVE_LINK";

  public void onInit(ArgumentList arglist)
  {
    super.onInit(arglist);

    // Resolve arguments
    m_userName = arglist.get(PARAM_OBJECT_NAME);

    // Find the model for this container
    m_model = (ProcessorProfileModel)SessionState.getAttribute(ProcessorProfileContainer.PARAM_PROCESSOR_PROFILE_MODEL);

    try
    {
      // Create model if none was found in the session
      if (m_model == null)
      {
        // Create a model; inside the profile container it is shared there, so its commit saves the edits
        m_model = new ProcessorProfileModel(this, m_userName);
        if (getContainer() instanceof ProcessorProfileContainer)
          SessionState.setAttribute(ProcessorProfileContainer.PARAM_PROCESSOR_PROFILE_MODEL, m_model);
      }
      
      updateDataGrid();
    }
    catch (DfException de)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_SHOWING_USERPROFILE_ATTRIBUTES", de);
    }
  }

  /**
   * Update the contents of the controls in this component.
   */
  protected void updateControls()
  {
    try
    {
      updateDataGrid();
    }
    catch (DfException de)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_USERPROFILE_ATTRIBUTES", de);
    }
  }

  /**
   * Update all the values for this
   * users work queues membership information.
   * @throws DfException
   */
  protected void updateDataGrid() throws DfException
  {
    Datagrid grid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);

    // Create a temporary result set
    TableResultSet resultSet = new TableResultSet(m_colNames);

    // Go through the work queues, and put values in result set
    List userWQM = m_model.getWQMembers();
    int userWQMCount = userWQM.size();

    for (int idx = 0; idx < userWQMCount; idx++)
    {
      String wqName = (String)userWQM.get(idx);

      boolean isWQMember = m_model.isWQMember(wqName);
      boolean isWQDirectMember = m_model.isWQDirectMember(wqName);

      String memberStr = null;

      // Direct membership is tested first because a direct member is also reported as a member;
      // checking isWQMember first would label every direct member indirect.
      if (isWQDirectMember == true)
      {
        memberStr = getString("MSG_IS_DIRECT_MEMBER");
      }
      //if the work queue is a member but not a direct member
      else if (isWQMember)
      {
        memberStr = getString("MSG_IS_INDIRECT_MEMBER");    
      }
      //else if the work queue is not a member at all
      else
      {
        memberStr = getString("MSG_IS_NOT_MEMBER");    
      }

      // Each row must have TOTAL_COL_COUNT cells in the order of m_colNames, since the COL_
      // indexes address the same positions.
      String[] rowData = new String[TOTAL_COL_COUNT];
      rowData[COL_WQ_NAME] = wqName;
      rowData[COL_MEMBER_NLS] = memberStr;
      
      // These hidden columns hold the flags as "true" or "false" text, which onChangeMember reads
      // back as the old direct membership.
      rowData[COL_MEMBER] = String.valueOf(isWQMember);
      rowData[COL_DIRECT_MEMBER] = String.valueOf(isWQDirectMember);
      
      resultSet.add(rowData);
    }

    // Update the data source backing the datagrid
    grid.getDataProvider().clearResults();
    grid.getDataProvider().setDfSession(getDfSession());
    grid.getDataProvider().setResultSet(resultSet, null);
  }

  /**
   * Toggle the user's direct membership of the specified work queue.
   * @param arglist a map with the work queue name and its current direct membership.
   */
  private void onChangeMember(ArgumentList arglist)
  {
    // Get the name and old value of the workQueue that has been changed
    String wqName = arglist.get("name");
    // The grid passes the current direct flag as the text "true" or "false"; any other value, or
    // none, counts as false, so the toggle makes the user a direct member.
    boolean oldIsDirectMember = Boolean.valueOf(arglist.get(DATA_FIELD_DIRECT_MEMBER)).booleanValue();
    boolean newIsDirectMember = !oldIsDirectMember;

    // Add or remove the work queue
    m_model.changeMember(wqName, newIsDirectMember);
    
    //Make sure the skills required by this workqueue are added
    addMissingSkills();

    // Update controls
    updateControls();
  }

  /**
   * Only the two work queue actions are handled here; any other action goes to the base component.
   */
  public void onaction(ActionControl control, ArgumentList arglist)
  {
    boolean actionHandled = false;

    // If a custom action, call the corresponding function
    String action = arglist.get("action");
    if (ACTION_CHANGE_WORKQUEUE_MEMBER.equals(action))
    {
      actionHandled = true;
      onChangeMember(arglist);
    }
    else if (ACTION_REMOVE_MEMBER.equals(action))
    {
      actionHandled = true;
      onRemoveMember(arglist);
    }

    if (!actionHandled)
    {
      super.onaction(control, arglist);
    }
  }

  /**
   * Handles a single queue per call; the message still lists the user and queue so it reads like a
   * multi-row list.
   */
  private void onRemoveMember(ArgumentList arglist)
  {
    boolean changeValues = false;
    boolean hasIndirectMembers = false;
    StringBuffer indirectMembers = new StringBuffer();

    // check if the passed member is just an indirect member
    String directMemberValue = arglist.get("name");
    // A queue the user is not a direct member of cannot be removed here; the user is told through
    // the error message built below instead of the model changing.
    boolean isIndirectMember = (m_model.isWQDirectMember(directMemberValue) == false);

    if (isIndirectMember)
    {
      hasIndirectMembers = true;
      indirectMembers.append(m_userName);
      indirectMembers.append(" - ");
      indirectMembers.append(directMemberValue);
      indirectMembers.append("\n");
    }
    //direct member, so remove the work queue
    else 
    {
      m_model.removeWorkQueue(directMemberValue);
      changeValues = true;
    }
    
    if (changeValues)
    {
      // Update controls
      updateControls();      
    }

    if (hasIndirectMembers)
    {
      Object[] args = {indirectMembers.toString()};
      WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_REMOVE_WORKQUEUES_NOT_DIRECT_MEMBER", args, null);
    }
  }

  /**
   * Multiselect lets several work queues be returned together to onReturnFromWorkQueueSelection.
   */
  public void onAddMember(Control control, ArgumentList arglist)
  {
    ArgumentList nestedArgs = new ArgumentList();
    nestedArgs.add("multiselect", "true");
    setComponentNested("workqueuelocatorcontainer", nestedArgs, getContext(),
                       new FormActionReturnListener(this, "onReturnFromWorkQueueSelection"));
  }

  public void onReturnFromWorkQueueSelection(Form form, Map results)
  {
    // A null result means the locator was closed without a selection, so nothing changes.
    if (results == null)
    {
      return;
    }

    LocatorItemResultSet resultSet = (LocatorItemResultSet)results.get("_locator_sel");
    if (resultSet != null && resultSet.first())
    {
      boolean changeValues = false;

      do
      {
        // Only ids whose text starts with "12" are treated as work queue groups; all other
        // selected items are skipped without notice.
        String objectId = resultSet.getObject("r_object_id").toString();

        // for now, filter out all the non-groups
        if (objectId.startsWith("12"))
        {
          // add work queue to the model
          String wqName = resultSet.getObject("group_name").toString();
          // addWorkQueue is called first so every selected queue is added even after an earlier
          // add already set changeValues to true.
          changeValues = m_model.addWorkQueue(wqName) || changeValues;
        } //skip if this is a user or role
      }
      while (resultSet.next());
      
      //Make sure the skills required by this workqueue are added
      addMissingSkills();
      
      if (changeValues)
      {
        // Update controls
        updateControls();
      }
    }
  }


  /**
   * Every skill a member queue needs but the profile lacks is added with empty value lists, and
   * the user is told which ones were added.
   */
  private void addMissingSkills() 
  {
    try
    {
      //validate the Skill set and check if it has any skills that are needed to support the workqueues
      List missingSkillIds = m_model.validateRequiredSkillSet(true);

      // A null or empty list means no skill is missing, so no message is shown and no refresh
      // happens.
      if (missingSkillIds != null && missingSkillIds.size() > 0)
      {
        WorkQueueSkillInfoStore store = m_model.getSkillInfoStore();

        //get info for missing skills:
        int missingCount = missingSkillIds.size();
        List missingSkillNames = new ArrayList(missingCount);
        
        for (int index = 0; index < missingCount; index++)
        {
          IDfId currentId = (IDfId)missingSkillIds.get(index);
          String skillName = store.getWQSkillNameById(currentId);

          // Add the skill to the model
          m_model.addOrEditSkill(currentId.getId(), skillName,  
                                 store.getWQSkillDataTypeById(currentId), new ArrayList(), new ArrayList());
          
          missingSkillNames.add(skillName);
        }

        //format list for message
        String missingSkillString = QueueManagementUtil.buildCommaSeparatedList(missingSkillNames);

        Object[] args = {missingSkillString};
        WebComponentErrorService.getService().setNonFatalError(this, "MSG_EDIT_MISSING_REQUIRED_SKILL", args, null);

        // Sync screen
        getTopForm().setRefreshDataRequired(true, true);
      }
    }
    catch (DfException de)
    {
      ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_UPDATING_USERPROFILE_ATTRIBUTES", de);
    }
  }
}
