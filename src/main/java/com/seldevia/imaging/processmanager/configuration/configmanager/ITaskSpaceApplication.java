package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The 'ITaskSpaceApplication' interface representing a TasKspace Application object
 * It conatins getter and setters methods for all the attributes of the application
 * 
 *
 */

public interface ITaskSpaceApplication {

	/**
	 * Integer type codes; ALL, UNKNOWN and ILLEGAL are negative, so code that uses these as array
	 * indexes must exclude them.
	 */
	public static final int             TYPE_ACL 					= 1;
	public static final int             TYPE_METHOD 				= 2;
	public static final int             TYPE_TYPE 					= 3;
	public static final int             TYPE_ALIAS_SET 				= 4;
	public static final int             TYPE_COMPONENT 				= 5;
	public static final int             TYPE_QUAL_COMP 				= 6;
	public static final int             TYPE_POLICY 				= 7;
	public static final int             TYPE_PROCESS 				= 8;
	public static final int             TYPE_JOB 					= 9;
	public static final int             TYPE_PROCEDURE 				= 10;
	public static final int             TYPE_GROUP 					= 11;
	public static final int             TYPE_APPLICATION 			= 12;
	public static final int             TYPE_SMARTLIST 				= 13;
	public static final int             TYPE_BUSINESS_MODULE 		= 14;
	public static final int             TYPE_ACTIVITY 				= 15;
	public static final int             TYPE_FOLDER 				= 16;
	public static final int             TYPE_CABINET 				= 17;
	public static final int             TYPE_FORMAT 				= 18;
	public static final int             TYPE_RELATION_TYPE			= 19;
	public static final int             TYPE_XML_APP 				= 20;
	public static final int             TYPE_MODULE 				= 21;
	public static final int             TYPE_WORKQUEUE 				= 22;
	public static final int             TYPE_WORKQUEUE_DOC_PROFILE	= 23;
	public static final int             TYPE_WORKQUEUE_USER_PROFILE	= 24;
	public static final int             TYPE_FORM_TEMPLATE 			= 25;
	public static final int             TYPE_JAVA_LIBRARY 			= 26;
	/**
	 * Negative sentinel meaning every type rather than one.
	 */
	public static final int				TYPE_ALL 				    = -1;
	public static final int				TYPE_UNKNOWN 				= -2;
	/**
	 * Kept well apart from the valid positive codes and from the other sentinels.
	 */
	public static final int				TYPE_ILLEGAL 				= -42;
	/**
	 * Attribute name, not a type code, despite sitting among the TYPE constants.
	 */
	public static final String			ATTR_UPGRADE_OPTION			= "upgrade_option";
	
	/**
	 * Relation type names used to link an application to its roles, processes, types and other
	 * parts.
	 */
	public static final String ROLE_RELATION = "ts_role_rel";
	public static final String PROCESS_RELATION = "ts_proc_rel";
	public static final String TYPE_RELATION = "ts_type_rel";
	public static final String WQ_RELATION = "ts_wq_rel";
	public static final String DASHBOARD_RELATION = "ts_dashboard_rel";
	public static final String REPORT_RELATION = "ts_report_rel";
	public static final String COMPONENT_RELATION = "ts_component_rel";
	public static final String ALIAS_RELATION = "ts_alias_set_rel";
	public static final String PARENT_CHILD_RELATION = "ts_parent_child_rel";
	public static final String PRESET_RELATION = "ts_preset_rel";
	public static final String IMPORTER_RELATION = "ts_importer_rel";
	public static final String SELECTOR_RELATION = "ts_selector_rel";
	public static final String ACTION_RELATION = "ts_action_rel";
	public static final String LOGO_RELATION="ts_logo_rel";   //Logo
	public static final String ACTIONDEF_RELATION="ts_actiondef_rel";
	public static final String ACTIONWRITER_RELATION="ts_actionwriters_rel";
	public static final String ACTIONSELECTION_RELATION="ts_selectionmethods_rel";
	
	public static final String MODULE_RELATION = "ts_module_rel";
	public static final String PROCEDURE_RELATION = "ts_procedure_rel";

	/**
	 * Folder relations hold the folders for importers, selectors and dashboards, not the objects
	 * themselves.
	 */
	public static final String IMPORTFOLDER_RELATION = "ts_importfolder_rel";
	public static final String SELECTORFOLDER_RELATION = "ts_selectfolder_rel";
	public static final String DASHBOARDFOLDER_RELATION = "ts_dashboardfolder_rel";
	
	
	
    /**
     * Repository type names, distinct from the integer TYPE codes above though sharing the prefix.
     */
    public static final String TYPE_DASHBOARD = "dmc_dashboard";	
    public static final String TYPE_BAM_REPORT = "bam_report";	

    public static final String TYPE_TASKSPACE_APPLICATION = "dmc_taskspace_app";	
	public static final String DASHBOARD_FOLDER_NAME="Dashboards";
	/**
	 * Formatted with the application name through %s, so "App1" gives
	 * "/System/Applications/App1/Dashboards".
	 */
	public static final String PATH_DASHBOARD_FOLDER="/System/Applications/%s/Dashboards";
	public static final String FORMAT_XML="xml";
    /**
     * Importer
     */
    public static final String TYPE_IMPORTER = "dmc_ts_importer";	
	/**
	 * Matches the last segment of PATH_IMPORTER_FOLDER; change both together.
	 */
	public static final String IMPORTER_FOLDER_NAME="Importers";
	/**
	 * Formatted like PATH_DASHBOARD_FOLDER, with the application name in place of %s.
	 */
	public static final String PATH_IMPORTER_FOLDER="/System/Applications/%s/Importers";
	
	
    /**
     * Selector
     */
    public static final String TYPE_SELECTOR = "dmc_ts_selector";	
	/**
	 * Matches the last segment of PATH_SELECTOR_FOLDER; change both together.
	 */
	public static final String SELECTOR_FOLDER_NAME="Selectors";
	/**
	 * Formatted like PATH_DASHBOARD_FOLDER, with the application name in place of %s.
	 */
	public static final String PATH_SELECTOR_FOLDER="/System/Applications/%s/Selectors";
		
	
 /**
  * Action
  */
   public static final String TYPE_ACTION = "dmc_ts_actions";
   /**
    * Selection method and writer types are linked through ACTIONSELECTION_RELATION and
    * ACTIONWRITER_RELATION.
    */
   public static final String TYPE_SELECTION_METHOD = "dmc_ts_selection_methods";
   public static final String TYPE_WRITER="dmc_ts_action_writers";
   /**
    * Matches the last segment of PATH_ACTION_FOLDER; change both together.
    */
   public static final String ACTION_FOLDER_NAME="Actions";
	/**
	 * Formatted like PATH_DASHBOARD_FOLDER, with the application name in place of %s.
	 */
	public static final String PATH_ACTION_FOLDER="/System/Applications/%s/Actions";
	
	
	/**
	 * A separate type name from TYPE_TASKSPACE_APPLICATION; the two are not interchangeable.
	 */
	public static final String TYPE_DMC_TS_APPLICATION = "dmc_ts_application";	
	
	
	
	/**
	 * @return  the name of the application
	 */
	public String getName();
	
	
	/**
	 * Sets the name that getName returns.
	 */
	public void setName(String name);
	
	
	/**
	 * @return  the docbase of the application
	 */
	public String getDocbase();
	
	/**
	 * Sets the docbase name for the application
	 * @param docbase name
	 */
	
	public void setDocbase(String docbase);
	
	
	/**
	 * Returns the tabTypes defined for an application
	 * @return List of TabType	
	 */
	public List<TabType> getTabTypes();
	
	
	/**
	 * Sets the TabTypes for an application
	 * @param tabTypes 	List of TabTypes to be set
	 */
	public void setTabTypes(List<TabType> tabTypes);

	/**
	 * Returns  List of all the tabs defined for an application
	 * @return List of TaskSpaceTab
	 */
	public List<TaskSpaceTab> getTabs();

	
	/**
	 * Sets the list of tabs for an application
	 * @param tabs 	List of TaskSpaceTab
	 */
	
	
	public void setTabs(List<TaskSpaceTab> tabs);
	
	/**
	 * Returns the List of all the TaskSpaceActions defined for an application
	 * @return List of TaskSpaceAction
	 */
	
	
	public List<TaskSpaceAction> getActions();

	
	
	/**
	 * Replacing the list does not by itself update the map from getActionsMap.
	 */
	public void setActions(List<TaskSpaceAction> actions);
	
	/**
	 * Menu list; the name-keyed view is getMenuMap.
	 */
	public List<TaskSpaceActionMenu> getMenus();

	
	/**
	 * Replacing the list does not by itself update the map from getMenuMap.
	 */
	public void setMenus(List<TaskSpaceActionMenu> menus);
	
	/**
	 * Name-keyed view of the tabs; the list and map are set separately and must be kept in step by
	 * the caller.
	 */
	public HashMap<String,TaskSpaceTab> getTabsMap();
	/**
	 * @param tabsMap the tabsMap to set
	 */
	public void setTabsMap(HashMap<String,TaskSpaceTab> tabsMap);
	
	/**
	 * Name-keyed view of the actions, set apart from setActions.
	 */
	public HashMap<String,TaskSpaceAction> getActionsMap();
	/**
	 * @param actionsMap the ActionsMap to set
	 */
	public void setActionsMap(HashMap<String,TaskSpaceAction> actionsMap);
	
	/**
	 * Name-keyed view of the menus, set apart from setMenus.
	 */
	public HashMap<String,TaskSpaceActionMenu> getMenuMap();
	/**
	 * @param menuMap the MenuMap to set
	 */
	public void setMenuMap(HashMap<String,TaskSpaceActionMenu> menuMap);
	
	
	
	/**
	 * Roles attached to the application; getRoleInfo gives one role's configuration by name.
	 */
	public List<RoleInfo> getRoles() ;
	
	/**
	 * Sets the roles for an application
	 * @param roles List of RoleInfo objects to be set
	 */

	public void setRoles(List<RoleInfo> roles) ;
	
	
	
	/**
	 * Types attached to the application, set with setTypes.
	 */
	public List<TypeInfo> getTypes() ;
	
	/**
	 * Sets the Types for an application
	 * @param types List of TypeInfo objects to be set
	 */

	public void setTypes(List<TypeInfo> types) ;

	/**
	 * Components held by the application object itself, as opposed to those read from the
	 * repository.
	 */
	public List<TaskSpaceComponent> getTaskSpaceComponents();

	public void setTaskSpaceComponents(List<TaskSpaceComponent> taskSpaceComponents);
	
	
	/**
	 * Work queues are held as plain ApplicationComponent entries.
	 */
	public List<ApplicationComponent> getWorkQueues();
		
	public void setWorkQueues(List<ApplicationComponent> workQueues);
	
	/**
	 * Returns the Parent TaskSpace application if any for this appliction as a String
	 * @return string representing the Parent application name if any
	 * @throws config service exeption
	 */

	public String getParentApplication() throws ConfigServiceException;

		/**
	 * Sets the Parent TaskSpace application name for an application
	 * @param parentApplication string representing the Parent application name
	 */

	public void setParentApplication(String parentApplication) ;

	/**
	 * Returns the map of assigned tab to roles
	 * @return HashMap with HashNap key as role name and value as a list of assigned tabs
	 */

	public HashMap<String, List<TaskSpaceTab>> getAssginedTabs();

	/**
	 * Sets the HashMap of assigned tabs to roles for an application
	 * @param assginedTabs to be set as HashMap 
	 */

	public void setAssginedTabs(HashMap<String, List<TaskSpaceTab>> assginedTabs);

	/**
	 * Returns the map of assigned menus to roles
	 * @return HashMap with HashNap key as role name and value as a list of assigned menus
	 */

	public HashMap<String, List<TaskSpaceActionMenu>> getAssignedMenus();

	/**
	 * Sets the HashMap of assigned menus to roles for an application
	 * @param assignedMenus to be set as HashMap 
	 */

	public void setAssignedMenus(HashMap<String, List<TaskSpaceActionMenu>> assignedMenus);
	
	/**
	 * Returns the path of the taskSpace application in the docbase if a docbase
	 * is attached to it or else it's the points to the xml file if the appplication
	 * is from a xml file.
	 * @return string representing the documentum path or xml file name
	 * @throws ConfigServiceException
	 */

	public String getApplicationPath() throws ConfigServiceException;
	
	/**
	 * May throw ConfigServiceException, unlike most setters here.
	 */
	public void setApplicationPath(String applicationPath) throws ConfigServiceException;
	
	
	/**
	 * Several parent applications can exist, while getParentApplication returns a single name.
	 */
	public List<String> getParentAppsNames() throws ConfigServiceException;
	
	/**
	 * @param parentAppsNames
	 * @throws ConfigServiceException
	 */

	public void setParentAppsNames(List<String> parentAppsNames) throws ConfigServiceException;
	
	/**
	 * Map form of the parent applications; its keys and values are set through setParentAppsMap.
	 */
	public HashMap<String,String> getParentAppsMap() throws ConfigServiceException;
	
	
	/**
	 * Processes attached to the application, set with setProcesses.
	 */
	public List<ProcessInfo> getProcesses();
	
	/**
	 * Sets the Processes for an application
	 * @param processes List of ProcessInfo objects attached to this application
	 */
	
	public void setProcesses(List<ProcessInfo> processes) ;
	
	
	/**
	 * @param parentAppsMap
	 * @throws ConfigServiceException
	 */

	public void setParentAppsMap(	HashMap<String, String> parentAppsMap) throws ConfigServiceException;
	
	/**
	 * Excluded items as one object, replaced whole by setExcludedItems.
	 */
	public ExcludedItems getExcludedItems();
	/**
	 * @param excludedItems ExcludedItems to be set
	 *
	 */
	public void setExcludedItems(ExcludedItems excludedItems);
	
	
	/**
	 * Array form; the import dialog uses its own list from getObjectTypesForImportDialog.
	 */
	public String[] getObjectTypes() throws ConfigServiceException;
	
	/**
	 * Sets the file types or object types for the application
	 * @param objectTypes object types to be set on the application
	 */
	
	public void setObjectTypes(String[] objectTypes) throws ConfigServiceException;

	
	
	
	/**
	 * Kept apart from getObjectTypes, so the import dialog can offer a different set.
	 */
	public List<String> getObjectTypesForImportDialog() throws ConfigServiceException;
	
	/**
	 * Sets the file types or object types for the application
	 * @param objectTypes object types to be set on the application
	 */
	
	public void setObjectTypesForImportDialog(List<String> objectTypes) throws ConfigServiceException;

	/**
	 * Application-level rescan settings, replaced whole by setRescanConfig.
	 */
	public RescanConfig getRescanConfig() throws ConfigServiceException;

	/**
	 * @param rescanConfig RecanConfig object to set
	 */
	public void setRescanConfig(RescanConfig rescanConfig) throws ConfigServiceException;
	
	/**
	 * Dashboards attached to the application as components.
	 */
	public List<ApplicationComponent> getDashboardComponents() throws ConfigServiceException;
	/**
	 * @param dashboardComponents dashboard components to set
	 */
	public void setDashboardComponents(List<ApplicationComponent> dashboardComponents) throws ConfigServiceException;
	  
	
	/**
	 * Display title, set separately from the name.
	 */
	public String getTitle();
	
	/**
	 * Sets only the title; the name from getName is left as it is.
	 */
	public void setTitle(String title);

    /**
     * Identifier set apart from the name and title.
     */
    public void setId(String id);
	
    /**
     * Returns the value last set by setId.
     */
    public String getId();
    
    /**
     * Data objects are stored per type; the argument selects one group.
     */
    public List<ApplicationComponent> getTSDataObjects(String objectType) throws ConfigServiceException;
	
	/**
	 * Sets the TaskSpace data objects of the given type for the application
	 * @param dataType type of the data objects
	 * @param dataObjects data objects to be set for the application
	 */
	
	public void setTSDataObjects(String dataType,List<ApplicationComponent> dataObjects) throws ConfigServiceException;

    /**
     * Per-role configuration keyed by role name, separate from the getRoles list.
     */
    public RoleInfo getRoleInfo(String role);

    /**
     * Replaces the stored configuration for that role name.
     */
    public void setRoleInfo(String role, RoleInfo roleInfo);


}
