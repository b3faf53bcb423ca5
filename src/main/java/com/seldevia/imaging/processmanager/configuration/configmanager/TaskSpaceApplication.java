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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-application configuration holder. Most collections start empty rather than null, but setters
 * accept any value, including null, and keep the caller's object rather than a copy.
 */
public class TaskSpaceApplication implements ITaskSpaceApplication, Serializable
{

	/**
	 * Left null until setParentAppsMap is called, so callers of getParentAppsMap must handle null.
	 */
	private HashMap<String, String> m_parentAppsMap = null;
	private String m_parentApplication;
	private List<String> m_parentAppsNames;
	private String m_applicationPath;
	private String m_docbase;
	private String m_name;
	private String m_title;
	private String m_id;
	private HashMap<String, RoleInfo> m_roleInfoMap = new HashMap<String, RoleInfo>();
	private List<TabType> m_tabTypes = new ArrayList<TabType>();
	private List<TaskSpaceTab> m_tabs = new ArrayList<TaskSpaceTab>();
	private List<TaskSpaceAction> m_actions = new ArrayList<TaskSpaceAction>();
	private List<TaskSpaceActionMenu> m_menus = new ArrayList<TaskSpaceActionMenu>();
	private HashMap<String, TaskSpaceTab> m_tabsMap = new HashMap<String, TaskSpaceTab>();
	private HashMap<String, TaskSpaceAction> m_actionsMap = new HashMap<String, TaskSpaceAction>();
	private HashMap<String, TaskSpaceActionMenu> m_menuMap = new HashMap<String, TaskSpaceActionMenu>();
	private List<RoleInfo> m_roles = new ArrayList<RoleInfo>();
	private List<TypeInfo> m_types = new ArrayList<TypeInfo>();
	private List<TaskSpaceComponent> m_components = new ArrayList<TaskSpaceComponent>();
	/**
	 * The field name keeps the "assgined" spelling used by its getter and setter; renaming it
	 * alone would leave those accessors unchanged.
	 */
	private HashMap<String, List<TaskSpaceTab>> m_assginedTabs = new HashMap<String, List<TaskSpaceTab>>();
	private HashMap<String, List<TaskSpaceActionMenu>> m_assignedMenus = new HashMap<String, List<TaskSpaceActionMenu>>();
	private List<ApplicationComponent> m_workQueues = new ArrayList<ApplicationComponent>();
	/**
	 * Parent app names, object types, import dialog types and the rescan config have no initial
	 * value and stay null until set.
	 */
	private String[] m_objectTypes;
	private List<String> m_objectTypesForImportDialog;
	private RescanConfig m_rescanConfig;
	private List<ProcessInfo> m_processes = new ArrayList<ProcessInfo>();
	private ExcludedItems m_excludedItems;
	private List<ApplicationComponent> m_dashboards = new ArrayList<ApplicationComponent>();
	/**
	 * Keyed by config name; a name that was never set returns null from getTSDataObjects, not an
	 * empty list.
	 */
	private Map<String, List<ApplicationComponent>> m_tsDataObjects = new HashMap<String, List<ApplicationComponent>>();

	/**
	 * Constructor
	 *
	 * @param name
	 *            of the application, which must be supplied
	 * @param docbase
	 *            name, which must be supplied
	 */
	public TaskSpaceApplication(String name, String docbase)
	{
		m_docbase = docbase;
		m_name = name;
	}

	/**
	 * Get the application excluded items.
	 *
	 * @return
	 */
	@Override
	public ExcludedItems getExcludedItems()
	{
		return m_excludedItems;
	}

	/**
	 * Set Application excluded items.
	 *
	 * @param excludedItems
	 */
	public void setExcludedItems(ExcludedItems excludedItems)
	{
		m_excludedItems = excludedItems;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName()
	{
		return m_name;
	}

	/**
	 * Sets the application name
	 *
	 * @param appName
	 */
	public void setName(String appName)
	{
		m_name = appName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDocbase()
	{
		return m_docbase;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDocbase(String docbase)
	{
		m_docbase = docbase;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TabType> getTabTypes()
	{
		return m_tabTypes;
	}

	/**
	 * Sets a list of tab types for the taskspace application
	 *
	 * @param tabTypes
	 */
	public void setTabTypes(List<TabType> tabTypes)
	{
		m_tabTypes = tabTypes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TaskSpaceTab> getTabs()
	{
		// Lazy fill: when the list is null or empty it is rebuilt from the tabs map. A list that
		// is non-empty but stale is never refreshed from the map.
		if (m_tabs == null || m_tabs.size() == 0)
		{
			if (m_tabs == null)
				m_tabs = new ArrayList<TaskSpaceTab>();
			// HashMap iteration order is unspecified, so tabs copied from the map have no
			// guaranteed order.
			for (Map.Entry<String, TaskSpaceTab> e : getTabsMap().entrySet())
			{
				// Adds into the stored list itself, so a list passed to setTabs is changed in
				// place when it was empty.
				m_tabs.add(e.getValue());
			}
		}
		return m_tabs;
	}

	/**
	 * Sets a list of tabs for the task space application
	 *
	 * @param tabs
	 */
	public void setTabs(List<TaskSpaceTab> tabs)
	{
		m_tabs = tabs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TaskSpaceAction> getActions()
	{
		// Same lazy fill as getTabs, taking values from the actions map when the list is null or
		// empty.
		if (m_actions == null || m_actions.size() == 0)
		{
			if (m_actions == null)
				m_actions = new ArrayList<TaskSpaceAction>();
			for (Map.Entry<String, TaskSpaceAction> e : getActionsMap().entrySet())
			{
				m_actions.add(e.getValue());
			}
		}
		return m_actions;
	}

	/**
	 * Sets a list of actions for the task space application
	 *
	 * @param actions
	 */
	public void setActions(List<TaskSpaceAction> actions)
	{
		m_actions = actions;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TaskSpaceActionMenu> getMenus()
	{
		// Same lazy fill as getTabs, taking values from the menu map when the list is null or
		// empty.
		if (m_menus == null || m_menus.size() == 0)
		{
			if (m_menus == null)
				m_menus = new ArrayList<TaskSpaceActionMenu>();
			for (Map.Entry<String, TaskSpaceActionMenu> e : getMenuMap().entrySet())
			{
				m_menus.add(e.getValue());
			}
		}
		return m_menus;
	}

	/**
	 * Sets a list of menus for the task space application
	 *
	 * @param menus
	 */
	public void setMenus(List<TaskSpaceActionMenu> menus)
	{
		m_menus = menus;
	}

	/**
	 * Gets the Roles.
	 *
	 * @return
	 */
	public List<RoleInfo> getRoles()
	{
		return m_roles;
	}

	/**
	 * Gets the Processes.
	 *
	 * @return
	 */
	public List<ProcessInfo> getProcesses()
	{
		return m_processes;
	}

	/**
	 * Sets roles of the task space application.
	 *
	 * @param roles
	 */
	public void setRoles(List<RoleInfo> roles)
	{
		m_roles = roles;
	}

	/**
	 * Gets the Types.
	 *
	 * @return
	 */
	@Override
	public List<TypeInfo> getTypes()
	{
		return m_types;
	}

	/**
	 * Sets the types of the task space application
	 *
	 * @param types
	 */
	@Override
	public void setTypes(List<TypeInfo> types)
	{
		m_types = types;
	}

	/**
	 * Sets the processes of the task space application
	 *
	 * @param processes
	 */
	@Override
	public void setProcesses(List<ProcessInfo> processes)
	{
		m_processes = processes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TaskSpaceComponent> getTaskSpaceComponents()
	{
		return m_components;
	}

	/**
	 * Sets the TaskSpace Components of the task space application
	 *
	 * @param components
	 */
	public void setTaskSpaceComponents(List<TaskSpaceComponent> components)
	{
		m_components = components;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getParentApplication()
	{
		return m_parentApplication;
	}

	/**
	 * Sets the parent application of the task space application
	 *
	 * @param parentApp
	 */
	public void setParentApplication(String parentApp)
	{
		m_parentApplication = parentApp;
	}

	/**
	 * Gets the TabsMap.
	 *
	 * @return
	 */
	@Override
	public HashMap<String, TaskSpaceTab> getTabsMap()
	{
		return m_tabsMap;
	}

	/**
	 * Sets the TabsMap.
	 *
	 * @param tabsMap
	 */
	public void setTabsMap(HashMap<String, TaskSpaceTab> tabsMap)
	{
		m_tabsMap = tabsMap;
	}

	/**
	 * Gets the ActionsMap.
	 *
	 * @return
	 */
	public HashMap<String, TaskSpaceAction> getActionsMap()
	{
		return m_actionsMap;
	}

	/**
	 * Sets the ActionsMap.
	 *
	 * @param actionsMap
	 */
	public void setActionsMap(HashMap<String, TaskSpaceAction> actionsMap)
	{
		m_actionsMap = actionsMap;
	}

	/**
	 * Gets the MenuMap.
	 *
	 * @return
	 */
	public HashMap<String, TaskSpaceActionMenu> getMenuMap()
	{
		return m_menuMap;
	}

	/**
	 * Sets the MenuMap.
	 *
	 * @param menuMap
	 */
	public void setMenuMap(HashMap<String, TaskSpaceActionMenu> menuMap)
	{
		m_menuMap = menuMap;
	}

	/**
	 * Gets the Assginedtabs.
	 *
	 * @return
	 */
	public HashMap<String, List<TaskSpaceTab>> getAssginedTabs()
	{
		return m_assginedTabs;
	}

	/**
	 * Set AssignedTabs
	 *
	 * @param assginedTabs
	 */
	public void setAssginedTabs(HashMap<String, List<TaskSpaceTab>> assginedTabs)
	{
		m_assginedTabs = assginedTabs;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HashMap<String, List<TaskSpaceActionMenu>> getAssignedMenus()
	{
		return m_assignedMenus;
	}

	/**
	 * Sets the AssignedMenus.
	 *
	 * @param assignedMenus
	 */
	public void setAssignedMenus(
			HashMap<String, List<TaskSpaceActionMenu>> assignedMenus)
	{
		m_assignedMenus = assignedMenus;
	}

	/**
	 * Gets the WorkManagerComponents of this Application.
	 *
	 * @return
	 */
	public List<ApplicationComponent> getWorkQueues()
	{
		return m_workQueues;
	}

	/**
	 * Sets the WorkManagerComponents of this Application.
	 *
	 * @param components
	 */
	public void setWorkQueues(List<ApplicationComponent> components)
	{
		m_workQueues = components;
	}

	/**
	 * Gets the application path.
	 *
	 * @return
	 * @throws ConfigServiceException
	 */
	public String getApplicationPath() throws ConfigServiceException
	{
		return m_applicationPath;
	}

	/**
	 * Sets a path to access the configuration data for this application.
	 *
	 * @param appPath
	 * @throws ConfigServiceException
	 */
	public void setApplicationPath(String appPath) throws ConfigServiceException
	{
		m_applicationPath = appPath;
	}

	/**
	 * Gets a list of names of the parent applications.
	 *
	 * @return
	 * @throws ConfigServiceException
	 */
	public List<String> getParentAppsNames() throws ConfigServiceException
	{
		return m_parentAppsNames;
	}

	/**
	 * Sets the parent applications names
	 *
	 * @param appNames
	 * @throws ConfigServiceException
	 */
	public void setParentAppsNames(List<String> appNames)
			throws ConfigServiceException
	{
		m_parentAppsNames = appNames;
	}

	/**
	 * Gets an array of the application object types.
	 *
	 * @return
	 * @throws ConfigServiceException
	 */
	public String[] getObjectTypes() throws ConfigServiceException
	{
		return m_objectTypes;
	}

	/**
	 * Sets the application object types.
	 *
	 * @param objectTypes
	 * @throws ConfigServiceException
	 */
	public void setObjectTypes(String[] objectTypes)
			throws ConfigServiceException
	{
		m_objectTypes = objectTypes;
	}

	/**
	 * Get the application object types for the import dialog.
	 *
	 * @return
	 * @throws ConfigServiceException
	 */
	public List<String> getObjectTypesForImportDialog()
			throws ConfigServiceException
	{
		return m_objectTypesForImportDialog;
	}

	/**
	 * @param objectTypesForImportDialog
	 * @throws ConfigServiceException
	 */
	public void setObjectTypesForImportDialog(
			List<String> objectTypesForImportDialog)
			throws ConfigServiceException
	{
		m_objectTypesForImportDialog = objectTypesForImportDialog;
	}

	/**
	 * Gets the Rescan configuration object.
	 *
	 * @return
	 * @throws ConfigServiceException
	 */
	public RescanConfig getRescanConfig() throws ConfigServiceException
	{
		return m_rescanConfig;
	}

	/**
	 * Sets the Rescan configuration object.
	 *
	 * @param rescanConfig
	 * @throws ConfigServiceException
	 */
	public void setRescanConfig(RescanConfig rescanConfig)
			throws ConfigServiceException
	{
		m_rescanConfig = rescanConfig;
	}

	/**
	 * Gets a Map with the parent application GUIDs
	 *
	 * @return
	 * @throws ConfigServiceException
	 */
	public HashMap<String, String> getParentAppsMap()
			throws ConfigServiceException
	{
		return m_parentAppsMap;
	}

	/**
	 * Sets the parent application GUIDs.
	 *
	 * @param parentAppsMap
	 */
	public void setParentAppsMap(HashMap<String, String> parentAppsMap)
			throws ConfigServiceException
	{
		m_parentAppsMap = parentAppsMap;
	}

	/**
	 * Gets the Title.
	 *
	 * @return
	 */
	public String getTitle()
	{
		return m_title;
	}

	/**
	 * Sets the Title.
	 *
	 * @param title
	 */
	public void setTitle(String title)
	{
		m_title = title;
	}

	/**
	 * Set the id for this application
	 *
	 * @param id
	 */
	public void setId(String id)
	{
		m_id = id;
	}

	/**
	 * Gets the id of this application
	 *
	 * @return
	 */
	public String getId()
	{
		return m_id;
	}

	@Override
	public List<ApplicationComponent> getDashboardComponents()
	{
		return m_dashboards;
	}

	@Override
	public void setDashboardComponents(List<ApplicationComponent> dashboards)
			throws ConfigServiceException
	{
		m_dashboards = dashboards;
	}

	@Override
	public List<ApplicationComponent> getTSDataObjects(String configName) throws ConfigServiceException
	{
		return m_tsDataObjects.get(configName);
	}

	@Override
	public void setTSDataObjects(String configName, List<ApplicationComponent> tsDataObjectsComponents)
			throws ConfigServiceException
	{
		// Removing before put does not change the result, since put already replaces an existing
		// entry for the same key.
		m_tsDataObjects.remove(configName);
		m_tsDataObjects.put(configName, tsDataObjectsComponents);
	}

	/**
	 * @return the role info stored for the given role name
	 */
	public RoleInfo getRoleInfo(String roleName)
	{
		// Returns null for a role name that was never stored.
		return m_roleInfoMap.get(roleName);
	}

	/**
	 * @param roleName
	 *            the role name
	 * @param roleInfo
	 *            the role info to store for that role
	 */
	public void setRoleInfo(String roleName, RoleInfo roleInfo)
	{
		// A second call with the same role name replaces the earlier RoleInfo.
		this.m_roleInfoMap.put(roleName, roleInfo);
	}

	/**
	 * Changing this value makes earlier serialized forms of this class fail to deserialize.
	 */
	private static final long serialVersionUID = 6500011111111L;
}
