/*
 * Base for a page component that edits one role's configuration inside an application whose name
 * comes from the session. It loads the role's RoleInfo from the application manager and writes it
 * back on save. onInit reads the role name and loads RoleInfo, then initControls calls the
 * subclass hooks loadConfiguredTypes and loadComponentNames before filling the action
 * MultiSelector with every action the manager reports. onSave runs captureCurrentConfig,
 * saveRoleInfo and loadConfiguredTypes in that order. Three radio buttons pick standard, no or
 * overridden tab actions, and only override shows the action panel; one error panel and label
 * carry both failure and success messages.
 */
package com.seldevia.webcomponent.library.imaging.configuration.role;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the abstract hooks; this class holds the state they and the helpers below
 * share: application name, role name, RoleInfo, map type and the two lists of action pairs.
 */
public abstract class AbstractRoleComponentMapping extends Component
{
	/*******************************************************************************************************************************************************
	 * CONSTANTS
	 *******************************************************************************************************************************************************/
   
   //	========= message box strings ==========================================//
   
	public static final String MSG_GLOBAL_ACTION_LABEL = "MSG_GLOBAL_ACTION_LABEL";
	public static final String MSG_GLOBAL_ACTION_TIP 	 = "MSG_GLOBAL_ACTION_TIP";
   
   //	========= Button and control names ====================================//
   
	public static final String CTRL_GLOBAL_ACTION_LABEL_LABEL 	= "lblGlobalActionLabel";	
	public static final String CTRL_GLOBAL_ACTION_LABEL_TEXT 		= "txtGlobalActionLabel";	
	public static final String CTRL_GLOBAL_ACTION_TIP_LABEL 		= "lblGlobalActionTip";
	public static final String CTRL_GLOBAL_ACTION_TIP_TEXT 		= "txtGlobalActionTip";
	public static final String CTRL_TAB_ACTION_SELECTOR   		= "lstTabActionSelector";
	public static final String CTRL_STANDARD_RADIO		 			= "btnStandard";
	public static final String CTRL_OVERRIDE_RADIO		 			= "btnOverride";
	public static final String CTRL_NO_DISPLAY_RADIO				= "btnNoDisplay";
	public static final String CTRL_TAB_ACTIONS_PANEL				= "pnlTabActions";
	
	public static String CONTROL_ERRORMSG_PANEL         = "errmsgpanel";
	public static String CONTROL_ERRORMSG_LABEL         = "errmsglbl";
	
	
	/**
	 * Tab type id passed to the manager when looking up the default assigned actions.
	 */
	private static final String FOLDER_TYPE = "folder";
	
	
	/*******************************************************************************************************************************************************
	 * DATA MEMBERS
	 *******************************************************************************************************************************************************/
	
      
   protected List<String[]> m_arrAvailableActions = null;
   /**
    * Pairs shown on the selected side of the action selector; if still null or empty when
    * loadAvailableActions runs, they are replaced by the tab type's default actions.
    */
   protected List<String[]> m_arrAssignedActions = null;
	protected String m_appName;
	protected String m_roleName;	
	
	protected RoleInfo m_roleInfo;
	/**
	 * Kind of item the role map covers; when null, getDefaultAssignedActions returns an empty
	 * list.
	 */
	protected RoleMapComponentType m_mapType;
	
	
	/**
	 * Argument key whose value onInit takes as the role name; when it is absent the name stays
	 * null, and loadRoleInfo then builds a fresh RoleInfo instead of asking the manager.
	 */
	protected static final String ROLE_NAME = "rolename";

	
	
	/*******************************************************************************************************************************************************
	 * EVENTS
	 *******************************************************************************************************************************************************/
	
	@Override
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
	
		m_roleName = args.get(ROLE_NAME);		
		m_appName = (String) SessionState.getAttribute("app");
			
		// If loadRoleInfo throws, initControls is skipped and a non-fatal error with the exception
		// message is set. A WrapperRuntimeException from loadAvailableActions is not a
		// ConfigServiceException, so it is not caught here.
		try
		{		
			loadRoleInfo();
			
			initControls();			
		}
		catch (ConfigServiceException configErr)
		{
			WebComponentErrorService.getService().setNonFatalError(this, "ERROR_RETRIEVE_DATA", new String[] { configErr.getMessage() }, configErr);
		}			
	}	
	
	
	/**
	 * Abstract hooks. Within this class only loadConfiguredTypes, loadComponentNames and
	 * captureCurrentConfig are called; loadNonConfiguredTypes and loadFilteredObjectTypes are left
	 * for subclasses to use.
	 */
	protected abstract void loadConfiguredTypes() throws ConfigServiceException;
	protected abstract void loadNonConfiguredTypes(List<String[]> arrDatabase) throws ConfigServiceException;
	protected abstract List<String[]> loadFilteredObjectTypes() throws ConfigServiceException;
	protected abstract void loadComponentNames();  
	protected abstract void captureCurrentConfig();
    
	
	/**
	 * Order matters: control values are captured first, then m_roleInfo is written through the
	 * manager, then configured types are reloaded so the page reflects what was stored. A
	 * ConfigServiceException from any step shows MSG_ERR_SAVING_ROLE formatted with the role name
	 * and the exception message, and returns before the success message.
	 */
	public void onSave(Control source, ArgumentList arg)
	{
		try
		{
			// Capture data from the UI
			captureCurrentConfig();			
	   	
			// Save the data
			saveRoleInfo();
   		
			// Reload the configured types          
			loadConfiguredTypes();   	
		}
		catch (ConfigServiceException configErr)
		{
			displayError(String.format(getString("MSG_ERR_SAVING_ROLE"), m_roleName, configErr.getMessage()));
			return;
		}		

		// Display the success message
		displayError(getString("MSG_CONFIGS_SAVED"));		
	}	
	
    
    
	/*******************************************************************************************************************************************************
	 * HELPER METHODS
	 *******************************************************************************************************************************************************/
	
	public void onSelectOption(Radio source, ArgumentList arg)
	{
		// Captured before the panel's visibility changes, so the values currently in the controls
		// are taken under the option that was active.
		captureCurrentConfig();		
		
		Panel pnlActions = (Panel) getControl(CTRL_TAB_ACTIONS_PANEL, Panel.class);
		// Only the override radio shows the action panel; the standard and no-display radios both
		// hide it.
		if (source.getName().equals(CTRL_OVERRIDE_RADIO))
		{
			pnlActions.setVisible(true);
		}
		else
		{
			pnlActions.setVisible(false);
		}
	}
	
	
	/**
	 * Fills m_arrAvailableActions with one pair per action from the manager, using the name as
	 * both value and label; for example, an action named approve becomes {"approve", "approve"}.
	 * Manager failures are rethrown as WrapperRuntimeException. The selector is filled only if the
	 * control exists.
	 */
	protected void loadAvailableActions()
	{
		// Load all available actions into the list box      
		MultiSelector lstAction = (MultiSelector) getControl(CTRL_TAB_ACTION_SELECTOR, MultiSelector.class);
         
		List listActions = null;
		
		// If the data couldn't be retrieved, throw a Wrapper Runtime Exception        
		try
		{
			TaskSpaceApplicationManager 	manager 					= TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());                
        
			listActions = manager.getActions();        
            
			m_arrAvailableActions = new ArrayList<String[]>(listActions.size());
			for (TaskSpaceAction actionData : (List<TaskSpaceAction>) listActions)
			{
				// Create the array of labels from the action array
				String strActionName = actionData.getName();                
         
				String[] strPair = new String[2];
            
				strPair[0] = strActionName;
				strPair[1] = strActionName;
            
				m_arrAvailableActions.add(strPair);
			}        
         
			// Add default assigned actions
			if (m_arrAssignedActions == null || m_arrAssignedActions.size() == 0)
			{
				// Defaults are used only when nothing is assigned yet, so any assignments already
				// held in m_arrAssignedActions are kept.
				m_arrAssignedActions = getDefaultAssignedActions(manager);
			}
		}
		catch (ConfigServiceException e)
		{
			throw new WrapperRuntimeException(e.getMessage(), e);
		}
         
		if (lstAction != null)
		{
          lstAction.setItemsLabel(getString("MSG_AVAIL_ACTION_LABEL"));
          lstAction.setSelectedItemsLabel(getString("MSG_ASSIGNED_ACTION_LABEL"));
          
           lstAction.getItemsListBoxControl().setToolTip(getString("MSG_AVAIL_ACTION_TIP"));
           lstAction.getSelectedItemsListBoxControl().setToolTip(getString("MSG_ASSIGNED_ACTION_TIP"));
        
           // Load Data
           lstAction.setItems(m_arrAvailableActions);
        
           if (m_arrAssignedActions != null)
           {
                lstAction.setSelectedItems(m_arrAssignedActions);
           }
         
           // The selector is left enabled, so the assigned list can be edited.
           lstAction.setEnabled(true);
       }
	}
	
	
	/**
	 * Checks exactly one of the three radios and shows the action panel only for OVERRIDE_ACTIONS.
	 * Any value not listed falls back to the standard choice.
	 */
	protected void selectActionPanelDisplayOption(TabActionDisplayType actionType)
	{
		Radio btnStandard = (Radio) getControl(CTRL_STANDARD_RADIO, Radio.class);
		Radio btnNoDisplay = (Radio)getControl(CTRL_NO_DISPLAY_RADIO, Radio.class);
	 	Radio btnOverride = (Radio) getControl(CTRL_OVERRIDE_RADIO, Radio.class);
	     			
		boolean bShowActionPanel = false;
	 	
	 	switch(actionType)
	 	{
	 		case STANDARD_ACTIONS:	  			
		 		btnStandard.setValue(true);
		 		btnNoDisplay.setValue(false);
		 		btnOverride.setValue(false);	 			
	 			bShowActionPanel = false;
		 		break;
	 			
	 		case NO_ACTIONS:
		 		btnStandard.setValue(false);
		 		btnNoDisplay.setValue(true);
		 		btnOverride.setValue(false);
	 			bShowActionPanel = false;		 			
	 			break;
	 			
	 		case OVERRIDE_ACTIONS:
		 		btnStandard.setValue(false);
		 		btnNoDisplay.setValue(false);
		 		btnOverride.setValue(true);
	 			bShowActionPanel = true;	
	 			break;
	 			
	 		default:
	 			btnStandard.setValue(true);
	 			btnNoDisplay.setValue(false);
	 			btnOverride.setValue(false);
	 			bShowActionPanel = false;	 			
	 			break;
	 	}

	 	Panel pnlActions = (Panel) getControl(CTRL_TAB_ACTIONS_PANEL, Panel.class);
	 	pnlActions.setVisible(bShowActionPanel);
	}
   
   
   /**
    * Reads the radios in priority order: override first, then no-display. If neither is checked,
    * the result is STANDARD_ACTIONS.
    */
   protected TabActionDisplayType getSelectedActionPanelDisplayOption()
   {
      Radio btnOverride = (Radio)getControl(CTRL_OVERRIDE_RADIO, Radio.class);

      if(btnOverride.getValue())
      {
         return TabActionDisplayType.OVERRIDE_ACTIONS;
      }

      Radio btnNoDisplay = (Radio)getControl(CTRL_NO_DISPLAY_RADIO, Radio.class);
    
      if(btnNoDisplay.getValue())
      {
         return TabActionDisplayType.NO_ACTIONS;
      }
      
      return TabActionDisplayType.STANDARD_ACTIONS;
   }
	
   
	/**
	 * Builds pairs of the tab type's default action names in the same [name, name] form as
	 * m_arrAvailableActions. Returns an empty list when m_mapType is null.
	 */
	protected List<String[]> getDefaultAssignedActions(TaskSpaceApplicationManager manager) throws ConfigServiceException
   {
      List list = new ArrayList();
         
      // Check the component type
      if (m_mapType == null)
      {
         return list;            
      }
         
      for (String strActionName : manager.getTabTypeById(getStringMapType()).getDefaultAssignedActions())
      {
         String[] strTemp = new String[2];
            
         strTemp[0] = strActionName;
         strTemp[1] = strActionName;

         list.add(strTemp);
      }
         
      return list;  
   }
    

   /**
    * Maps m_mapType to a tab type id; as written, both branches return "folder", for FOLDER and
    * for every other value.
    */
   protected String getStringMapType()
	{
		if (m_mapType == RoleMapComponentType.FOLDER)
		{
			return FOLDER_TYPE;
		}
      
		return FOLDER_TYPE;
	}
    
    
	protected void loadRoleInfo() throws ConfigServiceException
	{
		TaskSpaceApplicationManager manager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
		
		// The add role wizard's role has no name yet: it gets a configuration of its own, not the
		// one the manager keeps under no name for every new role.
		m_roleInfo = (m_roleName != null) ? manager.getRoleConfig(m_roleName) : new RoleInfo(null, null, true, false, null);
	}

	
	/**
	 * Stores m_roleInfo under m_roleName, which is null when the page was opened without a role
	 * name argument.
	 */
	protected void saveRoleInfo() throws ConfigServiceException
	{
		TaskSpaceApplicationManager manager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase()); 
		
		manager.setRoleConfig(m_roleName, m_roleInfo);
	}    
	
	
	/**
	 * loadConfiguredTypes runs before loadAvailableActions, which replaces m_arrAssignedActions
	 * with defaults only if it is still null or empty by then. The error panel is hidden last, so
	 * a freshly opened page shows no message.
	 */
	protected void initControls() throws ConfigServiceException
	{
		// Load Configuration
		loadConfiguredTypes();
		
		// Load Component Names
		loadComponentNames();	
		
		// Load Component Actions
		loadAvailableActions();
		
		Panel pnlError = (Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class);
		
		pnlError.setVisible(false);	
	}	
	
	
	/**
	 * Returns the first element of each selected pair, the action name, in selector order. A null
	 * or empty selection gives an empty list.
	 */
	protected List<String> getAssignedActions()
	{
		MultiSelector lstAction = (MultiSelector) getControl(CTRL_TAB_ACTION_SELECTOR, MultiSelector.class);
		List<String[]> arrActionPairs = lstAction.getSelectedItems();
			
		List<String> arrActions = new ArrayList<String>();
				
		// Collect the action names from the selected pairs    
		if (arrActionPairs != null && arrActionPairs.size() > 0)
		{
			for (int i = 0; i < arrActionPairs.size(); i ++)
			{
				arrActions.add(arrActionPairs.get(i)[0]);
			}
		}
		
		return arrActions;			
	}
	
	
	protected void displayControlPanel(String controlName, boolean bIsVisible)
	{
		Panel pnl =  (Panel) getControl(controlName, Panel.class);
		pnl.setVisible(bIsVisible);
	}
	

	protected boolean getCheckboxValue(String controlName)
	{
		Checkbox chk = (Checkbox) getControl(controlName, Checkbox.class);
		return chk.getValue();
	}
	
	
	protected String getTextValue(String controlName)
	{
		Text text = (Text) getControl(controlName, Text.class);
		return text.getValue();
	}
	
	
	protected String getDropdownValue(String controlName)
	{
		DataDropDownList ddl = (DataDropDownList) getControl(controlName, DataDropDownList.class);
		return ddl.getValue();		
	}
	
	
	/**
	 * Unlike the other helpers, this looks the control up without a type and skips a missing
	 * control instead of failing on it.
	 */
	protected void enableControl(String controlName, boolean bEnable)
	{
		Control control = (Control) getControl(controlName);
		
		if (control != null)
		{
			control.setEnabled(bEnable);
		}
	}
	
	
	/**
	 * Builds a two-column result set in which each name serves as both value and label. It hands
	 * the result set and the current session to the dropdown's data provider; an empty array
	 * yields an empty list.
	 */
	protected void loadComponentsInDropDown(String controlName, String[] strHotComponentNames)
	{
		DataDropDownList list = (DataDropDownList) getControl(controlName, DataDropDownList.class);		
		
		TableResultSet tableResultSet = new TableResultSet(new String[] {"object_name", "object_name"});
		
		for (String name : strHotComponentNames)
		{
			String[] row = new String[2];
			
			row[0] = name;
			row[1] = name;
			
			tableResultSet.add(row);
		}
		
		list.getDataProvider().setScrollableResultSet(tableResultSet);
		list.getDataProvider().setDfSession(getDfSession());
	}

   
	/**
	 * Asks the manager for the component names whose type matches the string form of the given
	 * profile enum value.
	 */
	protected String[] getComponentNamesList(TaskSpaceUtil.Forms_ProfileNames profileName) throws ConfigServiceException
	{
	    String arrProfileNames[] = null;
		TaskSpaceApplicationManager manager = TaskSpaceUtil.getApplicationManager(m_appName, getCurrentDocbase());
	    arrProfileNames = manager.getTaskSpaceComponentNamesByType(profileName.toString());
	    
	    return arrProfileNames;
	}
	
	
	/**
	 * Shows any message, success or failure, by setting the label and making the error panel
	 * visible; initControls hides the panel again on init.
	 */
	protected void displayError(String message)
	{
		Panel pnl = (Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class);
		Label lblError = (Label) getControl(CONTROL_ERRORMSG_LABEL, Label.class);		
		
		lblError.setLabel(message);
		pnl.setVisible(true);
	}	
}
