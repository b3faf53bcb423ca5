/*
 * Base configuration object for a tab, adding type, tooltip, description, a default flag and tab
 * actions to the name, label, flags and raw data kept by TaskSpaceConfigData. newInstance picks a
 * subclass from the type string. validate checks the name and label and reports failures with
 * localized messages from a shared, lazily created resource bundle. toXML writes the tab out as a
 * tab element, and subclasses may override getConfigData, validate and configDataToXML to handle
 * their own data.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskSpaceTab extends TaskSpaceConfigData {
    /**
     * Only set through setDefault; neither validate nor toXML reads it.
     */
    private boolean m_isDefault = false;
    private String m_toolTip;
    private String m_type;
    private String m_description;
    /**
     * Upper bound for plain-text labels; labels starting with the name plus ".label" are treated
     * as NLS keys and exempt.
     */
    private static final int LABEL_MAXIMUM_LENGTH = 32;
    /**
     * Shared by every tab and created on the first getNlsResourceBundleInstance call.
     */
    private static NlsResourceBundle m_resourceBundle = null;
    
	/**
	 * Null until setTabActions or the first addTabAction call, so getTabActions can return null.
	 */
	private List<TaskSpaceAction> m_tabActions = null;

    /**
     * Tabs show the standard actions unless setActionsDisplayType changes this.
     */
    private TabActionDisplayType m_actionsDisplayType = TabActionDisplayType.STANDARD_ACTIONS;

    /**
     * Maps the type string to a class: search, processes, queuemgmt, tasklist, config, admin,
     * folder and dashboard each get their own subclass, and any other type gets a plain
     * TaskSpaceTab. The comparison is exact and case-sensitive, and type must not be null because
     * equals is called on it.
     */
    public static TaskSpaceTab newInstance(String name, String label,
            boolean enabled, boolean visible, String type, String descr,
            String toolTip, String data) {
        TaskSpaceTab tab = null;

        if (type.equals("search"))
            tab = new SearchTab(name, label, enabled, visible, type, descr,
                    toolTip, data);
        else if (type.equals("processes"))
            tab = new ProcessesTab(name, label, enabled, visible, type, descr,
                    toolTip, data);
        else if (type.equals("queuemgmt"))
            tab = new QueueMgmtTab(name, label, enabled, visible, type, descr,
                    toolTip, data);
        else if (type.equals("tasklist"))
            tab = new TaskListTab(name, label, enabled, visible, type, descr,
                    toolTip, data);
        else if (type.equals("config"))
            tab = new ConfigTab(name, label, enabled, visible, type, descr,
                    toolTip, data);
        else if (type.equals("admin"))
            tab = new AdminTab(name, label, enabled, visible, type, descr,
                    toolTip, data);
        else if (type.equals("folder"))
        	tab = new FolderTab(name, label, enabled, visible, type, descr, toolTip, data);
        else if (type.equals("dashboard"))
        	tab = new DashboardTab(name, label, enabled, visible, type, descr, toolTip, data);
        else
            tab = new TaskSpaceTab(name, label, enabled, visible, type, descr,
                    toolTip, data);

        return tab;
    }

    public TaskSpaceTab(String name, String label, boolean enabled,
            boolean visible, String type, String descr, String toolTip,
            String data) {
        super(name, label, enabled, visible, data);
        this.m_type = type;
        this.m_toolTip = toolTip;
        this.m_description = descr;
        // Initialize any local member data from configuration
        try {
            // Calls getConfigData, which a subclass may override, before any subclass field
            // initializers or constructor body run; a ConfigServiceException is logged and
            // construction still completes.
            getConfigData();
        } catch (ConfigServiceException e) {
            DfLogger.error(this,
                    "failed to initialize member variables with configuration data",
                    null, e);
        }
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        this.m_type = type;
    }

    public boolean isDefault() {
        return m_isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.m_isDefault = isDefault;
    }

    public String getToolTip() {
        return m_toolTip;
    }

    public void setToolTip(String toolTip) {
        this.m_toolTip = toolTip;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        this.m_description = description;
    }

    public static NlsResourceBundle getNlsResourceBundleInstance() {
        if (m_resourceBundle == null) {
            // Create an instance of resource bundle using the bundle name
            m_resourceBundle = new NlsResourceBundle(
                    "com.seldevia.webcomponent.xforms.configform.TabConfigNlsProp");
        }
        return m_resourceBundle;
    }

    /**
     * Checks that the tab has a valid name and a non-empty label of acceptable length.
     * 
     * @param session
     * @return true if the tab is valid
     * @throws TabConfigException if the name or label is invalid
     */
    public boolean validate(IDfSession session) throws TabConfigException {
        // Each failed check throws a TabConfigException with a localized message, so the method
        // either throws or returns true.
        boolean valid = false;
        NlsResourceBundle bundle = TaskSpaceTab.getNlsResourceBundleInstance();
        String name = getName();
        String label = getLabel();

        valid = name != null && name.length() > 0;
        // Disallow empty Tab names
        if (!valid) {
            String errMessage = bundle.getString(
                    "MSG_TAB_NAME_EMPTY",
                    LocaleService.getLocale());
            throw new TabConfigException(errMessage);
        }

        // Tab names may only contain letters, digits and underscores
        Pattern pattern = Pattern.compile("[a-zA-Z0-9_]*",
                Pattern.CASE_INSENSITIVE);
        // matches() requires the whole name to fit the pattern, so "my_tab1" passes while "my-tab"
        // or "tab 1" throws MSG_TAB_NAME_INVALID.
        Matcher matcher = pattern.matcher(name);
        valid = matcher.matches();
        if (!valid) {
            String errMessage = bundle.getString(
                    "MSG_TAB_NAME_INVALID",
                    LocaleService.getLocale());
            throw new TabConfigException(errMessage);
        }

        // Labels must not be empty
        if (valid) {
            // valid is always true here, because a failed name check has already thrown.
            valid = label != null && label.length() > 0;
            if (!valid) {
                String errMessage = bundle.getString(
                        "MSG_TAB_LABEL_EMPTY",
                        LocaleService.getLocale());
                throw new TabConfigException(errMessage);
            } else {
                // labels could be text or NLS keys. If text must not exceed 32
                // characters.
                if (label.startsWith(name + ".label") == false
                        && label.length() > LABEL_MAXIMUM_LENGTH) {
                    // With name "inbox", a plain label of 40 characters throws here, while
                    // "inbox.label.title" is treated as an NLS key and passes at any length.
                    String errMessage = bundle.getString(
                            "MSG_TAB_LABEL_TOO_LONG",
                            LocaleService.getLocale());
                    throw new TabConfigException(errMessage);
                }
            }
        }
        return valid;
    }

    /**
     * The base version returns m_data unchanged; the constructor calls it, and subclasses may
     * override it.
     */
    public String getConfigData() throws ConfigServiceException {
        // The config data is entirely stored in the parent class member
        // variable.
        return this.m_data;
    }

    /**
     * Builds the element from NLS keys derived from the name, not from the stored label,
     * description or tooltip: name "inbox" gives <label>inbox.label</label>,
     * <descr>inbox.descr</descr> and <tooltip>inbox.tooltip</tooltip>.
     */
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<tab>");
        buf.append(addTag(getName(), "name"));
        buf.append(addTag(getName() + ".label", "label"));
        buf.append(addTag(getType(), "type"));
        buf.append(addTag(getName() + ".descr", "descr"));
        buf.append(addTag(getName() + ".tooltip", "tooltip"));
        // enabled is always written as true, whatever the tab's enabled flag holds.
        buf.append(addTag("true", "enabled"));
        // configDataToXML supplies the content of the data element; the base version gives an
        // empty <data></data>.
        buf.append(addTag(configDataToXML(), "data"));
        buf.append("</");
        buf.append("tab");
        buf.append(">");
        return buf.toString();
    }

    /**
     * Wraps the value between a start tag and an end tag exactly as given; a null value becomes
     * the text null through StringBuilder.append.
     */
    private String addTag(String value, String tagname) {
        StringBuilder buf = new StringBuilder();
        String start = "<" + tagname + ">";
        String end = "</" + tagname + ">";
        buf.append(start);
        buf.append(value);
        buf.append(end);
        return buf.toString();
    }

    /**
     * Hook for subclasses to serialize their own config data into toXML; empty by default.
     */
    public String configDataToXML() {
        return "";
    }

    public List<TaskSpaceAction> getTabActions() {
        return m_tabActions;
    }


    /**
     * Keeps the list reference as given, so later addTabAction calls add to the caller's list.
     */
    public void setTabActions(List<TaskSpaceAction> tabActions) {
        this.m_tabActions = tabActions;
    }

    /**
     *  Each tab can display actions with an enumeration
     *  describing which actions to show.
     * @param action
     */
    public void addTabAction(TaskSpaceAction action)
    {
        // The list is created on first use when setTabActions has not supplied one.
        if (m_tabActions == null) {
            m_tabActions = new ArrayList<TaskSpaceAction>();
        }
        m_tabActions.add(action);
    }

    /**
     * Get the ActionDisplayType
     */
    public TabActionDisplayType getActionsDisplayType() {
        return m_actionsDisplayType;
    }

    /**
     * Specify whether the default standard tab standard tab actions
     * should be displayed, none should be displayed, or specific
     * actions should be displayed.
     *
     * @param actionDisplayType
     */
    public void setActionsDisplayType(TabActionDisplayType actionDisplayType) {
        this.m_actionsDisplayType = actionDisplayType;
    }


}
