/*
 * Collects what a workflow start needs: performers for activities chosen at start, and values for
 * default aliases. It reads and writes the StartWorkflowState held by the top form. The assign
 * callbacks record the pending activity or alias and open a locator chosen by performer type or
 * alias category. The return callbacks write the selection into that state, and the next onRender
 * rebuilds the grids and clears the pending name. canCommitChanges blocks commit until each
 * required alias has a value and each performer state has at least one performer.
 */
package com.seldevia.webcomponent.library.workflow.performers;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.startworkflow.IStartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StartPerformers extends Component
{
  /**
   * Read from the "objectId" argument; it is also the session attribute key removed in onExit.
   */
  private String m_processId;
  /**
   * The activity whose locator is open. It is set by onAssignDynamicPerformer, read by
   * onReturnFromPerformer and cleared in onRender after the performers grid is rebuilt.
   */
  private String m_activityName = null;
  /**
   * The alias whose locator is open. It is set by onAssignAliasPerformer, read by
   * onReturnFromAlias and cleared in onRender after both grids are rebuilt.
   */
  private String m_aliasName = null;
  /**
   * Maps an activity name to the list of object ids last selected for it; the list is sent back as
   * "selectedobjectids" the next time that activity's locator opens.
   */
  private Map m_actToUserIds = new HashMap();

  public static final String TASKS_GRID_CONTROL_NAME = "__TASKS_GRID_CONTROL_NAME";
  public static final String TASKS_PANEL_CONTROL_NAME = "__TASKS_PANEL_CONTROL_NAME";

  public static final String ALIASES_GRID_CONTROL_NAME = "__ALIASES_GRID_CONTROL_NAME";
  public static final String ALIASES_PANEL_CONTROL_NAME = "__ALIASES_PANEL_CONTROL_NAME";

  /***************************************************************************
   * Framework Implementation
   **************************************************************************/

  @Override
  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    m_processId = args.get("objectId");
    updateControls();
  }

  @Override
  public void onExit()
  {
    super.onExit();
    if (m_processId != null)
    {
      // Skipped when no objectId was supplied.
      SessionState.removeAttribute(m_processId);
    }
  }

  @Override
  public void onRefreshData()
  {
    super.onRefreshData();
    updateControls();
  }

  @Override
  public void onRender()
  {
    super.onRender();
    if (m_activityName != null)
    {
      // Each pending name triggers one rebuild and is then reset, so later renders skip the work
      // until another assignment.
      updatePerformersDatagrid();
      m_activityName = null;
    }
    if (m_aliasName != null)
    {
      updateAliasesDatagrid();
      // The performers grid is rebuilt too, because choosing an alias value can clear performers
      // of activities that use it.
      updatePerformersDatagrid();
      m_aliasName = null;
    }
  }

  /***************************************************************************
   * Callbacks
   **************************************************************************/

  public void onShowAllTasks(Control component, ArgumentList args)
  {
    updatePerformersDatagrid();
  }

  public void onAssignAliasPerformer(Control component, ArgumentList args)
  {
    // Set even if no alias state is found; in that case no locator opens, but the next render
    // still rebuilds the grids.
    m_aliasName = args.get("aliasName");
    int category = -1;

    StartWorkflowState.DefaultAliasState aliasState = getStartWorkflowState().getDefaulAlias(
        m_aliasName);
    if (aliasState != null) {
      category = aliasState.getCategory();

      launchUserLocatorForAliasValueSelection(category, args);
    }
  }

  public void onAssignDynamicPerformer(Control component, ArgumentList args)
  {
    m_activityName = args.get("activityName");

    int performerType = -1;
    IDfList performerNameVals = null;

    StartWorkflowState.DynamicPerformerState dynamicPerformerState = getStartWorkflowState().getPerformerState(m_activityName);
    if (dynamicPerformerState != null)
    {
      performerType = dynamicPerformerState.getPerformerType();
      performerNameVals = dynamicPerformerState.getPerformerNameValue();
    }

    List userids = (List)m_actToUserIds.get(m_activityName);
    if (userids != null) {
      Iterator it = userids.iterator();
      // Joins the stored ids with commas, so a list of id1 and id2 becomes "id1,id2".
      String strids = "";
      while (it.hasNext()) {
        if (strids.length() > 0) {
          strids += ',';
        }
        strids += (String)it.next();
      }
      args.add("selectedobjectids", strids);
    }
    // -1 means no performer state exists for this activity, so no locator opens.
    if (performerType != -1)
      launchUserLocatorForDynamicPerformerSelection(performerType, performerNameVals, args);
  }

  /***************************************************************************
   * Implementation specific methods
   **************************************************************************/
  
  @Override
  public boolean canCommitChanges() {
    StartWorkflowState state = getStartWorkflowState();
    
    // Checked only when resolving aliases is required; any alias whose value is still null blocks
    // the commit.
    if (state.isResolveDefaultAliasRequired()) {
      int aliasCount = state.getDefaultAliasCount();
      
      for (int iCtr = 0; iCtr < aliasCount; iCtr++) {
        StartWorkflowState.DefaultAliasState aliasState = state.getDefaulAlias(iCtr);
        
        if (aliasState.getValue() == null) {
          return false;
        }
      }
    }
    if (state.isSetPerformerRequired()) {
      Enumeration iter = state.performerStates();
      
      while (iter.hasMoreElements()) {
        StartWorkflowState.DynamicPerformerState perfState = (StartWorkflowState.DynamicPerformerState)iter.nextElement();
        List perf;
        
        // A performer list that is null (for example, reset by an alias change) or empty blocks
        // the commit.
        if ((perf = perfState.getPerformers()) == null ||
            perf.size() == 0) {
          return false;
        }
      }
    } 
    
    return true;
  }
  
  protected void launchUserLocatorForDynamicPerformerSelection(
      int performerType, String performerNameVal, ArgumentList args)
  {
    try {
      IDfList list = new DfList();
      
      // A null or empty name gives an empty list, which the list-based overload receives
      // unchanged.
      if (performerNameVal != null && performerNameVal.length() > 0) {
        list.append(performerNameVal);
      }
      launchUserLocatorForDynamicPerformerSelection(performerType, list, args);
    }
    catch (DfException dfex) {
      throw new WrapperRuntimeException(dfex);
    }
  }
  
  protected void launchUserLocatorForDynamicPerformerSelection(
      int performerType, IDfList performerNameVals, ArgumentList args)
  {
    switch (performerType) {
    case 3:
      invokeRecipientLocator("wfuseronlylocatorcontainer", args);
      break;
        
    case 4:
    case 5:
    case 6:
    case 7:
      invokeGroupOnlyLocator("wfgrouponlylocatorcontainer", args);
      break;

    case 8:
    case 9:
      {
        // a user or a group member needs to be selected for this performer type
        ArgumentList arguments = new ArgumentList();
        if (args != null) {
          arguments.add(args);
        }

        // Unlike ChangePerformer, the group names come from the performer state, one "groupName"
        // entry per value in list order.
        int count = performerNameVals.getCount();
        try {
          for (int iCtr = 0; iCtr < count; iCtr++) {
            arguments.add("groupName", performerNameVals.getString(iCtr));
          }
        }
        catch (DfException dfex) {
          throw new WrapperRuntimeException(dfex);
        }
        arguments.add("multiselect", "true");
        if (performerType == 9) {
          arguments.add("arrangeselect", "true");
        }

        String locator = "wfuserorgroupfromgrouplocatorcontainer";
      
        setComponentNested(
            locator, arguments, getContext(), new FormActionReturnListener(
                this, "onReturnFromPerformer"));
        break;
      }

    case 10:
      // a work queue needs to be selected for this performer type
      setComponentNested(
          "workqueuelocatorcontainer", args, getContext(),
          new FormActionReturnListener(this, "onReturnFromPerformer"));
      break;

    default:
      break;
    }
  }
  
  /**
   * Protected hooks for subclasses; StartRoomPerformers overrides both to use room locators.
   */
  protected void invokeGroupOnlyLocator(String locatorName, ArgumentList args)
  {
    setComponentNested(
        locatorName, args, getContext(),
        new FormActionReturnListener(this, "onReturnFromPerformer"));
  }

  protected void invokeRecipientLocator(String locatorName, ArgumentList args)
  {
    setComponentNested(
        locatorName, args, getContext(),
        new FormActionReturnListener(this, "onReturnFromPerformer"));
  }

  protected void launchUserLocatorForAliasValueSelection(
      int aliasCategory, ArgumentList args)
  {
    // An unknown category, including -1 from a missing alias state, opens nothing.
    switch (aliasCategory) {
    case 0:
    case 1:
      // need to select only a user for this category
      setComponentNested(
          "wfuseronlylocatorcontainer", args, getContext(),
          new FormActionReturnListener(this, "onReturnFromAlias"));
      break;

    case 2:
      // need to select only a group for this category
      setComponentNested(
          "wfgrouponlylocatorcontainer", args, getContext(),
          new FormActionReturnListener(this, "onReturnFromAlias"));
      break;

    case 3:
      // need to select a user or group for this category
      setComponentNested(
          "wfuserorgrouplocatorcontainer", args, getContext(),
          new FormActionReturnListener(this, "onReturnFromAlias"));
      break;

    default:
      break;
    }
  }

  public void onReturnFromPerformer(Form form, Map extra)
  {
    // A null extra leaves both the state and the stored ids unchanged.
    if (extra == null)
    {
      return;
    }

    LocatorItemResultSet resultSet = (LocatorItemResultSet) extra.get("_locator_sel");
    if (resultSet != null && resultSet.first())
    {
      List userids = new ArrayList();
      List performers = new ArrayList();
      do {
        String objectId = resultSet.getObject("r_object_id").toString();
        if (objectId.startsWith("12")) {
          performers.add(resultSet.getObject("group_name").toString());
        } else {
          performers.add(resultSet.getObject("user_name").toString());
        }
        // The id of every row is recorded, user or group, so the same selection can be sent back
        // later as "selectedobjectids".
        userids.add(objectId);
      } while (resultSet.next());
    
      // The ids are stored even when no performer state exists for the activity, in which case
      // only this map changes.
      m_actToUserIds.put(m_activityName, userids);
      if (performers.size() > 0) {
        StartWorkflowState.DynamicPerformerState state = getStartWorkflowState().getPerformerState(
            m_activityName);

        if (state != null) {
          state.setPerformers(performers);
        }
      }
    }
  }

  public void onReturnFromAlias(Form form, Map extra)
  {
    if (extra == null)
    {
      return;
    }

    LocatorItemResultSet resultSet = (LocatorItemResultSet) extra.get("_locator_sel");
    if (resultSet != null && resultSet.first())
    {
      List aliases = new ArrayList();
      do {
        if (resultSet.getObject("r_object_id").toString().startsWith("12")) {
          aliases.add(resultSet.getObject("group_name").toString());
        } else {
          aliases.add(resultSet.getObject("user_name").toString());
        }
      } while (resultSet.next());
      // Only the first selected name becomes the alias value, even if the locator returned several
      // rows.
      if (aliases.size() > 0)
      {
        // a single value needs to be picked for the alias
        StartWorkflowState.DefaultAliasState state = getStartWorkflowState().getDefaulAlias(m_aliasName);
        if (state != null) {
          state.setValue((String) aliases.get(0));

          // After a new alias value is set, activities that used the alias lose their performers,
          // so canCommitChanges fails until they are assigned again.
          resetPerformerAssignmentsBasedOnAlias(state);
        }
      }
    }
  }

  /**
   * Walks every performer state and sets its performers to null when the given alias is used in
   * that state's activity.
   */
  private void resetPerformerAssignmentsBasedOnAlias(
      StartWorkflowState.DefaultAliasState aliasState)
  {
    Enumeration actStates = getStartWorkflowState().performerStates();

    while (actStates.hasMoreElements()) {
      StartWorkflowState.DynamicPerformerState actState = (StartWorkflowState.DynamicPerformerState) actStates
          .nextElement();

      if (aliasState.isUsedInActivity(actState.getActivityName())) {
        // alias was used to resolve performer for this activity, need to reset
        // the performer for this activity
        actState.setPerformers(null);
      }
    }
  }

  protected void updateControls() {
    updatePerformersDatagrid();
    updateAliasesDatagrid();
  }
  
  protected void updatePerformersDatagrid() {
    try {
      StartWorkflowState state = getStartWorkflowState();
      
      // When performers must be set, the tasks grid gets a fresh result set built from the state
      // with "\n" as its separator. Otherwise the tasks panel is hidden and disabled; a missing
      // control is skipped.
      if (state.isSetPerformerRequired()) {
        Datagrid tasksGrid = (Datagrid)getControl(TASKS_GRID_CONTROL_NAME, Datagrid.class);
        
        if (tasksGrid != null) {
          tasksGrid.getDataProvider().setScrollableResultSet(
            new ScrollableResultSetAdapter(new StartWorkflowUnresolvedPerfActivitiesResultSet(
                this, getNlsClass(), state, "\n", null)));
        } 
      }
      else {
        Panel tasksPanel = (Panel)getControl(TASKS_PANEL_CONTROL_NAME, Panel.class);
        
        if (tasksPanel != null) {
           tasksPanel.setVisible(false);
           tasksPanel.setEnabled(false);
        }
      }
    }
    catch (SQLException sqle) {
      throw new WrapperRuntimeException(sqle);
    }
  }
  
  protected void updateAliasesDatagrid() {
    try {
      StartWorkflowState state = getStartWorkflowState();
      if (state.isResolveDefaultAliasRequired()) {
        Datagrid aliasesGrid = (Datagrid)getControl(ALIASES_GRID_CONTROL_NAME, Datagrid.class);
        
        // When aliases must be resolved, the aliases grid gets a fresh result set built from the
        // state; otherwise the aliases panel is hidden and disabled.
        if (aliasesGrid != null) {
          aliasesGrid.getDataProvider().setScrollableResultSet(
            new ScrollableResultSetAdapter(new StartWorkflowDefaultAliasResultSet(
                getNlsClass(), state)));
        }
      }
      else {
        Panel aliasesPanel = (Panel)getControl(ALIASES_PANEL_CONTROL_NAME, Panel.class);
        
        if (aliasesPanel != null) {
          aliasesPanel.setVisible(false);
          aliasesPanel.setEnabled(false);
        }
      }
    }
    catch (SQLException sqle) {
      throw new WrapperRuntimeException(sqle);
    }
  }
  
  protected StartWorkflowState getStartWorkflowState() {
    // The top form must implement IStartWorkflowContainer, or this cast fails. Every read and
    // write here goes to the state held by that form.
    return ((IStartWorkflowContainer)getTopForm()).getStartWorkflowState();
  }
}
