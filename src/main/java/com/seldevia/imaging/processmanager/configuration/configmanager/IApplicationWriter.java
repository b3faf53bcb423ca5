/*
 * Declares the mutating side of a TaskSpace application's configuration. It adds, edits, removes
 * or deletes tabs, actions, menus, components, roles, types, processes, dashboards and data
 * objects, sets per-role assignments, and replaces app-level settings such as the top bar, viewer,
 * excluded items, rescan config, title and popup reuse. Every method declares
 * ConfigServiceException except setFolderViewConfig, which declares the broader Exception, so its
 * callers must catch Exception. Most methods return void; newDashboard and newTSDataObject return
 * a String, while saveDashboard, deleteDashboards, saveTSDataObject and deleteTSDataObjects return
 * a boolean.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.ViewerData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;

import java.util.List;

/**
 * The 'IApplicationWriter' interface writes the configuration
 * of a TaskSpace Application object
 * 
 *
 */

public interface IApplicationWriter {
	
	
	
	
		
	
	/**
	 * assignedTabs is a raw List, so the compiler checks no element type here, and element
	 * mismatches can show up only at run time inside the implementation.
	 */
	public void setAssignedTabsforRole(String roleName,List assignedTabs) throws ConfigServiceException;
	
	
	/**
	 * Takes ActionMenuData elements, while IApplicationReader.getAssignedMenusforRole returns
	 * TaskSpaceActionMenu, so read results need converting before they come back here.
	 */
	public void setAssignedMenusforRole(String roleName,List<ActionMenuData> assignedMenus) throws ConfigServiceException;
	
	public void setDefaultTab(String roleName,	String defaultTab	)		throws ConfigServiceException;

	public void addTab(String tabName,TaskSpaceTab tab,String tabType)	throws ConfigServiceException;


	
	/**
	 * Tabs, actions and menus are deleted by arrays of names, so one call can cover several items.
	 */
	public void deleteTabs(String[] tabNames) 	throws ConfigServiceException;
	

	/**
	 * addTab puts the name before the TaskSpaceTab, while editTab puts the TaskSpaceTab first. In
	 * both, tabName and tabType are Strings, so swapping them still compiles.
	 */
	public  void editTab(TaskSpaceTab tabInfo,	String tabName,String tabType)	throws ConfigServiceException;

	


	
	public void addAction(TaskSpaceAction actionInfo,String actionType) 	throws ConfigServiceException;
	
	public void deleteAction(String[] actionNames)  		throws ConfigServiceException;
	




	
	/**
	 * The second String is a className here, whereas addAction takes an actionType in that slot.
	 */
	public  void editAction(TaskSpaceAction actionInfo	,String className)	throws ConfigServiceException;

	


	
	public void addMenu(TaskSpaceActionMenu menuInfo	,String menuType	)	throws ConfigServiceException;
	

	
	/**
	 * String menuNames[] is the C-style array declarator and means the same as String[].
	 */
	public void deleteMenu(String menuNames[])	throws ConfigServiceException;


	public void editMenu(TaskSpaceActionMenu menuInfo	,String menuName)		throws ConfigServiceException;
	


	


	


	
	/**
	 * addComponents and removeComponents take arrays of component names and return nothing, so
	 * failure is reported only through ConfigServiceException.
	 */
	public void addComponents(String[] componentNames)		throws ConfigServiceException;


	
	public void removeComponents(String[] componentNames)		throws ConfigServiceException;

	


	
	public void setGlobalSearch(String templateName,GlobalSearchData gsData)	throws ConfigServiceException;


	public void addRoles(String[] roleNames)	throws ConfigServiceException;


	public void addTypes(String[] typeNames)	throws ConfigServiceException;

	public void addProcesses(String[] processNames)	throws ConfigServiceException;


	public void removeProcesses(String[] processNames)	throws ConfigServiceException;



	public void removeRoles(String[] roleNames)	throws ConfigServiceException;


	public void removeTypes(String[] typeNames)	throws ConfigServiceException;


	/**
	 * Each of the four template-mapping setters takes a type string followed by an application XML
	 * file name; both are Strings, so the compiler will not catch them swapped.
	 */
	public void setDocViewTemplatesMapping(String obj_type, String appXMLFileName) throws ConfigServiceException;
	
	public void setPILViewTemplatesMapping(String obj_type, String appXMLFileName) throws ConfigServiceException;
	
	public void setFolderViewTemplatesMapping(String folderType, String appXMLFileName) throws ConfigServiceException;
	
	public void setWorkQueueTemplatesMapping(String wqType, String appXMLFileName) throws ConfigServiceException;
	


	public void setTopBarData(TopBarData topBarData)	throws ConfigServiceException;
	
	public void setViewerData(ViewerData viewerData)	throws ConfigServiceException;

	public void setExcludedItems(ExcludedItems excludedItems)	throws ConfigServiceException;

	
	public void setRescanConfig(RescanConfig rescanConfig)	throws ConfigServiceException;


	public void setApplicationTitle(String title)	throws ConfigServiceException;


	public void setReusePopupWindow(boolean reusePopupWindow) throws ConfigServiceException;


	/**
	 * All four parameters are Strings, so argument order must be checked at each call; the same
	 * holds for saveDashboard.
	 */
	public String newDashboard(String dashBoardObjType,String taskSpaceAppName,String dashboardFolderPath,String dashboardName) throws ConfigServiceException;


	public boolean saveDashboard(String dbDestFile,String objID,String taskSpaceAppName,String dbFolderPath)  throws ConfigServiceException;


	public void addDashboards(String[] dashboardNames) throws ConfigServiceException;

	
	
	public void removeDashboards(String[] dashboardNames)	throws ConfigServiceException;


	/**
	 * Unlike removeDashboards, which returns nothing, this returns a boolean that callers can
	 * check in addition to the declared exception.
	 */
	public boolean deleteDashboards(String[] dashboardNames)	throws ConfigServiceException;


	/**
	 * Takes five String parameters, and saveTSDataObject below takes five as well, so the compiler
	 * cannot catch misordered arguments.
	 */
	public String newTSDataObject(String objectType,String appName,String xmlFileName,String title,String objTypeForRelation) 	throws ConfigServiceException;


	public boolean saveTSDataObject(String dataObjectType,String srcObjID,String appName,String dstXmlFileName,String objectTypeForRelation) 	throws ConfigServiceException;

	
	public void addTSDataObjects(String objectType,String[] dataObjNames)	throws ConfigServiceException;


	
	public void removeTSDataObjects(String objectType,String[] dataObjNames)	throws ConfigServiceException;


	
	/**
	 * Takes object IDs, whereas addTSDataObjects and removeTSDataObjects take data object names;
	 * passing names here still compiles.
	 */
	public boolean deleteTSDataObjects(String objectType,String[] objIDs)	throws ConfigServiceException;

	public void setRoleConfig(String roleName,RoleInfo roleInfo) throws ConfigServiceException;

	/**
	 * Takes only the RoleInfo, with no separate role name as setRoleConfig has.
	 */
	public void setFolderViewConfig(RoleInfo roleInfo) throws Exception;

}
