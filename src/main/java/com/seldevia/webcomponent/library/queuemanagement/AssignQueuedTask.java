package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IWorkQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.List;

/***********************************************************************
 * Assigns tasks to a work queue user.
***********************************************************************/
public class AssignQueuedTask extends Component
{
    //////////////////////////////
	// Control Constants
	//////////////////////////////
    public static final String PANEL_MANAGER            = "__PANEL_MANAGER";
    public static final String PANEL_PROCESSOR          = "__PANEL_PROCESSOR";
    public static final String DATAGRID_CONTROL         = "__DATAGRID_CONTROL";
    public static final String DATAGRID_DATAFIELD       = "value";
    public static final String CONTROL_PROMPT_PREFERENCE = "__CONTROL_PROMPT_PREFERENCE";


	// Other constants
    private static final String PREF_WQM_ASSIGN_TASK_HIDE_WARNING_USER_SKILL = 
    	"wqm.assigntask.warning.userskill";

    //////////////////////////////
    // Members that survive postbacks
    //////////////////////////////
    protected String[]              m_taskIds   	= null;
    protected String                m_queueName 	= null;
    protected String                m_userName  	= null;
    protected IWorkQueueMgmt        m_wqMgr     	= null;
    protected List  				m_witemIds 		= null;

    //////////////////////////////
    // String Constants
    //////////////////////////////

    // Wizard flow support
    private static final String CONFIRM_PAGE    = "confirm";

	//////////////////////////////
    // Private Constant
    //////////////////////////////
   private static final String WORKQUEUE_MANAGER_ROLE = "queue_manager";

    //////////////////////////////
    // Component Lifecycle
    //////////////////////////////

    /**
     * Handles component initialization.
     * @param arguments argument list
     */
    public void onInit(ArgumentList arguments)
    {
    	super.onInit(arguments);
    	// get the task ID and other arguments
    	m_taskIds = arguments.getValues("objectId");
    	m_queueName = arguments.get("queueName");
        m_userName = arguments.get("userName");
        
        //
        // Gather information about whether this user can assign selected task
        //
        List<String> taskNames = new ArrayList<String>();
        ArrayList<IDfId> rejectedIds = new ArrayList<IDfId>(); 
        IDfSession   session = getDfSession();
        boolean hasCheckUserSkills = false;
        try {
        	// determine the workitem ids for the tasks
            m_witemIds = AssignQueuedTaskUtil.getWorkitemIds(session, m_taskIds);
			hasCheckUserSkills = canAssignEx(rejectedIds,taskNames);
		} catch (DfException e) {
			// On failure m_witemIds may still be null, so the method returns before anything reads
			// it.
			WebComponentErrorService.getService().setNonFatalError( this, 
					"MSG_ERROR_ASSIGNING_TASK", 
					new String[]{m_userName},
					e
					);
			return;
		}
        boolean canManage = RoleService.isUserAssignedRole(
        		null, WORKQUEUE_MANAGER_ROLE, null, getContext());
        if (!canManage || !hasCheckUserSkills) {
			// Tasks the user lacks the skill for are dropped unless the user is a queue manager
			// and the skill check applied; only then may a manager push unqualified tasks through.
			m_witemIds.removeAll(rejectedIds);
        }

        //
        // For unqualified warning, 
        // transition to the confirmation page.
        //
        if (taskNames != null && taskNames.size() != 0 && !getHideUserSkillPrompt()) {
        	// Managers who passed the skill check see the manager panel, everyone else sees the
        	// processor panel; exactly one of the two is made visible.
        	if (canManage && hasCheckUserSkills)
        		initManagerPanel();
        	else
        		initProcessorPanel();
        	
        	initDataGrid(taskNames);
        	
        	// set the confirmation page
        	setComponentPage(CONFIRM_PAGE);
        }
        else {
        	// With no warning to show, tasks are assigned at once and the form returns; if every
        	// task was rejected, nothing is assigned.
        	if (m_witemIds.size() > 0)
        		assignTasks();
        	getTopForm().setFormReturn();
        }
    }


    //////////////////////////////
    // Event handlers
    //////////////////////////////

    /**
     * Handles the OK button for the confirmation page
     * by assigning the task and exiting the component.
     */
    public boolean onCommitChanges()
    {
        // Only act when changes can be committed and the form is valid.
        if(canCommitChanges() && getIsValid())
        {
            // Remember the choice to hide the user skill warning.
        	Checkbox checkbox = (Checkbox) getControl(CONTROL_PROMPT_PREFERENCE, Checkbox.class);
        	// The preference is only ever written as "true"; leaving the box unchecked never
        	// clears an earlier choice.
        	if (checkbox.getValue()) {
        		writePreference(
        				PREF_WQM_ASSIGN_TASK_HIDE_WARNING_USER_SKILL, "true");
        	}
            assignTasks();
        }
        
        return true;
    }


    //////////////////////////////
    // Private Methods
    //////////////////////////////
	private boolean getHideUserSkillPrompt() {
		String value = readPreference(
				PREF_WQM_ASSIGN_TASK_HIDE_WARNING_USER_SKILL);
		// Any non-empty value starting with "t" hides the prompt; null or empty keeps it shown.
		return (value == null || value.length() == 0) ? false : value.startsWith("t");
	}

    private void writePreference(String prefName, String value) {
    	PreferenceService.getPreferenceStore().writeString(prefName, value);
    }
    
	private String readPreference(String prefName) {
		return PreferenceService.getPreferenceStore().readString(prefName);
	}
    
	private void setPanelVisible(String panelId, boolean visible) {
  	Panel panel = (Panel) getControl(panelId, Panel.class);
  	panel.setVisible(visible);
  }
  
  protected void initManagerPanel() {
  	setPanelVisible(PANEL_MANAGER, true);
  	setPanelVisible(PANEL_PROCESSOR, false);
  }
  
  protected void initProcessorPanel() {
  	setPanelVisible(PANEL_PROCESSOR, true);
  	setPanelVisible(PANEL_MANAGER, false);
  }

  //
  // Initialize the task list table based on given task names.
  //
  protected void initDataGrid(List taskNames) {
		if (taskNames == null || taskNames.size()==0)
			return;
		
	    String[] row = null;                    
	    Datagrid datagrid = (Datagrid) getControl(DATAGRID_CONTROL, Datagrid.class);
	    TableResultSet tableResultSet = null;
	    
	    String[] fields = {DATAGRID_DATAFIELD};
		tableResultSet = new TableResultSet(fields);

		//
		// For each task, add one row.
		//
        int cnt = taskNames.size();
    	for (int i = 0; i < cnt; i++) {
    		row = new String[1];
    		row[0] = (String) taskNames.get(i);
    		tableResultSet.add(row);
    	}
		
		// fill in the control.
		datagrid.getDataProvider().clearResults();
		datagrid.getDataProvider().setDfSession(getDfSession());
		datagrid.getDataProvider().setResultSet(tableResultSet, null);
  }
  
  //
  // Check if user can be reassigned these tasks.
  //
  protected void canAssign(List unqualifiedTaskIds, List unqualifiedTaskNames) throws DfException {
  	canAssignEx(unqualifiedTaskIds, unqualifiedTaskNames);
  }
  
  protected boolean canAssignEx(List unqualifiedTaskIds, List unqualifiedTaskNames) throws DfException {
  	return AssignQueuedTaskUtil.canAssign(getDfSession(), m_witemIds, unqualifiedTaskIds, 
  			unqualifiedTaskNames, m_queueName, m_userName);
  }

   /**
    * lazy initializer
    */
   private IWorkQueueMgmt getWorkQueueMgmt() {
      // The service is created once and kept on the component; a failure reports an error and
      // returns null, so the next call tries again.
      if (m_wqMgr == null) {
        try {
          m_wqMgr = (IWorkQueueMgmt)DfcUtils.getClientX().getLocalClient().newService(
					                      IWorkQueueMgmt.class.getName(),
					                      SessionManagerHttpBinding.getSessionManager()
					                     );
          m_wqMgr.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());                    
        } catch(DfException e) {
           WebComponentErrorService.getService().setNonFatalError( this, "MSG_ERROR_GETTING_WQ_SERVICE", null, e );
           return null;
        }
      }
      return m_wqMgr;
   }


   /**
      Assign tasks to user/work queue.
   */
  protected void assignTasks()
  {
     IWorkQueueMgmt wqMgrInstance = getWorkQueueMgmt();
     // With no service or no user name, nothing is assigned, yet the refresh flag and success
     // message below are still set.
     if (wqMgrInstance != null && m_userName != null) {
		try {
			IDfList witems = new DfList();
			int cnt = m_witemIds.size();
			for (int i=0; i<cnt; i++)
				witems.appendId((IDfId) m_witemIds.get(i));
			IWorkQueue wq = wqMgrInstance.getWorkQueue(m_queueName);
			wq.initInbox(SessionManagerHttpBinding.getSessionManager(), getCurrentDocbase());
			wq.reassignTasks(witems, m_userName);
		} catch (DfException e) {
			// The error key depends on whether the process engine is installed; if that check
			// itself fails, no error message is shown.
			try {
				String key = QueueManagementUtil.isProcessEngineInstalledOnDocbase(getDfSession()) ? 
					"MSG_ERROR_ASSIGNING_TASK": "MSG_ERROR_PROCESS_ENGINE_SETUP";
				
				WebComponentErrorService.getService().setNonFatalError( this, 
						key, 
						new String[]{m_userName},
						e);
			} catch (DfException e1) { // error checking the process engine installation
			}
			// Returning here skips the refresh flag and the success message.
			return;
		} 
     }

     // cause parent panel to refresh so that the task list reflects the
     // updated repository.
     setReturnValue("_refresh", "true");
     
     MessageService.addMessage(this, "MSG_ASSIGN_TASKS_SUCCESS", new String[]{m_userName} );
  }


   ///////////////////////////////////////////////////
   // overriden Component method, getString
   ///////////////////////////////////////////////////

   /**
     *  Allow for resources and NLS to orient to the top form.
     *  Strings defined by the top form take precedence over this
     *  component's own strings.
    */
   public String getString(String sid){
  		//
   		// Give preference to the container.
   		//
   		if (getTopForm().stringExists(sid)) 
   			return getTopForm().getNlsClass().getString(sid, LocaleService.getLocale());
   			
   		// Used only when the top form does not define the string.
   		return super.getString(sid);
   }
}
