package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.ExcludedItems;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.imaging.processmanager.configuration.data.ViewerData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.applevel.RescanConfig;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.imaging.processmanager.configuration.data.role.DocViewFormMapping;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderFormMapping;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.data.role.ProcessInstanceListFormMapping;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.role.WorkQueueFormMapping;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 
 * Configuration manager for a task space application. 
 * This is whole application level configuration manager.
 */
public final class TaskSpaceApplicationManager implements Serializable
{
   /**
    * Static identifier for serialization
    */
   private static final long serialVersionUID = 6500011111112L;
   
   /** application to be managed */
   private ITaskSpaceApplication m_application;
   /** application reader */
   private transient IApplicationReader m_reader = null;
   /** application writer */
   private transient IApplicationWriter m_writer = null;
   /** The dfsession manager */
   private IDfSessionManager m_sessionMgr;

   /**
    * Constructor
    * 
    * @param application application to be managed
    * @param sessMgr  the dfsession manager
    * @param reader application reader for the application
    * @param writer application writer for the application
    * @throws ConfigServiceException
    */
   public TaskSpaceApplicationManager (ITaskSpaceApplication application, IDfSessionManager sessMgr,IApplicationReader reader, IApplicationWriter writer) throws ConfigServiceException
   {
      // No argument is checked here, so a null reader or writer only shows up when the first call
      // uses it.
      m_sessionMgr = sessMgr;
      m_application = application;
      m_reader = reader;
      m_writer = writer;
   }
   
   /**
    * Get all task space application names
    * 
    * @return the list of application names
    * @throws ConfigServiceException
    */
   public List<String> getAllApplicationNames() throws ConfigServiceException
   {
      return m_reader.getAllTaskSpaceApplications();
   }

   /**
    * Get the parent application of this application
    * 
    * @return the parent application
    * @throws ConfigServiceException
    */
   public String getParentAppName() throws ConfigServiceException
   {
      return m_application.getParentApplication();
   }
   
   /**
    * Returns the parent appNames-appPath map for the given application.
    * @return map<appName, appPath>
    * @throws ConfigServiceException
    */
   public HashMap<String, String> getParentAppMap() throws ConfigServiceException
   {
      return m_application.getParentAppsMap();
   }

   /**
    * returns list of parent applications names
    * @return list of parent application names
    * @throws ConfigServiceException
    */
   public List<String> getParentAppsNames() throws ConfigServiceException
   {
      return m_application.getParentAppsNames();
   }

   /**
    * Get all roles defined in the application
    * 
    * @return the list of roles
    * @throws ConfigServiceException
    */
   public List<RoleInfo> getRoles() throws ConfigServiceException
   {
      return m_reader.getRoles();
   }

   /**
    * Get all processes available in the application
    * 
    * @return the list of ProcessInfo objects
    * @throws ConfigServiceException
    */
   public List<ProcessInfo> getProcesses() throws ConfigServiceException
   {
      return m_reader.getProcesses();
   }

   /**
    * Returns list of configured types for the application.
    * 
    * @return the list of configured types
    * @throws ConfigServiceException
    */
   public List<TypeInfo> getTypes() throws ConfigServiceException
   {
      return m_reader.getTypes();
   }
   
   /**
    * Returns list of tab types defined in the application.
    * 
    * @return list of tab types
    * @throws ConfigServiceException
    */
   public List<TabType> getTabTypes() throws ConfigServiceException
   {
      return m_reader.getTabTypes();
   }
   
   /**
    * Returns list of tabs defined in the application.
    * 
    * @return list of tabs
    * @throws ConfigServiceException
    */
   public List<TaskSpaceTab> getTabs() throws ConfigServiceException
   {
      return m_reader.getTabs();
   }
   
   /**
    * Returns list of tabs that are of given type defined in the application.
    * 
    * @param type given type
    * @return list of tabs of this type
    * @throws ConfigServiceException
    */
   public List<TaskSpaceTab> getTabsByType(final String type) throws ConfigServiceException
   {
      // The result is a new list, so changing it does not affect the reader's tab list. The type
      // comparison is exact and case-sensitive, and it returns an empty list when nothing matches.
      final List<TaskSpaceTab> retTabs = new ArrayList<TaskSpaceTab>();
      final List<TaskSpaceTab> tabs = getTabs();
      
      for (final TaskSpaceTab tab: tabs)
      {
         if (tab.getType().equals(type))
         {
            retTabs.add(tab);
         }
      }
      
      return retTabs;
   }
   
   /**
    * Finds and returns the tab with given name in the application.
    * @param id given tab name.
    * @return tab or null if not found.
    * @throws ConfigServiceException
    */
   public TaskSpaceTab getTabById(final String id) throws ConfigServiceException
   {
      // This is a linear scan by tab name that returns the first match. With duplicate names,
      // later tabs are never returned.
      final List<TaskSpaceTab> tabs = getTabs();
      
      for (final TaskSpaceTab tab: tabs)
      {
         if (tab.getName().equals(id))
         {
            return tab;
         }
      }
      return null;
   }
   
   /**
    * Finds and returns the tab type with given name in the application.
    * @param name given tab name.
    * @return tab type or null if not found.
    * @throws ConfigServiceException
    */
   public TabType getTabTypeById(final String name) throws ConfigServiceException
   {
      // This is a linear scan by tab type name. It returns null when no type has this name.
      final List<TabType> tabTypes = getTabTypes();
      
      for (final TabType type : tabTypes)
      {
         if (type.getName().equals(name))
         {
            return type;
         }
      }
      return null;
   }
   
   /**
    * Returns list of actions defined in the application.
    * 
    * @return list of actions
    * @throws ConfigServiceException
    */
   public List<TaskSpaceAction> getActions() throws ConfigServiceException
   {
      return m_reader.getActions();
   }
   
   /**
    * Find and returns action with given name.
    * @param name given action name
    * @return action found or null
    * @throws ConfigServiceException
    */
   public TaskSpaceAction getActionById(final String name) throws ConfigServiceException
   {
      // This is a linear scan by action name that returns the first match, or null if there is
      // none.
      final List<TaskSpaceAction> actions = getActions();
      
      for (final TaskSpaceAction action: actions)
      {
         if (action.getName().equals(name))
         {
            return action;
         }
      }
      return null;
   }
   
   /**
    * Returns the list of "Current Object" actions.
    * @return list of current object actions
    * @throws ConfigServiceException
    */
   public List<TaskSpaceAction> getCurrentObjectActions() throws ConfigServiceException
   {
      // These are the actions flagged as current-object actions. getSelectedObjectActions returns
      // the complement, so together the two lists cover every action exactly once.
      final List<TaskSpaceAction> actions = new ArrayList<TaskSpaceAction>();
      final List<TaskSpaceAction> allActions = getActions();

      for (final TaskSpaceAction action: allActions)
      {
         if (action.isCurrentObjectAction())
         {
            actions.add(action);
         }
      }

      return actions;
   }
   
   /**
    * Returns the list of actions that are not "Current Object" actions.
    * @return list of selected object actions
    * @throws ConfigServiceException
    */
   public List<TaskSpaceAction> getSelectedObjectActions() throws ConfigServiceException
   {
      // This is the complement of getCurrentObjectActions, built from the same action list.
      final List<TaskSpaceAction> actions = new ArrayList<TaskSpaceAction>();
      final List<TaskSpaceAction> allActions = getActions();

      for (final TaskSpaceAction action: allActions)
      {
         if (!action.isCurrentObjectAction())
         {
            actions.add(action);
         }
      }

      return actions;
   }
   
   /**
    * Returns the list of actions that are associated with specified tab. 
    * 
    * @param tabName name of tab
    * @return list of assigned actions
    * @throws ConfigServiceException
    */
   public List<TaskSpaceAction> getActionsAssignedToTab (final String tabName) throws ConfigServiceException
   {
      final TaskSpaceTab tab = getTabById(tabName);
      return tab.getTabActions();
   }
   
   /**
    * Compares action ID to ID's of all existing actions and returns true if there is a match.
    * @param name given action ID
    * @return true if ID exists or false otherwise
    * @throws ConfigServiceException
    */
   public boolean doesActionIdExist(final String name) throws ConfigServiceException
   {
      // The same name match as getActionById, reduced to a yes or no answer.
      boolean retVal = false;
      
      final List<TaskSpaceAction> actions = getActions();
      for (final TaskSpaceAction action : actions)
      {
         if (action.getName().equals(name))
         {
            retVal = true;
            break;
         }
      }
      
      return retVal;
   }
   
   /**
    * Returns list of menus defined in the application.
    * 
    * @return list of menus
    * @throws ConfigServiceException
    */
   public List<TaskSpaceActionMenu> getMenus() throws ConfigServiceException
   {
      return m_reader.getMenus();
   }
   
   /**
    * Finds and returns menu with given ID in the application.
    * @param id given menu ID
    * @return menu or null if not found
    * @throws ConfigServiceException
    */
   public TaskSpaceActionMenu getMenuById(final String id) throws ConfigServiceException
   {
      // This is a linear scan by menu name that returns the first match, or null if there is none.
      final List<TaskSpaceActionMenu> menus = getMenus();
      
      for (final TaskSpaceActionMenu menu: menus)
      {
         if (menu.getName().equals(id))
         {
            return menu;
         }
      }
      return null;
   }
   
   /**
    * Compares menu ID to ID's of all existing menus and returns true if there is a match.
    * @param id given menu ID
    * @return true if ID exists or false otherwise
    * @throws ConfigServiceException
    */
   public boolean doesMenuIdExist(final String id) throws ConfigServiceException
   {
      // The same name match as getMenuById, reduced to a yes or no answer.
      boolean retVal = false;
      
      final List<TaskSpaceActionMenu> menus = getMenus();
      for (final TaskSpaceActionMenu menu : menus)
      {
         if (menu.getName().equals(id))
         {
            retVal = true;
            break;
         }
      }
      
      return retVal;
   }
   
   /**
    * Get all components of given type defined in the application.
    * @param type type of component
    * @return the list of TaskSpaceComponent objects
    * @throws ConfigServiceException
    */
   public List<TaskSpaceComponent> getTaskSpaceComponentsByType(final String type) throws ConfigServiceException
   {
      // Matches are on template type with an exact equals. The filtered list is newly built, so
      // changing it does not affect the reader's list.
      final List<TaskSpaceComponent> tsComps = getTaskSpaceComponentsFromApplication();
      final List<TaskSpaceComponent> tsCompsByType = new ArrayList<TaskSpaceComponent>();
      
      for (final TaskSpaceComponent comp : tsComps)
      {
         if (comp.getTemplateType().equals(type))
         {
          tsCompsByType.add(comp);
         }
      }
      
      return tsCompsByType;
   }
   
   /**
    * Get list of available component types
    * @return list of component type names
    */
   public List<String> getComponentTypes()
   {
      return m_reader.getTaskSpaceComponentTypes();
   }


   
   /**
    * List all existing taskspace components in the application
    * @return list of taskspace components
    * @throws ConfigServiceException
    */
   public List<TaskSpaceComponent> getTaskSpaceComponentsFromApplication() throws ConfigServiceException
   {
       return m_reader.getTaskSpaceComponentsFromApplication();
   }
   
   /**
    * List all existing taskspace components on repository
    * @return all taskspace components existing on repository
    * @throws ConfigServiceException
    */
   public List<TaskSpaceComponent> getTaskSpaceComponentsFromRepository() throws ConfigServiceException
   {
     return m_reader.getTaskSpaceComponentsFromRepository();
   }

   /**
    * List all existing processes on repository
    * @return list of ProcessInfo
    * @throws ConfigServiceException
    */
   public List<ProcessInfo> getTaskSpaceProcessesFromRepository() throws ConfigServiceException
   {
      return m_reader.getTaskSpaceProcessesFromRepository();
   }
   
   /**
    * List all existing types on repository
    * @return list of TypeInfo
    * @throws ConfigServiceException
    */
   public List<TypeInfo> getTaskSpaceTypesFromRepository() throws ConfigServiceException
   {
      return m_reader.getTaskSpaceTypesFromRepository();
   }
   
   /**
    * Get all search forms defined in the application.
    * @return the list of TaskSpaceComponent objects
    * @throws ConfigServiceException
    */
   public List<TaskSpaceComponent> getSearchForms() throws ConfigServiceException
   {
      // The search form profile name is used as the template type filter.
      return getTaskSpaceComponentsByType(TaskSpaceApplicationProcessor.s_FORMS_PROFILES.search_view_profile.toString());
   }
   
   /**
    * get all the process instance list forms defined in the application.
    * @return the list of TaskSpaceComponent objects
    * @throws ConfigServiceException
    */
   public List<TaskSpaceComponent> getProcessInstanceSearchForms() throws ConfigServiceException
   {
      return getTaskSpaceComponentsByType(TaskSpaceApplicationProcessor.s_FORMS_PROFILES.process_instance_list_profile.toString());
   }
   
   /**
    * Get the folder content forms  defined in the application.
    * @return the list of TaskSpaceComponent objects
    * @throws ConfigServiceException
    */
   public List<TaskSpaceComponent> getFolderContentForms() throws ConfigServiceException
   {
     return getTaskSpaceComponentsByType(TaskSpaceApplicationProcessor.s_FORMS_PROFILES.foldercontent_list_profile.toString());
   }
   
   
   /**
    * Get the folder data forms  defined in the application.
    * @return the list of TaskSpaceComponent objects
    * @throws ConfigServiceException
    */
   public List<TaskSpaceComponent> getFolderDataForms() throws ConfigServiceException
   {
    return getTaskSpaceComponentsByType(TaskSpaceApplicationProcessor.s_FORMS_PROFILES.folder_metadata_view_profile.toString());
   }
   
   /**
    * get all the work queue defined in the application.
    * @return the list of ApplicationComponent objects
    * @throws ConfigServiceException
    */
   public List<ApplicationComponent> getWorkQueues() throws ConfigServiceException
   {
      return m_reader.getWorkQueues();
   }
   
   /**
    * get all the tasklist defined in the application for the given role
    * @param roleName
    * @return list of task lists
    * @throws ConfigServiceException
    */
   public List<TaskSpaceComponent> getTaskLists(String roleName) throws ConfigServiceException
   {
       return m_reader.getTaskLists(roleName);
   }
   
   /**
    * get the tabs assigned to the given role
    * @param roleName
    * @return list of assigned tabs
    * @throws ConfigServiceException
    */
   public List<TaskSpaceTab> getAssignedTabsforRole(String roleName) throws ConfigServiceException
   {
       return m_reader.getAssignedTabsforRole(roleName);
   }
   
   /**
    * get the menus assigned to the given role
    * @param roleName
    * @return list of assigned menus
    * @throws ConfigServiceException
    */
   public List<TaskSpaceActionMenu> getAssignedMenusforRole(String roleName) throws ConfigServiceException
   {
       return m_reader.getAssignedMenusforRole(roleName);
   }

   /**
    * Returns configuration form for given tab name.
    * @param name given name of tab
    * @return configuration form
    */
   public String getConfigFormForTab(final String name) throws ConfigServiceException
   {
      // A tab's configuration form is looked up by its tab type. When no tab with this name
      // exists, the name itself is used as the form name, so a type name passed directly also
      // resolves. For example, passing the name of an existing tab of type "X" looks up form "X".
      String formName = getTabType(name);
      
      if (formName == null)
      {
         formName = name;
      }

      return getConfigForm(formName);
   }
   
   /**
    * Returns type of a tab with tab's given name.
    * @param name given name of tab
    * @return tab type or null
    * @throws ConfigServiceException
    */
   public String getTabType(final String name) throws ConfigServiceException
   {
      // The first tab with this name decides the type. The result is null when no tab matches, and
      // getConfigFormForTab relies on that null.
      String retVal = null;
      final List<TaskSpaceTab> tabs = getTabs();
      
      for (final TaskSpaceTab tab : tabs)
      {
         if (tab.getName().equals(name))
         {
            retVal = tab.getType();
            break;
         }
      }
      
      return retVal;
   }
   
   /**
    * Determines whether or not given tab type is actionable.
    * @param name given tab type
    * @return true if tab type is actionable or false otherwise
    * @throws ConfigServiceException
    */
   public boolean isTabTypeActionable(final String name) throws ConfigServiceException
   {
      // An unknown tab type counts as not actionable.
      final List<TabType> tabTypes = getTabTypes();
      boolean retValue = false;
      
      for (final TabType tab : tabTypes)
      {
         if (tab.getName().equals(name))
         {
            retValue = tab.isActionable();
            break;
         }
      }
      
      return retValue;
   }
   
   /**
    * Returns path where this application is located i.e. "My Processes/Application_EED" 
    * @return application path
    * @throws ConfigServiceException
    */
   public String getApplicationPath() throws ConfigServiceException
   {
      return m_application.getApplicationPath();
   }
   
   /**
    * Get configuration form for given name. Form is related to either tab, action or menu 
    * 
    * @param name given name
    * @return configuration form
    */
   public String getConfigForm(final String name)
   {
      return m_reader.getConfigForm(name);
   }
   
   /**
    * takes a list of selected tabs and stores them in the application configuration
    *
    * @param roleName
    * @param tabNames
    * @throws ConfigServiceException 
    */
   public void setAssginedTabs(final String roleName, final List tabNames) throws ConfigServiceException
   {
    m_writer.setAssignedTabsforRole(roleName, tabNames);
   }

   /**
    * takes a list of selected menus and stores them in the application configuration
    *
    * @param roleName
    * @param menuNames
    * @throws ConfigServiceException 
    */

   public void setAssignedMenus(String roleName, List<ActionMenuData> menuNames) throws ConfigServiceException
   {
    m_writer.setAssignedMenusforRole(roleName, menuNames);
   }

   /**
    * sets the default tab
    *
    * @param roleName
    * @param tabName
    * @throws ConfigServiceException 
    */
   public void setDefaultTab(final String roleName, final String tabName) throws ConfigServiceException
   {
    m_writer.setDefaultTab(roleName, tabName);
   }
   
   
   public String getTabConfigData(final String tabName, final String configFormName) throws ConfigServiceException
   {
      return m_reader.getTabConfigData(tabName, configFormName);
   }

   /**
    * Creates a task space tab configuration data and adds it into application configuration
    * @param applicationName application name where tab configuration is added
    * @param tab new tab object
    * @param supportedViews supported views (table views, graphical views)
    * @throws ConfigServiceException if creation fails
    */
   public void addTab(final String applicationName, final TaskSpaceTab tab, final String supportedViews) throws ConfigServiceException
   {
      m_writer.addTab(applicationName, tab, supportedViews);
   }
   
   /**
    * Deletes task space tab configuration data and removes it from list in application configuration
    * @param tabNames names of tabs to be deleted
    * @throws ConfigServiceException if deletion fails
    */
   public void deleteTab(final String[] tabNames) throws ConfigServiceException
   {
      m_writer.deleteTabs(tabNames);
   }
   
   /**
    * Edits an existing task space tab and saves its data
    * @param applicationName name of application with tab information
    * @param tab tab object to be edited
    * @param supportedViews data for supported views tab (table views, graphical views)
    * @throws ConfigServiceException if editing fails
    */
   public void editTab(final TaskSpaceTab tab, final String applicationName, final String supportedViews) throws ConfigServiceException
   {
      m_writer.editTab(tab, applicationName, supportedViews);
   }
   
   /**
    * Creates a task space action configuration data and adds it into application configuration
    * @param applicationName application name where action configuration is added
    * @param action new action object
    * @throws ConfigServiceException if creation fails
    */
   public void addAction(final TaskSpaceAction action, final String applicationName) throws ConfigServiceException
   {
      m_writer.addAction(action, applicationName);
   }
   
   /**
    * Deletes task space action configuration data and removes it from list in application configuration
    * @param actionNames names of actions to be deleted
    * @throws ConfigServiceException if deletion fails
    */
   public void deleteAction(final String[] actionNames) throws ConfigServiceException
   {
      m_writer.deleteAction(actionNames);
   }
   
   /**
    * Edits an existing task space action and saves its data
    * @param applicationName name of application under which there is an action
    * @param action action object to be edited
    * @throws ConfigServiceException if editing fails
    */
   public void editAction(final TaskSpaceAction action, final String applicationName) throws ConfigServiceException
   {
      m_writer.editAction(action, applicationName);
   }
   
   /**
    * Creates a task space menu configuration data and adds it into application configuration
    * @param applicationName application name where menu configuration is added
    * @param menu new menu object
    * @throws ConfigServiceException if creation fails
    */
   public void addMenu(final TaskSpaceActionMenu menu, final String applicationName) throws ConfigServiceException
   {
      m_writer.addMenu(menu, applicationName);
   }
   
   /**
    * Deletes task space menu configuration data and removes it from list in application configuration
    * @param menuNames names of menus to be deleted
    * @throws ConfigServiceException if deletion fails
    */
   public void deleteMenu(final String[] menuNames) throws ConfigServiceException
   {
      m_writer.deleteMenu(menuNames);
   }
   
   /**
    * Edits an existing task space menu and saves its data
    * @param applicationName name of application under which there is a menu
    * @param menu menu object to be edited
    * @throws ConfigServiceException if editing fails
    */
   public void editMenu(final TaskSpaceActionMenu menu, final String applicationName) throws ConfigServiceException
   {
      m_writer.editMenu(menu, applicationName);
   }
   
   /**
    * Adds components to this taskspace application
    * @param componentIds array of IDs of components to be added to this application
    * @throws ConfigServiceException when something goes wrong
    */
   public void addComponents(final String[] componentIds) throws ConfigServiceException
   {
      // The cached component list is cleared after the write so later reads reload it and include
      // the new components. If addComponents throws, the cache is left untouched.
      m_writer.addComponents(componentIds);
      m_application.getTaskSpaceComponents().clear();
   }
   
   /**
    * Removes components from this taskspace application
    * @param componentIds array of IDs of components to be removed from this application
    * @throws ConfigServiceException when something goes wrong
    */
   public void removeComponents(final String[] componentIds) throws ConfigServiceException
   {
      // The writer removes the components first, then the cached list is cleared so stale entries
      // are not served from memory.
      m_writer.removeComponents(componentIds);
      m_application.getTaskSpaceComponents().clear();
   }
   
   /**
    * Returns global search information for given role name.
    * @param role given name of role
    * @return global search information
    * @throws ConfigServiceException
    */
   public GlobalSearchData getGlobalSearch(final String role) throws ConfigServiceException
   {
      return m_reader.getGlobalSearch(role);
   }
   
   /**
    * Saves global search information to role.
    * @param role given name of role
    * @param data global search data to be saved
    * @throws ConfigServiceException
    */
   public void setGlobalSearch(final String role, final GlobalSearchData data) throws ConfigServiceException
   {
      m_writer.setGlobalSearch(role, data);
   }
   
   /**
    * Add these roles to the application 
    * @param roleIds roles number ids to be added
    * @throws ConfigServiceException 
    */
   public void addRoles(final String[] roleIds) throws ConfigServiceException
   {
      // The cached role list is cleared only after a successful write, which forces the next read
      // to pick up the changed set.
      m_writer.addRoles(roleIds);
      m_application.getRoles().clear();
   }
   
   /**
    * Add these type to the application 
    * @param typeIds object type ids to be added
    * @throws ConfigServiceException 
    */
   public void addTypes(final String[] typeIds) throws ConfigServiceException
   {
      // The cached type list is cleared only after a successful write so the added types show up
      // on the next read.
      m_writer.addTypes(typeIds);
      m_application.getTypes().clear();
   }
   
   /**
    * Remove these types from the application 
    * @param typeIds object type ids to be removed
    * @throws ConfigServiceException 
    */  
   public void removeTypes(final String[] typeIds) throws ConfigServiceException
   {
      // The cached type list is cleared only after a successful write so the removed types
      // disappear on the next read.
      m_writer.removeTypes(typeIds);
      m_application.getTypes().clear();
   }

   
   /**
    * Add these process to the application 
    * @param processIds processes number ids to be added
    * @throws ConfigServiceException 
    */
   public void addProcesses(final String[] processIds) throws ConfigServiceException
   {
      // The cached process list is cleared only after a successful write so the added processes
      // show up on the next read.
      m_writer.addProcesses(processIds);
      m_application.getProcesses().clear();
   }

   /**
    * Remove these roles from application roles
    * @param roleIds array of role number ids to be removed from application
    * @throws ConfigServiceException 
    */
   public void removeRoles(final String[] roleIds) throws ConfigServiceException
   {
      // The cached role list is cleared only after a successful write so the removed roles
      // disappear on the next read.
      m_writer.removeRoles(roleIds);
      m_application.getRoles().clear();
   }
   
   /**
    * Remove these processes from application processes
    * @param processIds array of process number ids to be removed from application
    * @throws ConfigServiceException 
    */
   public void removeProcesses(final String[] processIds) throws ConfigServiceException
   {
      // The cached process list is cleared only after a successful write so the removed processes
      // disappear on the next read.
      m_writer.removeProcesses(processIds);
      m_application.getProcesses().clear();
   }
   
   /**
    * Returns the list of all object types that are registered in this application for work objects.
    * @throws ConfigServiceException when something happens (for example, application not found)
    */
   public String[] getObjectTypes() throws ConfigServiceException
   {
      return m_reader.getObjectTypes();
   }
   
   /**
    * Returns the list of all object types that are registered in this application and are eligible for 
    * configuration of work object forms.
    * @throws ConfigServiceException when something happens (for example, application not found)
    */
   public List<String> getObjectTypesForImportDialog() throws ConfigServiceException
   {
	   return m_reader.getObjectTypesForImportDialog();
   }
   
   /**
    * Returns the list of all object types that are registered in this application for folder forms.
    * @throws ConfigServiceException when something happens (for example, application not found)
    */
   public String[] getFolderFormTypes() throws ConfigServiceException
   {
      return m_reader.getFolderFormTypes();
   }

   /**
    * Returns array of all components (their paths) registered in this application for given type.
    * @param type given object type
    * @return array of all components registered in this application for given type
    * @throws ConfigServiceException
    */
   public String[] getTaskSpaceComponentsForObjectType(final String type) throws ConfigServiceException
   {
      return m_reader.getTaskSpaceComponentsForObjectType(type);
   }

   
   
   /**
    * Returns list of all components (their paths) registered in this application for given type.
    * This variant is used for the import dialog.
    * @param type given object type
    * @return list of all components registered in this application for given type
    * @throws ConfigServiceException
    */
   public List<String> getTaskSpaceComponentsForObjectTypeImportDialog(String type) throws ConfigServiceException
   {
	   return m_reader.getTaskSpaceComponentsForObjectTypeImportDialog(type);
   }

   /**
    * Returns array of all components (their paths) registered in this application for given object and components type.
    * @param type given object type
    * @param objectType given components type
    * @return array of all components registered in this application for given object and components type
    * @throws ConfigServiceException
    */
   public String[] getTaskSpaceComponents (final String type, final String objectType) throws ConfigServiceException
   {
      // A null component type means no type filter, so this falls back to the lookup by object
      // type alone.
      if (type == null)
      {
         return m_reader.getTaskSpaceComponentsForObjectType(objectType);
      }
      
      return m_reader.getTaskSpaceComponents(type, objectType);
   }

   /**
    * Returns array of all components (their names) for given type of components.
    * @param type given components type
    * @return array of all components for given type of components
    * @throws ConfigServiceException
    */
   public String[] getTaskSpaceComponentNamesByType (final String type) throws ConfigServiceException
   {
      // Components are matched on template type with an exact, case-sensitive equals, and only
      // their names are returned.
      final List<TaskSpaceComponent> tsComps = getTaskSpaceComponentsFromApplication();
      final List<String> compIds = new ArrayList<String>();
      final List<String> tsComponents = new ArrayList<String>();
      
      
      for (final TaskSpaceComponent comp : tsComps)
      {
         if (comp.getTemplateType().equals(type))
         {
            tsComponents.add(comp.getName());
         }
      }
      
      // The array is sized to the match count, so toArray fills it in place. When nothing matches,
      // the result is an empty array, never null.
      final String[] compsNameArr = new String[tsComponents.size()];
      tsComponents.toArray(compsNameArr);
      
      return compsNameArr;
   }
   
   /**
    * Returns mapping array of forms for document object type. Mapping array is returned as 2D array of Strings.
    * @param objectType object type
    * @return mapping array of forms
    */
   public String[][] getDocumentTypeFormMapping (final String objectType) throws ConfigServiceException
   {
      // The second argument selects which form mapping is read. Here it is "document"; the sibling
      // methods pass "processinstancelist", "folder" and "workqueue".
      return m_reader.getObjectTypeFormMapping(objectType, "document");
   }
   
   /**
    * Returns mapping array of forms for process instance list object type. Mapping array is returned as 2D array of Strings.
    * @param objectType object type
    * @return mapping array of forms
    */
   public String[][] getPILTypeFormMapping (final String objectType) throws ConfigServiceException
   {
     return m_reader.getObjectTypeFormMapping(objectType, "processinstancelist");
   }

   /**
    * Returns mapping array of forms for folder object type. Mapping array is returned as 2D array of Strings.
    * @param objectType object type
    * @return mapping array of forms
    */
   public String[][] getFolderTypeFormMapping (final String objectType) throws ConfigServiceException
   {
      return m_reader.getObjectTypeFormMapping(objectType, "folder");
   }
   
   /**
    * Returns mapping array of forms for work queue object type. Mapping array is returned as 2D array of Strings.
    * @param objectType object type
    * @return mapping array of forms
    */
   public String[][] getWorkQueueFormMapping (final String objectType) throws ConfigServiceException
   {
      return m_reader.getObjectTypeFormMapping(objectType, "workqueue");
   }
   
   /**
    * Sets mapping information for document viewer templates to given role.
    * @param roleName given role name
    * @param data mapping data
    * @throws ConfigServiceException
    */
   private void setDocViewTemplateMapping (final String roleName, final String data) throws ConfigServiceException
   {
      m_writer.setDocViewTemplatesMapping(roleName, data);
   }
 
   /**
    * Sets mapping information for process instance list viewer templates to given role.
    * @param roleName given role name
    * @param data mapping data
    * @throws ConfigServiceException
    */
   private void setPILViewTemplateMapping (final String roleName, final String data) throws ConfigServiceException
   {
      m_writer.setPILViewTemplatesMapping(roleName, data);
   }
   
   /**
    * Sets mapping information for folder viewer templates to given role.
    * @param roleName given role name
    * @param data mapping data
    * @throws ConfigServiceException
    */
   private void setFolderViewTemplatesMapping (final String roleName, final String data) throws ConfigServiceException
   {
      m_writer.setFolderViewTemplatesMapping(roleName, data);
   }
   
   /**
    * Sets mapping information for work queue templates to given role.
    * @param roleName given role name
    * @param data mapping data
    * @throws ConfigServiceException
    */
   private void setWorkQueueTemplatesMapping (final String roleName, final String data) throws ConfigServiceException
   {
      m_writer.setWorkQueueTemplatesMapping(roleName, data);
   }
   
   /**
    * Sets mapping information for document viewer templates to given role.
    * @param roleName given role name
    * @param mappingData template mapping
    * @throws ConfigServiceException
    */
   public void addDocViewTemplateMapping (final String roleName, final String[][] mappingData) throws ConfigServiceException
   {
      // A null mapping is passed through as null rather than as empty XML. A non-null mapping is
      // serialized to XML before it is stored for the role.
      if (mappingData != null)
      {
         final DocViewFormMapping docViewFormMapping = new DocViewFormMapping();
         docViewFormMapping.setMappingData(mappingData);

         setDocViewTemplateMapping(roleName, docViewFormMapping.toXML());
      }
      else
      {
         setDocViewTemplateMapping(roleName, null);
      }
   }
   
   /**
    * Sets mapping information for process instance list viewer templates to given role.
    * @param roleName given role name
    * @param mappingData template mapping
    * @throws ConfigServiceException
    */
   public void addPILViewTemplateMapping (final String roleName, final String[][] mappingData) throws ConfigServiceException
   {
      // A null mapping is passed through as null. Otherwise the process instance list mapping is
      // stored as XML.
      if (mappingData != null)
      {
         final ProcessInstanceListFormMapping pilFormMapping = new ProcessInstanceListFormMapping();
         pilFormMapping.setMappingData(mappingData);
         setPILViewTemplateMapping(roleName, pilFormMapping.toXML());
      }
      else
      {
         setPILViewTemplateMapping(roleName, null);
      }
   }

   /**
    * Sets mapping information for folder viewer templates to given role.
    * @param roleName given role name
    * @param mappingData template mapping
    * @throws ConfigServiceException
    */
   public void addFolderViewTemplatesMapping (final String roleName, final String[][] mappingData) throws ConfigServiceException
   {
      // A null mapping is passed through as null. Otherwise the folder mapping is stored as XML.
      if (mappingData != null)
      {
         final FolderFormMapping folderFormMapping = new FolderFormMapping();
         folderFormMapping.setMappingData(mappingData);

         setFolderViewTemplatesMapping(roleName, folderFormMapping.toXML());
      }
      else
      {
         setFolderViewTemplatesMapping(roleName, null);
      }
   }

   /**
    * Sets mapping information for work queue templates to given role.
    * @param roleName given role name
    * @param mappingData template mapping
    * @throws ConfigServiceException
    */
   public void addWorkQueueTemplateMapping (final String roleName, final String[][] mappingData) throws ConfigServiceException
   {
      // A null mapping is passed through as null. Otherwise the work queue mapping is stored as
      // XML.
      if (mappingData != null)
      {
         final WorkQueueFormMapping wqFormMapping = new WorkQueueFormMapping();
         wqFormMapping.setMappingData(mappingData);
         setWorkQueueTemplatesMapping(roleName, wqFormMapping.toXML());
      }
      else
      {
         setWorkQueueTemplatesMapping(roleName, null);
      }
   }
   
   /**
    * Returns top bar data related to this application.
    * @return top bar data
    * @throws ConfigServiceException
    */
   public TopBarData getTopBarData () throws ConfigServiceException
   {
      return m_reader.getTopBarData();
   }
   
   /**
    * Saves top bar data related to this application.
    * @param data to be saved
    * @throws ConfigServiceException
    */
   public void setTopBarData (final TopBarData data) throws ConfigServiceException
   {
      m_writer.setTopBarData(data);
   }
   
   /**
    * Returns viewer configuration data related to this application.
    * @return viewer configuration data
    * @throws ConfigServiceException
    */
   public ViewerData getViewerData () throws ConfigServiceException
   {
      return m_reader.getViewerData();
   }
   
   /**
    * Saves viewer configuration data related to this application.
    * @param data to be saved
    * @throws ConfigServiceException
    */
   public void setViewerData (final ViewerData data) throws ConfigServiceException
   {
      m_writer.setViewerData(data);
   }
   
   /**
    * Returns Excluded Items data related to this application.
    * @return Excluded Item data
    * @throws ConfigServiceException
    */
   public ExcludedItems getExcludedItems () throws ConfigServiceException
   {
      return m_reader.getExcludedItems();
   }
   
   /**
    * Saves Excluded Items data related to this application.
    * @param data to be saved
    * @throws ConfigServiceException
    */
   public void setExcludedItems (final ExcludedItems data) throws ConfigServiceException
   {
      m_writer.setExcludedItems(data);
   }
   
   /**
    * Returns Rescan Items data related to this application.
    * @return Rescan Items data
    * @throws ConfigServiceException
    */
   public RescanConfig getRescanConfig () throws ConfigServiceException
   {
      return m_reader.getRescanConfig();
   }
   
   /**
    * Saves Rescan Item data related to this application.
    * @param data to be saved
    * @throws ConfigServiceException
    */
   public void setRescanConfig (final RescanConfig data) throws ConfigServiceException
   {
      m_writer.setRescanConfig(data);
   }
   
   /**
    * Returns the title of the application.
    * 
    * @return the title of this application
    * @throws ConfigServiceException - if error happens.
    */
   public String getApplicationTitle() throws ConfigServiceException
   {
	   return m_reader.getApplicationTitle();
   }
   
   /**
    * Saves the given title of the application.
    * @param title - the title of the application to save
    * @throws ConfigServiceException 
    */
   public void setApplicationTitle(final String title) throws ConfigServiceException
   {
	   // The repository title is written first and the local file second. If the repository write
	   // throws, the local file keeps the old title.
	   m_writer.setApplicationTitle(title);
	   // Also update the local application file with this title.
	   setApplicationTitleInLocalFile(m_application.getName(),title);
   }
   
   /**
    * Return application title from local file.
    * @param appName - application name
    * @return - Application title
    */
   public static String getApplicationTitleFromLocalFile(final String appName)
   {
	      // This is static and needs no manager instance, so it can be used before any application
	      // has been opened.
	      return TaskSpaceApplicationReader.getApplicationTitleFromLocalFile(appName);

   }
   
   /**
    * Saves the given title of the application into the local file
    * @param appName - the application name
    * @param title - the title of the application to save
    */
   public static void setApplicationTitleInLocalFile(final String appName, String title)
   {
		   // This is static, and the write goes only to the local file, not to the repository.
		   TaskSpaceApplicationWriter.setApplicationTitleInLocalFile(appName, title);
   }
	   
   /**
    * Checks if this application exists on the repository.
    * @param appName application name
    * @throws ConfigServiceException when something goes wrong
    */
   public boolean appExists(String appName) throws ConfigServiceException
   {
	   return m_reader.appExists(appName);   
   }
   
   /**
    * Fetch the value of ReusePopupWindow from application config
    * @return the value read
    * @throws ConfigServiceException
    */
   public boolean getReusePopupWindow() throws ConfigServiceException
   {
      return m_reader.getReusePopupWindow();
   }
   
   /**
    * Sets the value of a property named "Reuse Popup Window" to <code>true</code> or <code>false</code> by invoking setReusePopupWindow() on 
    * the application writer. 
    * @param reusePopupWin <code>true</code> if this should be true else <code>false</code> 
    * @throws ConfigServiceException  when something goes wrong
    */
   public void setReusePopupWindow(boolean reusePopupWin) throws ConfigServiceException
   {
	   m_writer.setReusePopupWindow(reusePopupWin);
   }
   
   /**
    * Returns application ID for current application.
    * 
    * @return application ID
    * @throws ConfigServiceException
    */
   public String getApplicationId () throws ConfigServiceException
   {
     return m_reader.getApplicationId();
   }
   
   /**
    * Returns the list of already added workobject, folder, work queue from current application.
    * @param componentType - given component type
    * @return List  workobject, folder, work queue array based on the given type. 
    * @throws ConfigServiceException
    */
   public List<ApplicationComponent> getTSDataObjects(final String componentType) throws ConfigServiceException
   {
	   return m_reader.getTSDataObjects(componentType);
   }
   
   /**
    * Creates new workobject, folder, work queue object.
    * @param componentType - type of new component
    * @param componentName - component name
    * @param componentPath - path of the newly created component
    * @param componentLabel - label of the newly created component
    * @param componentData - the component definition
    * @return if success returns the newly created object id else null
    * @throws ConfigServiceException - if any error happens
    */
   
   public String newTSDataObject(final String componentType, final String componentName, final String componentPath,final String componentLabel, final String componentData) throws ConfigServiceException
   {
	   // The writer returns null when creation does not produce an id. In that case nothing is
	   // attached to the application and null is passed back to the caller.
	   String componentId = m_writer.newTSDataObject(componentType, componentName, componentPath, componentLabel, componentData);
	   
	   // A newly created object is attached to this application straight away, which also clears
	   // the cached list for its type. Callers should not attach it again themselves.
	   if(null != componentId)
		   addTSDataObjects(componentType, new String[]{componentId});
	   
	   return componentId;
   }
   
   
   
   /**
    * Saves workobject, folder, work queue object.
    * @param componentType - type of component
    * @param componentName - component name
    * @param componentPath - path of the component
    * @param componentLabel - label of the component
    * @param componentData - the component definition
    * @return result of the save
    * @throws ConfigServiceException - if any error happens
    */
   
   public boolean saveTSDataObject(final String componentType, final String componentName, final String componentPath,final String componentLabel, final String componentData) throws ConfigServiceException
   {
	   return m_writer.saveTSDataObject(componentType, componentName, componentPath, componentLabel, componentData);
   }
   
   /**
    * Loads the workobject, folder or work queue's definition
    * @param componentType - component type
    * @param componentId - component id
    * @return if success returns the component definition
    * @throws ConfigServiceException - if any error happens
    */
   public String loadTSDataObject(final String componentType, final String componentId) throws ConfigServiceException
   {
	   return m_reader.loadTSDataObject(componentType, componentId);
   }
   
   /**
    * Adds workobject, folder, work queue to application
    * @param objectType - component object type - FORM, MAPPING, FOLDER, WORK_QUEUE
    * @param componentIds - component object id
    * @throws ConfigServiceException - if any error happens
    */
   public void addTSDataObjects(String objectType, String[] componentIds) throws ConfigServiceException
   {
	   // The repository is written first. The cached list for this type is cleared only after the
	   // writer returns, so a failed write leaves the cache as it was.
	   m_writer.addTSDataObjects(objectType, componentIds);
	   final List tsDataObjects = m_application.getTSDataObjects(objectType);
	   // getTSDataObjects may return null for a type that has never been loaded, so the clear is
	   // guarded. A null list means there is nothing cached to invalidate.
	   if(null != tsDataObjects)
		   tsDataObjects.clear();
   }
   
   /**
    * Remove workobject, folder, work queue from application.
    * @param objectType - FORM, MAPPING, FOLDER, WORK_QUEUE
    * @param componentIds - component object id
    * @throws ConfigServiceException - if any error happens
    */
   public void removeTSDataObjects(String objectType, String[] componentIds) throws ConfigServiceException
   {
	   // This is the same order as addTSDataObjects: the writer removes the components, then the
	   // cached list for the type is cleared so the next read reloads from the repository.
	   m_writer.removeTSDataObjects(objectType, componentIds);
	   final List tsDataObjects = m_application.getTSDataObjects(objectType);
	   if(null != tsDataObjects)
		   tsDataObjects.clear();
   }
   
   /**
    * Removes given workobject, folder, workqueue from the repository
    * @param objType - FORM, MAPPING, FOLDER or WORK_QUEUE
    * @param componentIds - component ids
    * @return boolean - if successful or failure.
    * @throws ConfigServiceException - if any error happens
    */
   public boolean deleteTSDataObjects(final String objType, final String[] componentIds) throws ConfigServiceException
   {
	   //remove first
	   removeTSDataObjects(objType, componentIds);
	   // The result reflects only the repository delete. The detach step before it reports failure
	   // only by throwing.
	   return m_writer.deleteTSDataObjects(objType, componentIds);
   }
   
   /**
    * Checks the workobject, folder and work queue object is present in the repository.
    * @param componentType - FORM, MAPPING, FOLDER, WORKQUEUE
    * @param objectName - component object name
    * @return boolean - on success or failure
    * @throws ConfigServiceException - if error happens.
    */
   public boolean tsDataObjectExists(final String componentType, final String objectName) throws ConfigServiceException
   {
	   return m_reader.tsDataObjectExists(componentType, objectName);
   }
   
   /**
    * Returns the corresponding object id - workobject, folder, work queue object
    * @param componentType - FORM, MAPPING, FOLDER, WORKQUEUE
    * @param objectName - component object name
    * @return object id
    * @throws ConfigServiceException - if error happens.
    */
   public String getTSDataObjectId(final String componentType, final String objectName) throws ConfigServiceException
   {
	   return m_reader.getTSDataObjectId(componentType, objectName);
   }
   
   /**
    * Returns the label of the corresponding work object from  Main Configuration Folder (eg: Forms)
    * @param componentType - FORM, MAPPING, FOLDER, WORKQUEUE
    * @param objectName - component object name
    * @param folder - target folder
    * @return String - corresponding label for the given component
    * @throws ConfigServiceException - if error happens.
    */
   public String getTSDataObjectLabel(final String componentType, final String objectName, final String folder) throws ConfigServiceException
   {
	   return m_reader.getTSDataObjectLabel(componentType, objectName, folder);
   }
   
   /**
    * Returns the workobjects, folders and work queue from the repository.
    * @param objectType - FORM, MAPPING, FOLDER, WORK_QUEUE
     * @return List of objects that are present in the repository based on the given type
    * @throws ConfigServiceException - if error happens.
    */
   public List<ApplicationComponent> getTSDataObjectsFromRepository(String objectType) throws ConfigServiceException
   {
 	  return m_reader.getTSDataObjectsFromRepository(objectType);
   }
   
   /**
    * Returns the workobjects, folders and work queue from the repository.
    * @param objectType - FORM, MAPPING, FOLDER, WORK_QUEUE
    * @param subClasses - subclass type names with comma separated
    * @return List of objects that are present in the repository based on the given type
    * @throws ConfigServiceException - if error happens.
    */
   public List<ApplicationComponent> getTSDataObjectsFromRepository(String objectType, String subClasses) throws ConfigServiceException
   {
	   return m_reader.getTSDataObjectsFromRepository(objectType, subClasses);
   }

   /**
    * Returns the workobjects, folders and work queue from the repository for the given folder path.
    * @param objectType - folder path
    * @return List of objects that are present in the repository for the given path
    * @throws ConfigServiceException - if error happens.
    */
   public List<ApplicationComponent> getTSDataObjectsFromPath(String objectType) throws ConfigServiceException
   {
	   return m_reader.getTSDataObjectsFromPath(objectType);
   }
   /*
    * Method that is called while reading object; recreates the transient reader and writer.
    */
   private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException
   {
       // This calls default deserialization.  
       in.defaultReadObject();  
	// The reader and writer are transient, so they come back null after deserialization and are
	// rebuilt here from the restored application and session manager. This must run after
	// defaultReadObject, because both constructors take m_application and m_sessionMgr, which are
	// only set once the default fields have been read.
	try {
		// The reader is created before the writer, and both wrap the same application instance, so
		// the rebuilt reader sees the same cached lists that the writer's callers clear.
		this.m_reader = new TaskSpaceApplicationReader(m_application,m_sessionMgr);
		this.m_writer = new TaskSpaceApplicationWriter(m_application,m_sessionMgr);
	} catch (ConfigServiceException e) {
		throw new IOException("Cannot recreate application reader or writer", e);
	}
       
   } 
   
   /**
    * Read role specific data from XML
    * @param roleName
    * @return role configuration
    */
   public RoleInfo getRoleConfig(String roleName) throws ConfigServiceException
   {
	   return m_reader.getRoleConfig(roleName);
   }
   
   /**
    * set role specific data
    * @param roleName
    * @param data
    */
   public void setRoleConfig(String roleName, RoleInfo data) throws ConfigServiceException
   {
	   m_writer.setRoleConfig(roleName, data);
   }
   /**
    * Set Folder view config
    * @param data
    * @throws Exception
    */
   public void setFolderViewConfig(RoleInfo data) throws Exception
   {
	   m_writer.setFolderViewConfig(data);
   }
}
