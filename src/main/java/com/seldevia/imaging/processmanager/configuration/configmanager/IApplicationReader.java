/*
 * Declares read-only queries over one TaskSpace application's configuration. The results are
 * lists, arrays, strings, booleans or single data objects covering roles, types, processes, tabs,
 * actions, menus, components, dashboards and data objects. Every method declares
 * ConfigServiceException except getTaskSpaceComponentTypes and getConfigForm, so callers must
 * handle that checked exception almost everywhere. Several results use the same data types that
 * IApplicationWriter's setters accept, such as TopBarData, ViewerData, ExcludedItems,
 * RescanConfig, GlobalSearchData and RoleInfo, so a value read here can be handed to the matching
 * writer method.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.ViewerData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;

import java.util.List;

/**
 * The 'IApplicationReader' interface reads the configuration
 * of a TaskSpace Application object
 * 
 *
 */
public interface IApplicationReader {
	
	
	public List<String> getAllTaskSpaceApplications() throws ConfigServiceException;
	
	
	public List<RoleInfo> getRoles() throws ConfigServiceException;
	
	public List<TypeInfo> getTypes() throws ConfigServiceException;
	
	public List<ProcessInfo> getProcesses() throws ConfigServiceException;
	
	public List<TabType> getTabTypes() throws ConfigServiceException;

	
	public List<TaskSpaceTab> getTabs() throws ConfigServiceException;

	
	
	public List<TaskSpaceAction> getActions() throws ConfigServiceException;
	
	public List<TaskSpaceActionMenu> getMenus() throws ConfigServiceException;
	
	/**
	 * Declares no checked exception, so callers need no try block, and an implementation can
	 * report failure only through unchecked exceptions or its return value.
	 */
	public List<String> getTaskSpaceComponentTypes();
	
	public List<TaskSpaceComponent> getTaskSpaceComponentsFromApplication() throws ConfigServiceException;
	
	/**
	 * The writer counterpart, setAssignedMenusforRole, takes List<ActionMenuData>, not
	 * TaskSpaceActionMenu, so this result cannot be passed straight back without converting each
	 * element.
	 */
	public List<TaskSpaceActionMenu> getAssignedMenusforRole(String roleName) throws ConfigServiceException;
	
	/**
	 * The writer counterpart, setAssignedTabsforRole, takes a raw List, so the compiler accepts
	 * this List<TaskSpaceTab> there without any element check.
	 */
	public List<TaskSpaceTab> getAssignedTabsforRole(String roleName) throws ConfigServiceException;


	/**
	 * Like getTaskSpaceComponentTypes, this declares no checked exception; both the form argument
	 * and the result are plain strings, so their format is set only by the implementation.
	 */
	public String getConfigForm(String form) 	;

	public String getTabConfigData(String tabName,String tabType) throws ConfigServiceException;
	
	public List<ApplicationComponent> getWorkQueues() throws ConfigServiceException;
	
	public GlobalSearchData getGlobalSearch(String searchName) throws ConfigServiceException;
	
	/**
	 * Returns a String array, while getObjectTypesForImportDialog returns a List<String>;
	 * getTaskSpaceComponentsForObjectType and its ImportDialog variant split the same way.
	 */
	public String[] getObjectTypes() throws ConfigServiceException;
	
	public List<String> getObjectTypesForImportDialog() throws ConfigServiceException;
	
	
	public String[] getFolderFormTypes() throws ConfigServiceException;
	
	public String[] getTaskSpaceComponentsForObjectType(String objectType) throws ConfigServiceException;
	
	public List<String> getTaskSpaceComponentsForObjectTypeImportDialog(String objectType) throws ConfigServiceException;
	
	/**
	 * Filters on both an object type and a component type; getTaskSpaceComponentsForObjectType
	 * takes the object type alone.
	 */
	public String[] getTaskSpaceComponents(String objectType,String componentType) throws ConfigServiceException;
	
	public List<TaskSpaceComponent> getTaskLists(String listType) throws ConfigServiceException;
	
	/**
	 * These FromRepository queries return the same element types as
	 * getTaskSpaceComponentsFromApplication, getProcesses and getTypes, so each pair can be
	 * compared item by item.
	 */
	public List<TaskSpaceComponent> getTaskSpaceComponentsFromRepository() throws ConfigServiceException;
	
	public List<ProcessInfo> getTaskSpaceProcessesFromRepository() throws ConfigServiceException;

	public List<TypeInfo> getTaskSpaceTypesFromRepository() throws ConfigServiceException;

	/**
	 * Returns a two-dimensional String array whose row and column layout is not fixed by this
	 * signature, so callers depend on the implementation's layout.
	 */
	public String[][] getObjectTypeFormMapping(String objectType,String folderViewObjectType) throws ConfigServiceException;

	
	public TopBarData getTopBarData() throws ConfigServiceException;
	
	public ViewerData getViewerData()  throws ConfigServiceException;
	
	/**
	 * Returns a primitive boolean, so there is no null for an unset value; setReusePopupWindow in
	 * IApplicationWriter takes the same primitive.
	 */
	public boolean getReusePopupWindow() throws ConfigServiceException;


	
	public ExcludedItems getExcludedItems()  throws ConfigServiceException;

	
	public RescanConfig getRescanConfig() throws ConfigServiceException;


	
	public boolean appExists(String taskSpaceAppName) throws ConfigServiceException;


	
	public String getApplicationTitle() throws ConfigServiceException;

	
	
	public String getApplicationId() throws ConfigServiceException;


	
	public List<ApplicationComponent> getDashboardComponents() throws ConfigServiceException;


	/**
	 * loadDashboard and getDashboardLabel take a dashboard name, while dashboardExists and
	 * getDashboardObjectId take a label. Both are Strings, so passing the wrong one still
	 * compiles.
	 */
	public String loadDashboard(String dashboardName)  throws ConfigServiceException;


	public boolean dashboardExists(String dashboardLabel) throws ConfigServiceException;
	
	public String getDashboardObjectId(String dashboardLabel) throws ConfigServiceException;
	
	public List<ApplicationComponent> getDashboardsFromRepository() throws ConfigServiceException;

	public String getDashboardLabel(String dashboardName,String locale) throws ConfigServiceException;
	/**
	 * The TS data object queries take the object type first; the single-object methods add the
	 * data object name as the second String.
	 */
	public List<ApplicationComponent> getTSDataObjects(String objectType) throws ConfigServiceException;
	/**
	 * @param objectType
	 * @param dataObjName
	 * @throws ConfigServiceException
	 */
	public String loadTSDataObject(String objectType,String dataObjName) throws ConfigServiceException;


	/**
	 * @param objectType
	 * @param dataObjName
	 * @return true/false
	 * @throws ConfigServiceException
	 */
	public boolean tsDataObjectExists(String objectType, String dataObjName) throws ConfigServiceException;
	
	/**
	 * @param objectType
	 * @param dataObjName
	 * @return object id
	 * @throws ConfigServiceException
	 */
	public String getTSDataObjectId(String objectType, String dataObjName) throws ConfigServiceException;

	
	/**
	 * @param objectType
	 * @return list of ApplicationeComponent objects
	 * @throws ConfigServiceException
	 */
	public List <ApplicationComponent> getTSDataObjectsFromRepository(String objectType) throws ConfigServiceException;
	
	/**
	 * @param objectType
	 * @param subtype
	 * @return list of ApplicationeComponent objects
	 * @throws ConfigServiceException
	 */
	public List <ApplicationComponent> getTSDataObjectsFromRepository(String objectType,String subtype) throws ConfigServiceException;
	
	/**
	 * Takes a folder path instead of an object type, unlike the other TS data object list queries.
	 */
	public List <ApplicationComponent> getTSDataObjectsFromPath(String folderpath) throws ConfigServiceException;
	
	
	/**
	 * Uses the same object type and name pair as loadTSDataObject plus a locale, in the same
	 * pattern as getDashboardLabel for dashboards.
	 */
	public String getTSDataObjectLabel(String objectType,String dataObjName,String locale) throws ConfigServiceException;
	
	/**
	 * @param roleName
	 * @return RoleInfo object for the role name
	 */
	public RoleInfo getRoleConfig(String roleName) throws ConfigServiceException;

}
