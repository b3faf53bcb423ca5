/*
 * Shows and edits the user and group members of a work queue as a datagrid, working on a
 * QueuePropertiesModel taken from session state or created on init. The grid is rebuilt from the
 * model's group and user lists after every change, and its hidden columns carry the name and flags
 * that row actions send back. Adding members runs an action whose onComplete collects the locator
 * selection into name sets, which are applied to the model at once or, when a skill editor is
 * opened, later from onReturn. Toggling or adding direct members may open a skill or
 * authentication editor for the affected users.
 */
package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueueMember extends Component implements IActionCompleteListener, IReturnListener
{
  /**
   * Shared with other components through the "queuePropertiesModel" session attribute; every read
   * and change of membership goes through it, so it must be set before updateDataGrid runs.
   */
  private QueuePropertiesModel m_model = null;
  
  // datagrid columns       
  public static final String DATA_FIELD_NAME = "name";
  public static final String DATA_FIELD_MEMBER_NLS = "member_nls";
  public static final String DATA_FIELD_MEMBER = "member";
  public static final String DATA_FIELD_DIRECT_MEMBER = "direct_member";
  public static final String DATA_FIELD_IS_GROUP = "is_group";
  
  // column index

  protected final String[] m_colNames =
      {
        DATA_FIELD_NAME,
        DATA_FIELD_MEMBER_NLS,
        DATA_FIELD_MEMBER,        
        DATA_FIELD_DIRECT_MEMBER,  
        DATA_FIELD_IS_GROUP
      };
      
  /**
   * Matches the length of m_colNames; each COL_ index below is a position in that array and in
   * every row built by updateResultSet.
   */
  protected final int TOTAL_COL_COUNT = 5;
  
  protected final int COL_WQ_NAME = 0; // hidden
  protected final int COL_MEMBER_NLS = 1;
  protected final int COL_MEMBER = 2; // hidden
  protected final int COL_DIRECT_MEMBER = 3; // hidden
  protected final int COL_IS_GROUP = 4; // hidden
  
  // parameters  
  public static final String PARAM_OBJECT_NAME = "objectname";
  public static final String PARAM_OBJECT_ID = "objectId";
  
  // actions
  public static final String ACTION_ADD_MEMBER = "addworkqueuemember";      
  public static final String ACTION_CHANGE_WORKQUEUE_MEMBER = "changeprocessorworkqueuemember";
  public static final String ACTION_PROCESSOR_SKILL = "updateprocessorskill";
  public static final String ACTION_PROCESSOR_AUTHENTICATION = "updateprocessorauthentication";
  public static final String ACTION_REMOVE_MEMBER = "removeworkqueuedirectmember";

  // controls
  public static final String CONTROL_GRID = "__CONTROL_GRID";
  public static final String MEMBER_CHECKBOX = "__MEMBER_CHECKBOX";
  public static final String MEMBER_NAME_CHECKBOX = "__MEMBER_NAME_CHECKBOX";
  public static final String REMOVE_LINK = "__REMOVE_LINK";  
  
  /**
   * Filled by retriveUserNamesAndGroupNames when the locator completes and null before that;
   * onReturnFromMemberSelection reads groupNames and userNames, so it depends on onComplete having
   * run first.
   */
  private Set<String> userNames = null;
  private Set<String> allUserNames = null;
  private Set<String> groupNames = null;
  
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    
    String objectId = args.get(QueueMember.PARAM_OBJECT_ID);
    m_model = (QueuePropertiesModel) SessionState.getAttribute("queuePropertiesModel");    
    try 
    {
      // The model is only created when no session copy exists; a missing or empty object id marks
      // it as a new queue.
      if(m_model == null)
      {
        m_model = new QueuePropertiesModel(this,(objectId == null || objectId.length() == 0),objectId);
      }
    
      updateDataGrid();  
    }catch(DfException e)
    {
      // A DfException from creating the model or loading the grid is reported as a non-fatal
      // error, so the component still opens with the grid left as it was.
      ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_SHOWING_WORKQUEUE_MEMBER", e);
    }
  }
  
  protected void updateControls()
  {
    try {
      updateDataGrid();
    } catch (DfException e) {
      ErrorMessageService.getService().setNonFatalError(this,
              "MSG_ERROR_UPDATING_WORKQUEUE_MEMBER", e);
    }
  }

	/**
	 * Builds a fresh result set each time, appending all group rows before all user rows, then
	 * clears the provider and binds the new rows with the current session.
	 */
	protected void updateDataGrid() throws DfException
  {
    Datagrid theGrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
    TableResultSet resultSet = new TableResultSet(m_colNames);
    updateResultSet(m_model.getGroupMembers(), resultSet, true);
    updateResultSet(m_model.getUserMembers(), resultSet, false);  
    theGrid.getDataProvider().clearResults();
    theGrid.getDataProvider().setDfSession(getDfSession());
    theGrid.getDataProvider().setResultSet(resultSet, null);  
  }
  
  private void updateResultSet(List nameList,TableResultSet resultSet, boolean is_group)  
  {
    if(nameList == null || resultSet == null) return;
    String isGroup = String.valueOf(is_group);
    
    boolean is_member = false;
    boolean is_direct_member = false;
    
    int count = nameList.size();
    String name = null;
    for(int i=0; i < count; i++)
    {
      name = (String)nameList.get(i);
      // Group rows are always marked as member and direct member, so they always get the
      // direct-member label; only user rows ask the model. Example: a user for whom isMember is
      // true and isDirectMember is false gets "true" and "false" in the hidden columns and the
      // indirect-member label.
      is_member = (is_group ? true : m_model.isMember(name));
      is_direct_member = (is_group ? true : m_model.isDirectMember(name));      
      // The array size equals TOTAL_COL_COUNT, one cell per entry of m_colNames.
      String[] row = new String[5];
      row[COL_WQ_NAME] = name;
    
      row[COL_MEMBER_NLS] = is_direct_member ? 
                              QueueMember.this.getString("MSG_IS_DIRECT_MEMBER") :  
                              (is_member ?
                                QueueMember.this.getString("MSG_IS_INDIRECT_MEMBER") :                
                                QueueMember.this.getString("MSG_IS_NOT_MEMBER"));
      
      row[COL_MEMBER] = String.valueOf(is_member);
      row[COL_DIRECT_MEMBER] = String.valueOf(is_direct_member);
      row[COL_IS_GROUP] = isGroup;
      resultSet.add(row);
    }
  }
  
  private void onChangeMember(ArgumentList args)
  {
    String name = args.get(DATA_FIELD_NAME);
    // The row sends its current direct-member flag, so negating it toggles membership: a row
    // sending "false" makes is_direct_member true and the name is added.
    boolean is_direct_member = !Boolean.valueOf(args
                            .get(DATA_FIELD_DIRECT_MEMBER)).booleanValue();

    boolean is_group = Boolean.valueOf(
                            args.get(DATA_FIELD_IS_GROUP)).booleanValue();
    if(is_group)
    {
      m_model.changeGroupMember(name,is_direct_member);      
    }else
    {
      m_model.changeMember(name,is_direct_member);      
    }
    // If 'is_direct_member' is true, it means that the corresponding record should be added. 
    // So non-existing skills need to be updated.                 
    if (is_direct_member) {
      Set newMemberNames;
      try {
        newMemberNames = new HashSet();
        IDfSession session = getDfSession();

        // For a group, every user reachable through it is collected so the skill check covers
        // those users rather than the group name; no return listener is passed, so any editor
        // opened from here does not lead to onReturnFromMemberSelection.
        if (is_group) {
          QueueManagementUtil.extractAllUsersNames(session, name,
                  newMemberNames);
        } else {
          newMemberNames.add(name); // a trivial case.
        }

        // check and call update skill if required. 
        QueueManagementUtil.editSkillForNewMembers(this,
                null /* no need to set return listener */, getWQName(),
                newMemberNames, m_model.getSkillIds());
      } catch (DfException e) {
        ErrorMessageService.getService().setNonFatalError(this,
                "MSG_ERROR_UPDATING_WORKQUEUE_MEMBER", e);
      }
    }
    // The grid is refreshed whether or not the skill check failed.
    updateControls();    
  }
  
  public void onaction(ActionControl control, ArgumentList args)
  {
    boolean handled = false;
    // Only the change and remove actions are handled here; any other action falls through to the
    // superclass.
    String action = args.get("action");
    if(QueueMember.ACTION_CHANGE_WORKQUEUE_MEMBER.equals(action))
    {
      handled = true;
      onChangeMember(args);
    }else if(QueueMember.ACTION_REMOVE_MEMBER.equals(action))
    {
      handled = true;
      onRemoveMember(args); 
    }
    
    if(!handled)
    {      
      super.onaction(control, args);
    }
  }
  
  public void onAddMember(Control control,ArgumentList arg) throws DfException 
  {
    String wqName = getWQName();
    ArgumentList chooseMemberArg = new ArgumentList();
    // Multi-select lets the locator return several users and groups at once; this component is
    // passed as the completion listener, so onComplete receives the "_locator_sel" result.
    chooseMemberArg.add("multiselect", "true");
    chooseMemberArg.add("queueName", wqName);
    // the queue processor is the selectable object for the locator
    chooseMemberArg.add("groupName", "queue_processor");
    chooseMemberArg.add("addQueueMemberContext", "true");
    ActionService.execute(QueueMember.ACTION_ADD_MEMBER,
        chooseMemberArg, getContext(), this, this);    
    
  }
  
  public void onClickRemoveMemberLink(Control control,ArgumentList args)
  {
    // Does the same as onRemoveMember, but is reached from the remove link control rather than
    // through onaction.
    String name = args.get(DATA_FIELD_NAME);
    boolean is_group = Boolean.valueOf(
                            args.get(DATA_FIELD_IS_GROUP)).booleanValue();
    if(is_group)
    {
      m_model.removeGroupMember(name);      
    }else
    {
      m_model.removeMember(name); 
    }
    
    updateControls();  
    
  }
  
  public void onReturn(Form oldForm,Map args)
  {
    if(args != null)
    {
      // Only the presence of a "success" entry is checked, not its value; this path applies the
      // name sets that onComplete stored before it opened the nested editor with this component as
      // return listener.
      Object successValue = args.get("success");
      if(successValue != null)
      {
        onReturnFromMemberSelection();
        return;
      }
    }
  }
  
  // "Cancel" or "Add" was pressed in the LocatorService component
  public void onComplete(String actionName, boolean success, Map args)
  {
    // A cancel or failure ends here, leaving the model and any name sets from an earlier selection
    // untouched.
    if (!success || args == null) {
      return;
    }

    // retrieve user or group from locator
    retriveUserNamesAndGroupNames(args);

    boolean stopCurrentEdit = false;
    try {
      // editSkillForNewMembers returns true when no editor had to be opened, and then the
      // selection is applied right away; otherwise it is applied in onReturn once the editor
      // returns. On a DfException stopCurrentEdit stays false, so nothing is added.
      stopCurrentEdit = QueueManagementUtil
              .editSkillForNewMembers(this, this, getWQName(), allUserNames,
                      m_model.getSkillIds());
    } catch (DfException e) {
      ErrorMessageService.getService().setNonFatalError(this,
              "MSG_ERROR_UPDATING_WORKQUEUE_MEMBER", e);
    }

    if (success && QueueMember.ACTION_ADD_MEMBER.equals(actionName)
            && stopCurrentEdit) {
      onReturnFromMemberSelection();
    }
  }
  
  private void onRemoveMember(ArgumentList args)
  {
    String name = args.get(DATA_FIELD_NAME);
    boolean is_group = Boolean.valueOf(
                            args.get(DATA_FIELD_IS_GROUP)).booleanValue();
    if(is_group)
    {
      m_model.removeGroupMember(name);      
    }else
    {
      m_model.removeMember(name); 
    }
    
    updateControls();
  }

  private void retriveUserNamesAndGroupNames(Map args) {
    // All three sets are replaced on every call, so names from an earlier selection are discarded.
    userNames = new HashSet(); // user names without group members
    allUserNames = new HashSet(); // user names including group members
    groupNames = new HashSet(); // group names
    LocatorItemResultSet selected = (LocatorItemResultSet) args
            .get("_locator_sel");
    if (selected != null) {
      if (selected.first()) {
        IDfSession session = getDfSession();
        try {
          do {
            String sel_name = (String) selected.getObject("object_name");
            String sel_objId = selected.getObject("r_object_id").toString();
            // a hardcoded id prefix is used to determine if this is a group
            if (sel_objId.startsWith("12")) {
              // append the names in the list, so any duplicate name is removed
              groupNames.add(sel_name);
              // Group members are expanded into allUserNames only for the skill check, while just
              // the group name goes into groupNames to be added to the model.
              QueueManagementUtil.extractAllUsersNames(session, sel_name,
                      allUserNames);
            } else {
              // append the names in the list, so any duplicate name is removed
              userNames.add(sel_name);
              allUserNames.add(sel_name);
            }
          } while (selected.next());
        } catch (DfException e) {
          // A failure ends the loop partway, so the sets hold only the rows read before it.
          ErrorMessageService.getService()
                  .setNonFatalError(this,
                          "MSG_ERROR_UPDATING_WORKQUEUE_MEMBER", e);
        }
      }
    }
  }

  private void onReturnFromMemberSelection() {
    // Groups are added before users, and the grid is refreshed from the model only after both
    // loops.
    Iterator it = groupNames.iterator();
    while (it.hasNext()) {
      m_model.addGroupMember((String) it.next());
    }

    it = userNames.iterator();
    while (it.hasNext()) {
      m_model.addMember((String) it.next());
    }
    updateControls();
  }
  
  private String getWQName() throws DfException {
    String wq_name = m_model.getWQName();
    // For a queue not yet saved, a localized placeholder is returned instead of the model's name;
    // it is what the locator and the authentication editor receive.
    if (m_model.isNew())
      wq_name = QueueMember.this.getString("MSG_NEW_WORKQUEUE");
    return wq_name;
  }
}
