package com.seldevia.webcomponent.xforms.configform;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TabConfigException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.tab.TabActionDisplayType;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTabFactory;
import com.seldevia.imaging.processmanager.configuration.utils.ConfigServiceUtil;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TabConfig extends ConfigFormComponent
{
        /*------------------------------------------------------------------*
        * Class variables
        *------------------------------------------------------------------*/

    /**
     * @link #setNew
     * @link #isNew
     */
    private boolean m_isNew = true;

    private static final String s_TabType = "type";
    private static final String s_TabName = "name";
    private static final String s_TabDesc = "descr";
    private static final String s_TabLbl = "label";
    private static final String s_TabTolltip = "tooltip";
    private static final String s_TabData = "data";

    private static final String s_TabNode = "tab";
    private static final String s_TabActions = "actions"; // This node has all the Actions assigned to this Tab
    private static final String s_TabAction = "action"; // This node has one Action assigned to this Tab
    private static final String s_TabActionDisplay = "action-display"; // Determine what 'side panel' actions appear in the taskspace

    public static String CONTROL_ERRORMSG_PANEL = "errmsgpanel";

    public static String CONTROL_ERRORMSG_LABEL = "errmsglbl";

    private String m_errmessage;

    private List<String[]> m_arrAvailableActions = null;

    private List<String[]> m_arrAssignedActions = null;

    public static final String MSG_GLOBAL_ACTION_LABEL = "MSG_GLOBAL_ACTION_LABEL";
    public static final String MSG_GLOBAL_ACTION_TIP = "MSG_GLOBAL_ACTION_TIP";
    public static final String CTRL_GLOBAL_ACTION_LABEL_LABEL = "lblGlobalActionLabel";
    public static final String CTRL_GLOBAL_ACTION_LABEL_TEXT = "txtGlobalActionLabel";
    public static final String CTRL_GLOBAL_ACTION_TIP_LABEL = "lblGlobalActionTip";
    public static final String CTRL_GLOBAL_ACTION_TIP_TEXT = "txtGlobalActionTip";

    public static final String CTRL_TAB_ACTION_SELECTOR = "lstTabActionSelector"; // MultiSelector control ID
    public static final String CTRL_STANDARD_RADIO = "btnStandard"; // Radio control ID for Standard Action Panel display option
    public static final String CTRL_OVERRIDE_RADIO = "btnOverride"; // Radio control ID for Override Action Panel display option
    public static final String CTRL_NO_DISPLAY_RADIO = "btnNoDisplay"; // Radio control ID for No Action Panel display option
    public static final String CTRL_TAB_ACTIONS_PANEL = "pnlTabActions"; // Id of the panel which holds the multi-select action selector
    public static final String MSG_CLASSIC = "MSG_CLASSIC";
    public static final String MSG_OVERRIDE = "MSG_OVERRIDE";
    public static final String MSG_NO_DISPLAY = "MSG_NO_DISPLAY";

    /**
     * Public Methods
     */

    @Override
    public void onInit(ArgumentList args)
    {
        try
        {
            // object_name identifies an existing tab; nodeIds is the fallback when it is absent.
            String objectName = args.get("object_name");
            if (objectName == null)
                objectName = args.get("nodeIds");

            String tabType = null;
            // A supplied tab_type means a new tab is being created from that type, so no stored
            // data is preloaded below.
            if (args.get("tab_type") != null)
                tabType = args.get("tab_type");

            String isNewValue = args.get("isNew");
            // Anything other than a case-insensitive "true" in isNew, including its absence, means
            // edit mode.
            m_isNew = ((isNewValue != null) && Boolean.valueOf(isNewValue));

            //Add some parameters to the list
            args.replace("mode", m_isNew ? "create" : "edit");
            // The application name comes from the session attribute "app" and is used both as a
            // form argument and to find the application manager.
            String appName = (String) SessionState.getAttribute("app");
            args.replace("appname", appName);

            TaskSpaceApplicationManager applicationManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
            String configFormPath = null;

            // Read template name
            if (tabType != null)
                configFormPath = applicationManager.getConfigForm(tabType);
            else
                configFormPath = applicationManager.getConfigFormForTab(objectName);

            args.replace("configtemplateName", configFormPath);

            String afi = null;
            // Preset data for configuration form

            if (tabType == null)
                afi = applicationManager.getTabConfigData(objectName, TaskSpaceUtil.getLocaleString());

            // Stored configuration is turned into the XForms instance only when data was found;
            // otherwise the form starts from its template.
            if (afi != null)
                args.replace("configdata", makeformsInstance(afi, configFormPath));

            //Hide the error message panel that may be shown by callback
            Panel innercomp = (Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class);
            // The panel is hidden before super.onInit so a message from an earlier failed save
            // does not reappear.
            innercomp.setVisible(false);

            // super.onInit must run after the argument list is complete, since it reads mode,
            // appname, configtemplateName and configdata.
            super.onInit(args);
        }
        catch (Exception e)
        {
            throw new WrapperRuntimeException(e.getMessage(), e);
        }
        // Runs after super.onInit so the selector and radio controls exist when they are filled
        // and set.
        initTabActionControls();
    }

    protected void initTabActionControls() {

        MultiSelector multiselector = (MultiSelector) getControl(CTRL_TAB_ACTION_SELECTOR, MultiSelector.class);
        TaskSpaceApplicationManager applicationManager = null;
        TaskSpaceTab tabToEdit = null;
        try {
            applicationManager = TaskSpaceUtil.getApplicationManager((String) SessionState.getAttribute("app"), getCurrentDocbase());

            List<TaskSpaceAction> availableActions = applicationManager.getActions();

            // Every action known to the application is offered; each entry is a key and label pair
            // set to the action name.
            m_arrAvailableActions = new ArrayList<String[]>(availableActions.size());
            // Create an array of all available actions, so that we can select a subset for display in the selector in the UI
            for (TaskSpaceAction action : availableActions) {
                String actionName = action.getName();
                m_arrAvailableActions.add(new String[]{actionName, actionName});
            }

            if (m_isNew) {
                m_arrAssignedActions = getDefaultAssignedActions(applicationManager);
                selectActionPanelDisplayOption(TabActionDisplayType.STANDARD_ACTIONS);
            }  else {
                // If the TabConfig dialog is editing an existing tab then find the appropriate set of actions
                tabToEdit = applicationManager.getTabById(StringUtils.defaultString(getInitArgs().get("object_name"), getInitArgs().get("nodeIds")));
                // Get the action names assigned to the Tab
                List<TaskSpaceAction> tabActions = tabToEdit.getTabActions();
                // A tab with no actions leaves m_arrAssignedActions null, so the selector's chosen
                // list is left unset.
                if (tabActions != null && tabActions.size() > 0) {
                    m_arrAssignedActions = new ArrayList<String[]>();
                    for (TaskSpaceAction action : tabActions) {
                        String actionName = action.getName();
                        m_arrAssignedActions.add(new String[]{actionName, actionName});
                    }
                }

                selectActionPanelDisplayOption(tabToEdit.getActionsDisplayType());
            }
        } catch (ConfigServiceException e1) {
            throw new WrapperRuntimeException(e1.getMessage(), e1);
        }

        if (multiselector != null) {
            multiselector.setItemsLabel(getString("MSG_AVAIL_ACTION_LABEL"));
            multiselector.setSelectedItemsLabel(getString("MSG_ASSIGNED_ACTION_LABEL"));
            multiselector.getItemsListBoxControl().setToolTip(getString("MSG_AVAIL_ACTION_TIP"));
            multiselector.getSelectedItemsListBoxControl().setToolTip(getString("MSG_ASSIGNED_ACTION_TIP"));
            multiselector.setItems(m_arrAvailableActions);
            if (m_arrAssignedActions != null)
                multiselector.setSelectedItems(m_arrAssignedActions);
            multiselector.setEnabled(true);
        }
    }

    @Override
    public boolean canCommitChanges()
    {
        // Always true; errors are reported by onCommitChanges returning false rather than here.
        return true;
    }

    /**
     * Called when onOk
     */
    private boolean onSaveTabConfig()
    {
        // success becomes false on the first failure; later steps check it so the save is skipped
        // once an error is recorded.
        boolean success = true;

        NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.webcomponent.xforms.configform.TabConfigNlsProp");

        m_errmessage = null;
        try
        {
            String appName = (String) SessionState.getAttribute("app");
            TaskSpaceApplicationManager applicationManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());

            TaskSpaceTab newTab = null;
            try
            {
                newTab = getTab();
            }
            catch (TabConfigException ex)
            {
                success = false;
                m_errmessage = ex.getMessage();
            }

            // A null tab means config_form was not found in the result instance, and nothing is
            // saved.
            if (newTab != null && success)
            {
                if (m_isNew)
                {
                    // Check if tab already exists
                    if (TaskSpaceUtil.tabExists(newTab.getName(), applicationManager.getTabs()))
                    {
                        success = false;
                        m_errmessage = bundle.getString("MSG_TAB_EXISTS", LocaleService.getLocale());
                    }
                }

                if (success)
                {
                    if (m_isNew)
                        applicationManager.addTab(m_configData, newTab, TaskSpaceUtil.getLocaleString());
                    else
                        applicationManager.editTab(newTab, m_configData, TaskSpaceUtil.getLocaleString());
                }
            }
        }
        catch (Exception ex)
        {
            Trace.error("Failed to save tab configuration", ex);

            // The localized failure text is followed by the exception's own message, separated by
            // ". ".
            m_errmessage = bundle.getString("MSG_TAB_SAVE_FAILED", LocaleService.getLocale()) + ". " + ex.getLocalizedMessage();
            success = false;
        }

        if (!success)
        {
            //Show error message to user
            Panel errorMsgPanel = (Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class);

            Label errorMsgLabel = (Label) getControl(CONTROL_ERRORMSG_LABEL, Label.class);
            errorMsgLabel.setLabel(m_errmessage);

            errorMsgPanel.setVisible(true);

            // Redisplay the first page
            setComponentPage("start");
        }

        // This value is returned by onCommitChanges, so false keeps the dialog open.
        return success;
    }

    /**
     * Parse form to get Tab data and name
     *
     * @return TaskSpaceTab
     */
    private TaskSpaceTab getTab() throws ConfigServiceException
    {
        XForms xformCtrl = (XForms) getControl("xform1");
        Document doc = xformCtrl.getResultInstance();

        ByteArrayOutputStream baos = null;
        TaskSpaceTab newtab = null;

        try
        {
            baos = new ByteArrayOutputStream();

            Element result = null;
            // Get root node named config_form
            NodeList nodes = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Node node = nodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                Element element = (Element) node;
                if (element.getNodeName().equals("config_form"))
                {
                    result = element;
                    break;
                }
            }

            if (result != null)
            {
                // The first "tab" element under config_form is the parent that receives the type,
                // actions and action-display nodes.
                Element tabElem = (Element) (result.getElementsByTagName(s_TabNode).item(0));

                // Action nodes are written before processFormData reads the form, so the
                // serialized instance below carries the selector and radio state.
                processNonFormData(doc, tabElem, result);

                // processFormData strips appname, rolename and mode from config_form before the
                // instance is serialized, so those keys do not reach the stored preset data.
                newtab = processFormData(doc, tabElem, result);
            }

            // Serializes config_form, whether or not processing ran; m_configData is then rebuilt
            // from that output and passed to addTab or editTab on save.
            // The serializer is shared by all instances, so it is set up and used under its lock.
            synchronized (m_serializer)
            {
                m_serializer.setNamespaces(false);
                m_serializer.setOutputByteStream(baos);
                m_serializer.serialize(result);
            }

            // The stream is decoded as UTF-8 and turned into preset data, which replaces
            // m_configData for the save that follows.
            m_configData = makePresetData(baos.toString("UTF-8"));
        }
        catch (IOException ex)
        {
            Trace.error("Failed to serialize configuration form instance", ex);
            throw new ConfigServiceException("Failed to serialize configuration form instance", ex);
        }
        finally
        {
            // Closing a ByteArrayOutputStream has no effect, but any IOException here is still
            // reported as a ConfigServiceException.
            try
            {
                if (baos != null)
                    baos.close();
            }
            catch (IOException ex)
            {
                throw new ConfigServiceException("Failed to close output stream ",ex);
            }
        }

        return newtab;
    }

    /**
     * Remove non UI nodes from Document
     */
    private void removeNonUINodes(Element element)
    {
        NodeList tmp;

        tmp = element.getElementsByTagName("appname");
        removeChildNodes(element, tmp);

        tmp = element.getElementsByTagName("rolename");
        removeChildNodes(element, tmp);

        tmp = element.getElementsByTagName("mode");
        removeChildNodes(element, tmp);
    }

    /**
     * Process data from form
     * @return the tab built from the form data
     */
    private TaskSpaceTab processFormData(Document doc, Element ctrlParent, Element rootParent) throws ConfigServiceException
    {
        removeNonUINodes(rootParent);

        // Tab Type
        NodeList tmp = ctrlParent.getElementsByTagName(s_TabType);
        // The init argument is the fallback type; a type already present in the form instance
        // takes precedence over it.
        String tabType = getInitArgs().get("tab_type");

        // If the new type element is not in the Xform control then write it in
        if (tmp == null || tmp.getLength() == 0)
        {
            Element element = doc.createElement(s_TabType);
            element.setTextContent(tabType);
            ctrlParent.appendChild(element);
        }
        else
        {
            tabType = TaskSpaceUtil.getValue(tmp.item(0));
        }

        // Tab Name
        Node nameNode = ctrlParent.getElementsByTagName(s_TabName).item(0);
        String name = TaskSpaceUtil.getValue(nameNode);

        // Every space is removed, so "My Tab" becomes "MyTab"; this compacted name is also the key
        // for the label, description and tooltip entries.
        name = name.replaceAll(" ", "");

        // Tab Label
        String label;
        Element tabLabelNode = (Element) rootParent.getElementsByTagName(s_TabLbl).item(0);
        label = TaskSpaceUtil.getValue(tabLabelNode);

        // Tab Description
        Element tabDescrNode = (Element) rootParent.getElementsByTagName(s_TabDesc).item(0);
        String desc = TaskSpaceUtil.getValue(tabDescrNode);

        // Tab TootTip
        Element tabTooltipNode = (Element) rootParent.getElementsByTagName(s_TabTolltip).item(0);
        String tooltip = TaskSpaceUtil.getValue(tabTooltipNode);

        // Tab data
        Element tabDataNode = (Element) rootParent.getElementsByTagName(s_TabData).item(0);

        // An absent data element yields an empty string rather than null.
        String xmlData = "";
        if (tabDataNode != null)
            xmlData = ConfigServiceUtil.elementToString(tabDataNode);

        // The two boolean arguments are passed as fixed values true and false for every tab built
        // from this form.
        TaskSpaceTab newtab = TaskSpaceTabFactory.createTab(name, label, true, false, tabType, desc, tooltip, xmlData);

        // Only a tab that passes validation gets its text nodes rewritten; label, description and
        // tooltip then hold keys such as "MyTab.label" instead of the entered text, while the tab
        // object keeps the entered text.
        if (newtab.validate(getDfSession()))
        {
            nameNode.setTextContent(name);
            tabLabelNode.setTextContent(name + ".label");
            tabDescrNode.setTextContent(name + ".descr");
            tabTooltipNode.setTextContent(name + ".tooltip");
        }

        return newtab;
    }

    private void processNonFormData(Document doc, Element ctrlParent, Element rootParent)
    {
        processActionData(doc, ctrlParent, rootParent);
    }

    private void processActionData(Document doc, Element ctrlParent, Element rootParent)
    {
        // Get the HTML element that represents the actions assigned to this Tab
        // and replace it with an XML version
        if (m_isNew) {
            ctrlParent.appendChild(updateTabActions(doc));
            ctrlParent.appendChild(getActionPanelDisplayOption(doc));
        } else {
            // For an existing tab the first matching node found under config_form is replaced
            // under the tab element; replaceChild requires that node to be a direct child of
            // ctrlParent.
            NodeList actionNodes = rootParent.getElementsByTagName(s_TabActions);
            if (actionNodes != null && actionNodes.getLength() > 0) {
                Element node = (Element) actionNodes.item(0);
                ctrlParent.replaceChild(updateTabActions(doc), node);
            } else {
                ctrlParent.appendChild(updateTabActions(doc));
            }

            // Get the HTML element that represents the action panel display option for this tab
            // and replace it with an XML version
            actionNodes = rootParent.getElementsByTagName(s_TabActionDisplay);
            if (actionNodes != null && actionNodes.getLength() > 0) {
                Element node = (Element) actionNodes.item(0);
                ctrlParent.replaceChild(getActionPanelDisplayOption(doc), node);
            } else {
                ctrlParent.appendChild(getActionPanelDisplayOption(doc));
            }
        }
    }

    private Element updateTabActions(Document doc) {
        Element nodeToReplace = doc.createElement(s_TabActions);
        MultiSelector tabActionsSelector = (MultiSelector) getControl(CTRL_TAB_ACTION_SELECTOR, MultiSelector.class);
        // Each item is a pair; index 0 is the key written out, and for actions built in this class
        // both entries hold the action name.
        List<String[]> selectedItems = tabActionsSelector.getSelectedItems();

        // With no selected items the actions node stays empty
        if (selectedItems != null && selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                String selKey = selectedItems.get(i)[0];
                Element element = doc.createElement(s_TabAction);
                element.appendChild(doc.createTextNode(selKey));
                element.setNodeValue(selKey);
                nodeToReplace.appendChild(element);
            }
        }
        return nodeToReplace;
    }

    private Element getActionPanelDisplayOption(Document doc) {
        Element element = doc.createElement(s_TabActionDisplay);
        // The enum's toString value is what gets stored, so renaming a TabActionDisplayType
        // constant changes the saved text.
        element.appendChild(doc.createTextNode(getSelectedActionPanelDisplayOption().toString()));
        return element;
    }

    /**
     * Remove child nodes from given parent
     *
     * @param parent Parent Element
     * @param nc     NodeList
     */
    private void removeChildNodes(Element parent, NodeList nc)
    {
        // The list comes from getElementsByTagName, so it is live and shrinks as each node is
        // removed from the document.
        for (int i = 0; i < nc.getLength(); i++)
            parent.removeChild(nc.item(i));
    }

    @Override
    public boolean hasPrevPage()
    {
        return true;
    }

    @Override
    public boolean hasNextPage()
    {
        return false;
    }

    /**
     * Ok key is pressed.
     *
     * @return true if component validate and process data OK, false if not.
     */
    @Override
    public boolean onCommitChanges()
    {
        return onSaveTabConfig();
    }

    /**
     * Ask for tab is new or not
     *
     * @return is new flag
     */
    public boolean isNew()
    {
        return m_isNew;
    }

    /**
     * Set tab config is new or not
     *
     * @param isNew is new flag
     */
    public void setNew(boolean isNew)
    {
        m_isNew = isNew;
    }

    /**
     * Called when a radio button is onSelected.
     *
     * @param control The radio being clicked.
     * @param args    An {@link com.seldevia.web.common.ArgumentList} object
     */
    public void onSelectOption(Radio control, ArgumentList args) {
        // Get reference to the Tab actions panel
        Panel pnlTabActions = (Panel)getControl(CTRL_TAB_ACTIONS_PANEL, Panel.class);
        // Mirrors selectActionPanelDisplayOption: the actions panel is visible only while the
        // override option is chosen.
        if (control.getName().equals(CTRL_OVERRIDE_RADIO)) {
            pnlTabActions.setVisible(true);
        } else {
            pnlTabActions.setVisible(false);
        }
    }

    protected TabActionDisplayType getSelectedActionPanelDisplayOption() {
        Radio actionPanelOption;
        actionPanelOption = (Radio) getControl(CTRL_OVERRIDE_RADIO, Radio.class);
        // The override radio is checked before no-display, so if both report true, override wins.
        if (actionPanelOption.getValue())
            return TabActionDisplayType.OVERRIDE_ACTIONS;
        actionPanelOption = (Radio) getControl(CTRL_NO_DISPLAY_RADIO, Radio.class);
        if (actionPanelOption.getValue())
            return TabActionDisplayType.NO_ACTIONS;

        // If the options aren't one of the above then it is a standard set of actions
        return TabActionDisplayType.STANDARD_ACTIONS;
    }

    protected void selectActionPanelDisplayOption(TabActionDisplayType taskSpaceTabActionDisplayStyle) {
        boolean displayActionPanel = false;

        // Only the override option shows the action selector panel; every other option, including
        // an unmatched value, selects standard or no-display and hides it.
        switch (taskSpaceTabActionDisplayStyle) {
            case STANDARD_ACTIONS:
                ((Radio)getControl(CTRL_STANDARD_RADIO, Radio.class)).setValue(true);
                displayActionPanel = false;
                break;
            case OVERRIDE_ACTIONS:
                ((Radio)getControl(CTRL_OVERRIDE_RADIO, Radio.class)).setValue(true);
                displayActionPanel = true;
                break;
            case NO_ACTIONS:
                ((Radio)getControl(CTRL_NO_DISPLAY_RADIO, Radio.class)).setValue(true);
                displayActionPanel = false;
                break;
            default:
                ((Radio)getControl(CTRL_STANDARD_RADIO, Radio.class)).setValue(true);
                displayActionPanel = false;
        }
        Panel pnlActions = (Panel)getControl(CTRL_TAB_ACTIONS_PANEL, Panel.class);
        pnlActions.setVisible(displayActionPanel);
    }

    /**
     * Get the default set of assigned actions for new Tab configurations
     * @throws com.seldevia.imaging.processmanager.configuration.ConfigServiceException
     */
    private List<String[]> getDefaultAssignedActions(TaskSpaceApplicationManager applicationManager) throws ConfigServiceException {
        List<String[]> defaultActions = new ArrayList<String[]>();
        // For a new tab the "tab_type" init argument is the tab-type id whose default actions
        // preset the assigned list.
        String tabId = getInitArgs().get("tab_type");

        // Each default action name is used as both key and label, matching the pairs built for
        // available actions.
        for (String defaultAction : applicationManager.getTabTypeById(tabId).getDefaultAssignedActions()) {
            defaultActions.add(new String[] { defaultAction, defaultAction});
        }
        return defaultActions;
    }
}
