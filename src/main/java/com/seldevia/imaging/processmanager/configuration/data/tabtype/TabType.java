/*
 * Holds the settings of one kind of tab: the component it shows, whether it can be configured and
 * with which form, whether it takes actions, and the default actions and menu assigned to it.
 * These sit on top of the id, label and visibility flags kept by TaskSpaceConfigData.
 */
package com.seldevia.imaging.processmanager.configuration.data.tabtype;

import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;

import java.util.List;

public class TabType extends TaskSpaceConfigData {

	private boolean m_actionable;
	
	private List<String> m_defaultAssignedActions;
	
	private String m_defaultAssignedMenuId;
	
	/**
	 * Starts as false, but the only constructor always overwrites it.
	 */
	public boolean m_configurable = false;

	public String m_componentId;

	public String m_configForm;

	public static final String TYPE_SEARCH = "search";

	public static final String TYPE_TASKLIST = "tasklist";

	public static final String TYPE_PROCESSES = "processes";

	public static final String TYPE_QUEUEMGMT = "queuemgmt";

	public static final String TYPE_ADMIN = "admin";

	public static final String TYPE_FOLDER = "folder";

	public static final String TYPE_CONFIG = "config";

	public static final String TYPE_DASHBOARD = "dashboard";

	public TabType(String tabId, String label, boolean visible,
			boolean enabled, String component, boolean configurable,
			String configForm, boolean actionable, List<String> actions , String menuId) {
		// The base class gets an empty string as its last argument for every tab type.
		super(tabId, label, visible, enabled, "");
		m_componentId = component;
		m_configurable = configurable;
		m_configForm = configForm;
		m_actionable = actionable;
		// The list is stored as the given reference, so any later change the caller makes to it
		// shows through getDefaultAssignedActions.
		m_defaultAssignedActions = actions;
		m_defaultAssignedMenuId = menuId;
	}
                                                                                                    
	public boolean isConfigurable() {
		return m_configurable;
	}

	public boolean isActionable() {
		return m_actionable;
	}

	public List<String> getDefaultAssignedActions() {
		return m_defaultAssignedActions;
	}

	public String getDefaultAssignedMenuId() {
		return m_defaultAssignedMenuId;
	}
}
