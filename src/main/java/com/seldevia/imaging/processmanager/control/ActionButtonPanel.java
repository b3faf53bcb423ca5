/*
 * Decides which actions and which action menu a tab or an opened folder item shows. The setters
 * record the tab, tab type, folder view config, object type and context; setTab and
 * setFolderViewConfig also overwrite m_displayType, and setFolderViewConfig switches the panel
 * into open-folder mode. loadMenu picks a role-scoped menu whose scope "type" matches the object
 * type, or falls back to a default menu, and caches it in m_menu. getActions builds the action
 * list from either the tab or the folder view config, and getSymchronizedActions merges a fixed
 * set of folder action names with every action id found in the loaded menu tree.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuItemData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActionButtonPanel extends Control {

    private String m_appName;
    private String m_docbase;
    private String m_style;
    private String m_cssClass;
    private boolean m_isFolderTab;
    private boolean m_isOpenItem;
    private String m_objectId;
    private String m_objectType;
    private Context m_context;
    private TaskSpaceActionMenu m_menu;
    /**
     * Set by loadMenu only in its role-menu branch; cleared by setObjectType when the type
     * changes, so the next loadMenu looks the menu up again.
     */
    private boolean m_isMenuLoaded;
    private TaskSpaceTab m_tab;
    private TabType m_tabType;
    /**
     * Stays STANDARD_ACTIONS until setTab with a non-null tab or setFolderViewConfig with a
     * non-null config replaces it.
     */
    private TabActionDisplayType m_displayType = TabActionDisplayType.STANDARD_ACTIONS;
    private FolderViewConfig m_folderViewConfig;

    private final static String CALENDAR_TYPE = "dmc_calendar";
    private final static String DEFAULT_CALENDAR_MENU = "defaultCalendarMenu";

    /**
     * App name and docbase are read once from the session here and have no setters.
     */
    public ActionButtonPanel() {
        super();
        m_appName = (String)SessionState.getAttribute("app");
        m_docbase = SessionManagerHttpBinding.getCurrentDocbase();
    }

    public String getStyle() {
        return m_style;
    }

    public void setStyle(String style) {
        m_style = style;
    }

    public String getCssClass() {
        return m_cssClass;
    }

    public void setCssClass(String cssClass) {
        m_cssClass = cssClass;
    }

    public boolean isFolderTab() {
        return m_isFolderTab;
    }

    public void setFolderTab(boolean isFolderTab) {
        m_isFolderTab = isFolderTab;
    }

    public String getObjectType() {
        return m_objectType;
    }

	/**
	 * Assigning the first type leaves the flag alone; changing an existing type, including to
	 * null, clears it.
	 */
	public void setObjectType(String objectType) {

		// force reload if type changed
		if (m_objectType != null)
			if (!m_objectType.equals(objectType))
				m_isMenuLoaded = false;

		m_objectType = objectType;
	}

    /**
     * True only when loadMenu has produced a non-null menu and the display type is not NO_ACTIONS.
     */
    public boolean displayMenu() {
        if(m_displayType != TabActionDisplayType.NO_ACTIONS && m_menu != null) {
            return true;
        }

        return false;
    }

    public void loadMenu() {

		// make sure we only do it once
		if(m_isMenuLoaded)
            return;

		// The role selected in the session decides which scoped menus are considered.
		String roleName = (String)SessionState.getAttribute("selectedrole");
		TaskSpaceActionMenu menu = null;
		String scopeType = null;
		List<TaskSpaceActionMenu> scopedMenus = null;

		try {
			ITaskSpaceConfigService configSvc = TaskSpaceConfigService.getInstance(m_appName);

			// get the appropriate action menu;
			// if not in the action menu, retrieve the standard one

			if (this.isFolderTab() && m_displayType == TabActionDisplayType.STANDARD_ACTIONS) {

				m_menu = getDefaultMenuForType(m_objectType);
			} else {

				boolean selectedMenuFound = false;
				// check if role-specific menu exists
				scopedMenus = configSvc.getTaskSpaceActionMenusForRole(roleName);
				if (scopedMenus != null && !scopedMenus.isEmpty()) {
					scopeType = null;
					Map scopeNameValuePairs = null;
					if (scopedMenus != null) {
						// The first menu whose scope "type" equals the object type wins; e.g.
						// scopes ["dm_document", "dm_folder"] with object type "dm_folder" select
						// the second menu.
						for (int i = 0; i < scopedMenus.size(); i++) {
							menu = scopedMenus.get(i);

							scopeNameValuePairs = menu.getActionScope()
									.getScopeNameValuePairs();
							scopeType = (String) scopeNameValuePairs
									.get("type");

							if (scopeType.equals(m_objectType)) {
								selectedMenuFound = true;
								break;
							}
						}
					}
				}

				// When nothing matched, menu still holds the last menu in the list, so the flag,
				// not menu, decides the fallback.
				if (selectedMenuFound) {
					m_menu = menu;
				} else {
					m_menu = getDefaultMenuForType(m_objectType);
				}

				m_isMenuLoaded = true;
			}
		} catch (ConfigServiceException e) {
			// Config failures surface as an unchecked exception that carries only the message.
			throw new WrapperRuntimeException(e.getMessage());
		}
	}

	public TaskSpaceActionMenu getDefaultMenu() {
		return m_menu;
	}

	public TaskSpaceTab getTab() {
		return m_tab;
	}

	public void setTab(TaskSpaceTab tab) {
		m_tab = tab;
		// A null tab leaves the current display type unchanged.
		if(m_tab != null) {
			m_displayType = m_tab.getActionsDisplayType();
		}
	}

	public TabType getTabType() {
		return m_tabType;
	}

	public void setTabType(TabType tabType) {
		m_tabType = tabType;
	}

	@SuppressWarnings({"unchecked"})
	public List<TaskSpaceAction> getActions() throws ConfigServiceException {
		List<TaskSpaceAction> actions = new ArrayList<TaskSpaceAction>();

		// first, use displayActionPanel()
		// to check if action panel is not to be displayed at all
		if (!displayActionPanel())
			return actions;
		try {
			// In open-item mode, standard actions come from the tab type's default ids, so
			// m_tabType must be set; any other display type uses the folder view config's own ids.
			if (m_isOpenItem) {
				if (m_displayType == TabActionDisplayType.STANDARD_ACTIONS) {

					actions = getFolderViewActions(m_tabType
							.getDefaultAssignedActions());
				} else {

					actions = getFolderViewActions(m_folderViewConfig
							.getActions());
				}
			} else if (m_tab != null) {

				// With neither open-item mode nor a tab, the empty list is returned.
				actions = m_tab.getTabActions();
			}
		} catch (ConfigServiceException e) {

			throw e;
		}
		return actions;
	}

	// obtains folder view actions from the config objects
	private List<TaskSpaceAction> getFolderViewActions(List<String> actionIds)
			throws ConfigServiceException {

		List<TaskSpaceAction> actions = new ArrayList<TaskSpaceAction>();
		ITaskSpaceConfigService configSvc = null;
		try {
			configSvc = TaskSpaceConfigService.getInstance(m_appName);
			// One config lookup per id, in list order, using the current context; a repeated id
			// yields a repeated action.
			for (String actionId : actionIds) {

				actions.add(configSvc.getTaskSpaceAction(actionId,
						getContext()));
			}
		} catch (ConfigServiceException e) {

			throw e;
		}
		return actions;
	}

    // retrieves a folder menu from the TaskSpace Config service:
    // the calendar menu for calendar types and their subtypes,
    // otherwise the default menu of the current tab type
    @SuppressWarnings({"unchecked"})
    private TaskSpaceActionMenu getDefaultMenuForType(String type) throws ConfigServiceException {

			ITaskSpaceConfigService taskSpaceConfigService = TaskSpaceConfigService
					.getInstance(m_appName);

			// special case for defaultCalendarMenu
			// which does not have an associated tabType
			// but is based on calendar object type
			if (CALENDAR_TYPE.equals(type) || TypeUtil.isSubtypeOf(type, CALENDAR_TYPE)){

				return taskSpaceConfigService.getTaskSpaceActionMenu(
						DEFAULT_CALENDAR_MENU, getContext());
			}
			return taskSpaceConfigService.getTaskSpaceActionMenu(
					m_tabType.getDefaultAssignedMenuId(), getContext());
    }

	public List<String> getSymchronizedActions() {

		// Makes sure m_menu is populated before its ids are collected.
		loadMenu();
		List<String> result = new ArrayList<String>();

		// Only a null tab type or one named "folder" gets synchronized actions; any other tab type
		// gets an empty list.
		if(m_tabType != null && !m_tabType.getName().equals("folder")) {
			return result;
		}

        List<String> internalActionList = getSynchronizedFolderActions();
        List<String> menuActions = null;

		if (m_menu != null) {

			menuActions = getMenuActionIds(m_menu.getRootNode().getChildren());
		}
		if (menuActions != null) {

			// Menu ids are appended after the fixed folder actions, skipping any already present;
			// e.g. menu ids ["delete", "properties"] give the six fixed names followed by
			// "properties".
			for (String menuActionName : menuActions) {
				if (!internalActionList.contains(menuActionName))
					internalActionList.add(menuActionName);
			}
		}
		return internalActionList;
	}

    /**
     * Returns a new list on each call, which getSymchronizedActions then extends in place;
     * subclasses may override it to change the synchronized set.
     */
    protected List<String> getSynchronizedFolderActions() {
        // specify actions that should be directly synchronized with
        // folder menu actions

        List<String> result = new ArrayList<String>();
        result.add("delete");
        result.add("newfolder");
        result.add("import");
        result.add("copy");
        result.add("move");
        result.add("link");
        return result;
    }


    public List<String> getMenuActionIds(List<IActionMenuNode> menuNodes) {

		List<String> actionNames = new ArrayList<String>();
		ActionMenuItemData menuItem = null;
		// Depth-first walk: each menu item contributes its action name and its target action id,
		// sub menus are recursed into, and other node types add nothing.
		for(IActionMenuNode subMenuNode : menuNodes) {

			if (subMenuNode.getMenuItemType() == MenuItemType.MENU_ITEM) {

				menuItem = subMenuNode.getMenuItemData();
				actionNames.add(menuItem.getActionName());

                // targetActionId allows matching an action by id
                // rather than by its name
				actionNames.add(menuItem.getTargetActionId());
			}
            if (subMenuNode.getMenuItemType() == MenuItemType.SUB_MENU) {
                actionNames.addAll(getMenuActionIds(subMenuNode.getChildren()));
            }
		}
		return actionNames;
	}

    public boolean displayActionPanel() {
        // The panel is hidden when there is neither a tab nor an open item, or when actions are
        // switched off.
        if((m_tab == null && !m_isOpenItem) || m_displayType == TabActionDisplayType.NO_ACTIONS)
            return false;

        return true;
    }

    public String getObjectId() {
        return m_objectId;
    }

    public void setObjectId(String objectId) {
        m_objectId = objectId;
    }

    public Context getContext() {
        return m_context;
    }

    public void setContext(Context context) {
        m_context = context;
    }

    public String getAppName() {
        return m_appName;
    }

    public String getDocbase() {
        return m_docbase;
    }

    public boolean isOpenItem() {
        return m_isOpenItem;
    }

    public void setOpenItem(boolean isOpenItem) {
        m_isOpenItem = isOpenItem;
    }

    public void setFolderViewConfig(FolderViewConfig folderViewConfig) {
        m_folderViewConfig = folderViewConfig;
        // A non-null config switches to open-folder mode and drops the tab, so getActions reads
        // from this config; a null config leaves all state as it was.
        if(m_folderViewConfig != null) {
            m_isOpenItem = true;
            m_isFolderTab = true;
            m_tab = null;
            m_displayType = m_folderViewConfig.getActionAssignment();
        }
    }
}
