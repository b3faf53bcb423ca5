/*
 * Backs a wizard that creates a new TaskSpace action, or edits a stored one, on top of a target
 * action. The start page picks the target action in advanced (configured definition) or basic
 * (plain id) mode, along with its scope. The properties page collects the id, label, tooltip,
 * landing tab, hotkey and display options. In advanced mode the parameters are loaded into an
 * ActionParamTable, and values come back from nested selection components through onReturn. State
 * such as m_selectedAction, m_actionScope, m_configuredActionDefinition, m_actionParams and
 * m_bCanCommit is shared across these steps, and commit saves through the application manager.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParam;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParamValue;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParams;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueDqlListSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueInputSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.IParameterValueSearchSelectionMethod;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceActionDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamInputType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ParamValueSelectionMethodType;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ActionDependancyMap;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ListValue;
import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ParameterDependant;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.utils.TaskSpaceActionUtil;
import com.seldevia.imaging.processmanager.control.ActionParamTable;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements Comparator so getPlainActionIds can sort ids with Arrays.sort(..., this). Implements
 * IReturnListener so the nested component opened by onParamMappingLinkClicked reports its result
 * back through onReturn.
 */
public class ActionConfig extends Component implements
        IReturnListener, Comparator {
    /**
     * Docbase captured in onInit and passed with m_appName whenever NLS resources are resolved for
     * labels, descriptions and tooltips.
     */
    private String m_docbase = null;

    /**
     * Application name read from the session attribute "app" in onInit. Every application manager
     * and config service lookup in this class is keyed on it.
     */
    private String m_appName = null;

    /**
     * Indicates whether changes can be committed.
     */
    private boolean m_bCanCommit;

    /**
     * Whether in edit mode or not; true if component is in edit mode, false otherwise.
     */
    private boolean m_inEditMode;

    /**
     * Whether to display an error message or not; true to display an error message, false otherwise.
     */
    private boolean m_bDisplayError = false;

    /**
     * The action object being edited.
     */
    private TaskSpaceAction m_editableAction = null;

    /**
     * Id of the action being edited.
     */
    private String m_actionId = null;

    /**
     * Selected target action id.
     */
    private String m_selectedAction = null;

    /**
     * Indicates whether an action is inline or not for this target.
     */
    private boolean m_inlineAction = false;

    /**
     * The scope object.
     */
    private ActionScope m_actionScope = null;

    /**
     * List of action scopes.
     */
    private List<ActionScope> m_actionScopeList = null;

    /**
     * The actionParams object. This will be used for persisting any configured parameters for this action.
     */
    private TaskSpaceActionParams m_actionParams;

    /**
     * When true, initControls starts in basic mode, and selectScope matches the scope in
     * m_actionScopeList by display string instead of asking the configured action service. Only
     * reads of it appear here, so it starts as false.
     */
    private boolean m_isShowAll;

    /**
     * True when the designer may set parameter values through the ActionParamTable. It is saved
     * onto the action through setCanDesignerConfigureParams, and cleared when no definition exists
     * for the scope or the definition declares no parameters.
     */
    private boolean m_canActionParamsBeConfigured;

    /**
     * Advanced (configured) versus basic (plain) mode. It decides which action list loadActions
     * shows, whether a scope must be chosen, whether properties are revalidated on commit, and
     * whether createAction records scope, params and return values.
     */
    private boolean m_isConfigurableAction;

    /**
     * Default configured definition for the selected action and scope, or null for basic actions
     * or when none exists. It supplies parameter labels, "Opened Item" landing support, the
     * callback method and return values.
     */
    private ITaskSpaceActionDefinition m_configuredActionDefinition = null;

    /**
     * Loaded once in onInit. loadActions, selectScope, onReturn and loadActionForEdit all
     * dereference it, so it must be set before initControls runs.
     */
    private ITaskSpaceConfigurableActionDefinitionService m_configuredActionService = null;

    /**
     * Raw "params" element of the target action's config for the chosen scope, captured by
     * selectScope when that scope has no configured definition.
     */
    private IConfigElement m_nonConfigurableActionParams = null;

    /**
     * Page names compared with getComponentPage() to choose which validation runs and when the
     * start-to-properties transition work happens.
     */
    static protected final String START_PAGE = "start";

    static protected final String PROPERTIES_PAGE = "props";

    static protected final String PARAMS_PAGE = "params";

    public static final String CTRL_ACTION_TYPE_ADV = "btnActionAdv";

    public static final String CTRL_ACTION_TYPE_BASIC = "btnActionBasic";

    public static final String CTRL_ACTION_ID_TEXT = "txtActionId";

    public static final String CTRL_ACTION_DESC_TEXT = "txtActionDesc";

    public static final String CTRL_ACTION_LABEL_TEXT = "txtActionLabel";

    public static final String CTRL_ACTION_LIST_LIST = "lstActionList";

    public static final String CTRL_ACTION_SCOPE_LIST = "lstActionScopeList";

    public static final String CTRL_ACTION_TIP_TEXT = "txtActionTip";

    public static final String CTRL_ACTION_LANDING_LIST = "lstActionLanding";

    public static final String CTRL_ACTION_MSG_TEXT = "txtActionMsg";

    public static final String CTRL_ACTION_HOTKEY_LIST = "lstHotkey";

    public static final String CTRL_ACTION_DYNAMIC_LIST = "lstActionDynamic";

    public static final String CTRL_SHOW_DISABLED_CHK = "chkShowIfDisabled";

    public static final String CTRL_SHOW_INVALID_CHK = "chkShowIfInvalid";

    public static final String CTRL_ACTION_ARG_TABLE = "actionParamTable";

    public static final String CTRL_SORT_ACTION_CHK = "chkSortActions";

    public static final String CTRL_SHOW_ALL_CHK = "chkShowAll";

    public static final String CTRL_TARGET_ACTION_ID_TEXT = "txtTargetActionId";

    public static final String CTRL_TARGET_ACTION_SCOPES_LIST = "lstTargetActionScopes";

    // i18n Strings

    public static final String MSG_ADVANCED_ACTIONS = "MSG_ADVANCED_ACTIONS";

    public static final String MSG_BASIC_ACTIONS = "MSG_BASIC_ACTIONS";

    public static final String MSG_ACTION_TYPE_ADVANCED = "MSG_ACTION_TYPE_ADVANCED";

    public static final String MSG_ACTION_TYPE_BASIC = "MSG_ACTION_TYPE_BASIC";

    public static final String MSG_ACTION_ID = "MSG_ACTION_ID";

    public static final String MSG_ACTION_CONFIG_DESC = "MSG_ACTION_CONFIG_DESC";

    public static final String MSG_ACTION_DESC = "MSG_ACTION_DESC";

    public static final String MSG_ACTION_LABEL = "MSG_ACTION_LABEL";

    public static final String MSG_TARGET_ACTION = "MSG_TARGET_ACTION";

    public static final String MSG_TARGET_ACTION_SCOPE = "MSG_TARGET_ACTION_SCOPE";

    public static final String MSG_ACTION_TIP = "MSG_ACTION_TIP";

    public static final String MSG_ACTION_LANDING = "MSG_ACTION_LANDING";

    public static final String MSG_ACTION_MSG = "MSG_ACTION_MSG";

    public static final String MSG_ACTION_HOTKEY = "MSG_ACTION_HOTKEY";

    public static final String MSG_ACTION_DYNAMIC = "MSG_ACTION_DYNAMIC";

    public static final String MSG_MUST_HAVE_NAME = "MSG_MUST_HAVE_NAME";

    public static final String MSG_MUST_HAVE_LABEL = "MSG_MUST_HAVE_LABEL";

    public static final String MSG_MUST_HAVE_TARGET = "MSG_MUST_HAVE_TARGET";

    public static final String MSG_ACTION_EXISTS = "MSG_ACTION_EXISTS";

    public static final String MSG_KEY_COLUMN_HEADER = "MSG_KEY_COLUMN_HEADER";

    public static final String MSG_INFO_COLUMN_HEADER = "MSG_INFO_COLUMN_HEADER";

    public static final String MSG_VALUE_COLUMN_HEADER = "MSG_VALUE_COLUMN_HEADER";

    public static final String MSG_SHOW_ALL = "MSG_SHOW_ALL";

    public static final String MSG_SORT_BY_SCOPE = "MSG_SORT_BY_SCOPE";

    public static final String MSG_SHOW_DISABLED = "MSG_SHOW_DISABLED";

    public static final String MSG_SHOW_INVALID = "MSG_SHOW_INVALID";

    public static final String MSG_NO_TARGET_ACTION_FOR_SCOPE = "MSG_NO_TARGET_ACTION_FOR_SCOPE";

    public static final String MSG_TARGET_ACTION_ID = "MSG_TARGET_ACTION_ID";

    public static final String MSG_TARGET_ACTION_SCOPES = "MSG_TARGET_ACTION_SCOPES";

    public static final String MSG_NAME_TOO_LONG = "MSG_NAME_TOO_LONG";

    public static final String MSG_NAME_ERROR = "MSG_NAME_ERROR";

    public static final String MSG_NAME_INST = "MSG_NAME_INST";

    public static final String MSG_SELECT_TARGET_ACTION_TYPE = "MSG_SELECT_TARGET_ACTION_TYPE";

    public static final String MSG_ADVANCED_ACTION_DESC = "MSG_ADVANCED_ACTION_DESC";

    public static final String MSG_BASIC_ACTION_DESC = "MSG_BASIC_ACTION_DESC";

    public static String CONTROL_ERRORMSG_PANEL = "errmsgpanel";

    public static String CONTROL_ERRORMSG_LABEL = "errmsglbl";

    /**
     * Takes a single %s, filled with the execution class name by isInlineAction when the class
     * cannot be loaded.
     */
    private static final String ERR_CHECKING_EXEC_CLASS = "Error checking if the target action execution class implements IInlineCapable interface. Execution class : %s could not be found.";

    /**
     * Fully qualified interface name compared with the names of the interfaces the execution class
     * declares.
     */
    private static final String INLINE_CAPABLE = "com.seldevia.web.formext.action.IInlineCapableAction";

    /**
     * Reads the application and docbase, determines the edit mode and initializes the controls.
     *
     * @param a_args
     *            The incoming arguments.
     */
    public void onInit(ArgumentList a_args) {
        // m_appName must be read first because it is passed to every manager and service lookup
        // below, including the service load in the try block.
        m_appName = (String) SessionState.getAttribute("app");
        m_docbase = this.getCurrentDocbase();

        // an object name means an existing action is edited
        if (a_args.get("object_name") != null
                && a_args.get("object_name").length() > 0) {
            m_inEditMode = true;
            m_actionId = a_args.get("object_name");
        }

        // The service is loaded before initControls because loadActions and loadActionForEdit read
        // m_configuredActionService. If loading throws, initControls is skipped and only the error
        // panel is shown.
        try {
            loadConfigurableActionDefinitionService();
            initControls();
        } catch (ConfigServiceException csE) {
            Trace.error(csE.getMessage(), csE);
            displayError(csE.getMessage());
        }
    }

    /**
     * Initialzes the action configuration UI controls. This is called from onInit only once.
     */
    protected void initControls() {
        // Unless show-all is set, the wizard starts in advanced mode. In edit mode
        // loadActionForEdit then overwrites this with the stored action's own flag.
        m_isConfigurableAction = !m_isShowAll;

        if (m_inEditMode) {
            // After the stored action is loaded, its id field is disabled, so the name written
            // back by editAction is the loaded one.
            loadActionForEdit();

            ((Text) getControl(CTRL_ACTION_ID_TEXT, Text.class))
                    .setEnabled(false);

        } else {
            // Add mode passes null or -1 so each loader picks its default. loadActions(null,
            // false) fills the advanced list and preselects its first action and scope, and -1
            // leaves the dynamic list on "generic".
            loadActions(null, false);
            loadHotkeys(null);
            loadActionDynamic(-1);

        }

        // m_bDisplayError is set by displayError, so an error raised while loading keeps the panel
        // visible; otherwise it is hidden here.
        if (!m_bDisplayError) {
            ((Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class))
                    .setVisible(false);
        }
    }

    /**
     * Loads the landingTabs drop down control with values.
     *
     * @param a_landingTab
     *            The currently selected landing tab or null if this is for an add action.
     */
    protected void loadLandingTabs(String a_landingTab) {
        // The options are built in this order: a blank entry, then "Opened Item" if the definition
        // allows it, then each tab name. The given tab is selected only if it matches one of them.
        // For example, "Inbox" with no tab of that name leads to no setValue call.
        boolean hasLandingTabSelection = false;
        boolean landingTabDefined = false;

        if (a_landingTab != null && a_landingTab.length() > 0)
            hasLandingTabSelection = true;

        try {
            List tabs = TaskSpaceUtil.getApplicationManager(m_appName,
                    getCurrentDocbase()).getTabs();
            DropDownList list = (DropDownList) getControl(CTRL_ACTION_LANDING_LIST,
                    DropDownList.class);
            list.clearOptions();

            // The blank first option lets the landing tab stay unset; createAction then stores "".
            Option option = new Option();
            option.setLabel("");
            option.setValue("");
            list.addOption(option);

            // "Opened Item" is offered only when a configured definition exists and reports that
            // it can launch the opened item, so basic actions never see it here.
            if (getConfiguredActionDefinition() != null) {
                if (getConfiguredActionDefinition().canLaunchOpenItem()) {
                    option = new Option();
                    option.setLabel("Opened Item");
                    option.setValue("Opened Item");
                    list.addOption(option);

                    if (hasLandingTabSelection
                            && a_landingTab.equals("Opened Item"))
                        landingTabDefined = true;
                }
            }

            Iterator itr = tabs.iterator();
            TaskSpaceTab tab = null;

            while (itr.hasNext()) {
                tab = (TaskSpaceTab) itr.next();

                // The flag only records that the requested tab exists; every tab is still added as
                // an option whether or not it matches.
                if (hasLandingTabSelection && !landingTabDefined
                        && tab.getName().equals(a_landingTab)) {
                    landingTabDefined = true;
                }

                option = new Option();
                option.setLabel(tab.getName());
                option.setValue(tab.getName());
                list.addOption(option);
            }

            if (hasLandingTabSelection && landingTabDefined)
                list.setValue(a_landingTab);
        } catch (ConfigServiceException csE) {
            // A failed tab lookup logs the exception and shows the localized MSG_ERR_LOADING_TABS
            // text; in advanced mode displayError also blocks commit.
            String strMsg = getString("MSG_ERR_LOADING_TABS");
            Trace.error(strMsg, csE);
            displayError(strMsg);
        }
    }

    /**
     * Loads the hotkeys drop down control with values.
     *
     * @param a_selectedHotkey
     *            The currently selected hotkey or null if this is for an add action.
     */
    protected void loadHotkeys(String a_selectedHotkey) {
        boolean hasHotKeySelection = false;
        // getHotkeys returns de-duplicated ids in the order they were first found. With no hotkeys
        // configured, the list holds only the blank option.
        List hotkeys = getHotkeys();

        if (a_selectedHotkey != null && a_selectedHotkey.length() > 0)
            hasHotKeySelection = true;

        DropDownList list = (DropDownList) getControl(CTRL_ACTION_HOTKEY_LIST,
                DropDownList.class);
        list.clearOptions();

        Option option = new Option();
        option.setLabel("");
        option.setValue("");
        list.addOption(option);

        Iterator itr = hotkeys.iterator();
        boolean defined = false;
        while (itr.hasNext()) {
            String hotKey = (String) itr.next();

            if (hasHotKeySelection && !defined
                    && hotKey.equals(a_selectedHotkey)) {
                defined = true;
            }

            option = new Option();
            option.setLabel(hotKey);
            option.setValue(hotKey);
            list.addOption(option);
        }

        // A stored hotkey is reselected only while it is still defined in config. One that is no
        // longer listed leads to no setValue call.
        if (hasHotKeySelection && defined)
            list.setValue(a_selectedHotkey);
    }

    /**
     * Loads the action dynamic drop down control with values.
     *
     * @param a_dynamicIndex
     *            The currently selected dynamic configuration or -1 if this is for an add action.
     */
    protected void loadActionDynamic(int a_dynamicIndex) {
        boolean hasSelection = false;
        // values and labels are parallel arrays: index i of one pairs with index i of the other.
        // That index is the number stored on the action (see getActionDynamicValueFromDropDown).
        String[] values = { "generic", "singleselect", "multiselect" };
        String[] labels = { "Always", "Only one object is selected",
                "One or more objects are selected" };

        // Only 1 and 2 count as a selection. Indexes 0, -1 and 3 all reach the else branch and
        // select "generic"; for 0 this is the same option anyway. For 2 the list shows
        // "multiselect".
        if (a_dynamicIndex > 0 && a_dynamicIndex < 3) {
            hasSelection = true;
        }

        DropDownList list = (DropDownList) getControl(
                CTRL_ACTION_DYNAMIC_LIST, DropDownList.class);
        list.clearOptions();
        Option option = null;
        int numBehaviors = values.length;

        for (int i = 0; i < numBehaviors; i++) {
            String value = values[i];
            String label = labels[i];

            option = new Option();
            option.setLabel(label);
            option.setValue(value);

            list.addOption(option);
        }

        if (hasSelection) {
            int actionDynamicIndex = a_dynamicIndex;
            list.setValue(values[actionDynamicIndex]);
        } else {
            list.setValue(values[0]);
        }
    }

    /**
     * Loads the scope drop down control with values.
     *
     * @param a_selectedScope
     *            The currently selected scope or null if this is for an add action.
     */
    protected void loadActionScope(String a_actionId, String a_selectedScope) {
        // A fresh list replaces the scopes loaded for any earlier action, so getScopeByDisplayName
        // and selectScope see only this action's scopes.
        m_actionScopeList = new ArrayList<ActionScope>();

        String fullScope = null;

        DropDownList list = (DropDownList) getControl(CTRL_ACTION_SCOPE_LIST,
                DropDownList.class);
        // The list is made mutable before clearOptions so its options can be rebuilt from config.
        list.setMutable(true);
        list.clearOptions();

        // Every primary config element with this action id becomes one ActionScope and one option,
        // whose label and value are both the scope's display string.
        IConfigElement[] actionElems = ConfigService
                .getPrimaryElements("action[id=" + a_actionId + "]");

        Option option = null;
        ActionScope scope = null;
        boolean defined = false;

        for (IConfigElement elem : actionElems) {
            fullScope = ConfigService.getPrimaryElementScopeEx(elem);
            scope = new ActionScope(fullScope);
            scope.setConfigElem(elem);
            m_actionScopeList.add(scope);

            // The match is against the full scope string. m_actionScope changes only on a match,
            // so an unmatched a_selectedScope leaves the earlier scope in place.
            if (fullScope.equals(a_selectedScope)) {
                defined = true;
                m_actionScope = scope;
            }
            option = new Option();
            option.setLabel(scope.getScopesDisplayString());
            option.setValue(scope.getScopesDisplayString());

            list.addOption(option);
        }

        if (defined)
            list.setValue(a_selectedScope);

        loadActionParamsArgs(a_selectedScope);
    }

    /**
     * Called when an action is selected. If advanced card type is selected, all properties are shown including scope.
     * Else, properties are populated based on default action for the selected action's scope.
     */
    public void onActionSelected(ListBox a_control, ArgumentList a_args) {
        // The scope list is emptied first, so no scopes from the previously selected action
        // remain.
        final DropDownList scopeList = (DropDownList) getControl(
                CTRL_ACTION_SCOPE_LIST, DropDownList.class);
        scopeList.setMutable(true);
        scopeList.clearOptions();

        m_selectedAction = a_control.getValue();

        // Advanced mode lists the scopes of the default configured definition. With exactly one,
        // that scope is chosen at once and selectScope loads the parameters. With several, the
        // user picks one and onScopeSelected continues.
        if (m_isConfigurableAction) {
            String[] scopes = getScopesForDefaultConfiguredAction(m_selectedAction);

            Option option = null;
            for (String scope : scopes) {
                option = new Option();
                option.setLabel(scope);
                option.setValue(scope);
                scopeList.addOption(option);
            }

            if (scopes.length == 1) {
                String selectedScope = scopes[0];
                scopeList.setValue(selectedScope);
                selectScope(selectedScope);
            }
        } else {
            // Basic actions need no scope or parameters, so commit is allowed as soon as an action
            // is chosen.
            m_bCanCommit = true;
        }
    }

    /**
     * Rebuilds m_actionParams from the "params" children of the target action's config for the
     * given display scope, then hands them to the parameter table. It throws when no reloaded
     * scope matches, using the localized MSG_NO_TARGET_ACTION_FOR_SCOPE filled with the action id
     * and the scope.
     */
    protected void loadActionParamsFromTargetConfig(String scope)
            throws TaskSpaceActionException {
        // A new params object replaces the old one, so values mapped under a previously selected
        // scope do not carry over.
        m_actionParams = new TaskSpaceActionParams();

        // The scope list is rebuilt for m_selectedAction first, so the lookup below searches data
        // for the current action.
        loadScopesForSelectedActionId();

        m_actionScope = getScopeByDisplayName(scope);

        if (m_actionScope == null) {
            String message = String.format(getString(MSG_NO_TARGET_ACTION_FOR_SCOPE),
                    m_selectedAction, scope);
            throw new TaskSpaceActionException(message);
        }

        IConfigElement paramElement = m_actionScope.getConfigElem().getChildElement("params");
        if (paramElement != null) {
            String name = null;
            boolean required = false;
            String nlsLabel = null;
            IConfigElement paramElem = null;
            Iterator itr = paramElement.getChildElements();
            while (itr.hasNext()) {
                paramElem = (IConfigElement) itr.next();
                name = paramElem.getAttributeValue("name");
                // Each child element's "name" and "required" attributes describe one parameter,
                // added in document order.
                required = paramElem.getAttributeValueAsBoolean("required");
                // For non-configurable actions getConfiguredActionDefinition is null, and every
                // param is then treated as not configurable.
                boolean isConfigurable = getConfiguredActionDefinition() != null
                        && getConfiguredActionDefinition().doesConfiguredActionParameterExist(name);

                // A configurable parameter uses the definition's label, falling back to its name
                // when that label is null or empty. Any other parameter always uses its name; for
                // example, a "folder" param with an empty label shows "folder".
                if (isConfigurable) {
                    nlsLabel = getConfiguredActionDefinition().getConfiguredActionParameter(name).getParamLabel();
                    if (nlsLabel == null || nlsLabel.length() == 0) {
                        nlsLabel = name;
                    }
                } else {
                    nlsLabel = name;
                }

                m_actionParams.addActionParam(new TaskSpaceActionParam(name, required, isConfigurable, nlsLabel));
            }
        }

        // The table is given the rebuilt params, so the rows shown match the scope just selected.
        ActionParamTable paramTable = (ActionParamTable) getControl(CTRL_ACTION_ARG_TABLE,
                ActionParamTable.class);

        paramTable.setActionParams(m_actionParams);
    }

    /**
     * Builds m_actionScopeList from every config element for m_selectedAction. An element whose
     * primary elements equal those of a listed scope replaces that scope when its app level is
     * strictly higher.
     */
    protected void loadScopesForSelectedActionId() {
        if (m_actionScopeList != null)
            m_actionScopeList.clear();

        IConfigElement[] actionElems = ConfigService
                .getPrimaryElements("action[id=" + m_selectedAction + "]");
        String fullScope = null;

        m_actionScopeList = new ArrayList<ActionScope>();
        ActionScope curScope = null;
        Collection<ActionScope> scopesToRemove = new ArrayList<ActionScope>();
        boolean existingDefinition = false;
        boolean addScope = false;

        // Trace: with [A at level 1] listed, an element A2 with equal primary elements at level 2
        // sets existingDefinition and schedules A for removal. A is removed and A2 added, and
        // addScope stays false. An element B unlike the listed scopes instead sets addScope and is
        // appended.
        for (IConfigElement elem : actionElems) {
            existingDefinition = false;
            addScope = false;
            fullScope = ConfigService.getPrimaryElementScopeEx(elem);
            curScope = new ActionScope(fullScope);
            curScope.setConfigElem(elem);

            for (int i = 0; i < m_actionScopeList.size(); i++) {
                ActionScope existingScope = (ActionScope) m_actionScopeList.get(i);

                if (curScope.arePrimaryElementsEqual(existingScope)) {
                    // Only a strictly higher app level marks a replacement. An equal or lower
                    // duplicate leaves existingDefinition false and schedules nothing.
                    if (curScope.getAppLevel() > existingScope.getAppLevel()) {
                        existingDefinition = true;
                        scopesToRemove.add(existingScope);
                    }
                } else if (existingDefinition)
                    addScope = false;
                else {
                    addScope = true;
                }
            }

            // Scheduled entries are removed one by one while curScope outranks them. If one does
            // not, the loop stops and this block does not add curScope.
            if (existingDefinition && m_actionScopeList.size() > 0) {
                boolean removeAndAddExisting = true;
                Iterator<ActionScope> it = scopesToRemove.iterator();
                ActionScope scopeToRemove = null;
                while (it.hasNext()) {
                    scopeToRemove = (ActionScope) it.next();

                    if (curScope.getAppLevel() > scopeToRemove.getAppLevel()) {
                        m_actionScopeList.remove(scopeToRemove);
                    } else {
                        removeAndAddExisting = false;
                        break;
                    }
                }

                // Cleared so scheduled removals never carry over to the next config element.
                scopesToRemove.clear();

                if (removeAndAddExisting) {
                    m_actionScopeList.add(curScope);
                }
            }

            // The first element is always added, because the list is empty when it is compared.
            if (addScope || m_actionScopeList.size() == 0) {
                m_actionScopeList.add(curScope);
            }
        }
    }

    /**
     * Returns the first scope whose compareTo against the given string returns 0, or null when
     * none does.
     */
    protected ActionScope getScopeByDisplayName(String scope) {
        ActionScope target = null;
        for (ActionScope curScope : m_actionScopeList) {
            if (curScope.compareTo(scope) == 0) {
                target = curScope;
                break;
            }
        }

        return target;
    }

    /**
     * Lists every scope of actionId into scopeList and overwrites m_selectedAction. A listed scope
     * is replaced by one with equal primary elements and a higher app level, and the scope is
     * selected at once when exactly one remains.
     */
    protected void loadNonDefaultConfiguredActionScopes(
            final DropDownList scopeList, String actionId) {
        if (m_actionScopeList != null)
            m_actionScopeList.clear();

        m_selectedAction = actionId;

        IConfigElement[] actionElems = ConfigService
                .getPrimaryElements("action[id=" + m_selectedAction + "]");
        String fullScope = null;

        m_actionScopeList = new ArrayList<ActionScope>();
        ActionScope curScope = null;
        boolean existingDefinition = false;
        int indexToRemove = 0;

        for (IConfigElement elem : actionElems) {
            existingDefinition = false;
            indexToRemove = 0;
            fullScope = ConfigService.getPrimaryElementScopeEx(elem);
            curScope = new ActionScope(fullScope);
            curScope.setConfigElem(elem);

            // indexToRemove ends as the last equal entry that curScope outranks. Any non-matching
            // entry later in the scan resets existingDefinition, so the removal happens only when
            // no such entry follows that match.
            for (int i = 0; i < m_actionScopeList.size(); i++) {
                ActionScope existingScope = (ActionScope) m_actionScopeList
                        .get(i);

                if (curScope.arePrimaryElementsEqual(existingScope)) {
                    if (curScope.getAppLevel() > existingScope.getAppLevel()) {
                        existingDefinition = true;
                        // to be removed...
                        indexToRemove = i;
                    }
                } else
                    existingDefinition = false;
            }

            if (existingDefinition && m_actionScopeList.size() > 0) {
                m_actionScopeList.remove(indexToRemove);
            }

            // curScope is appended on every pass, whether or not an entry was removed.
            m_actionScopeList.add(curScope);
        }

        Option option = null;

        Iterator itr = m_actionScopeList.iterator();
        while (itr.hasNext()) {
            curScope = (ActionScope) itr.next();
            option = new Option();
            option.setLabel(curScope.getScopesDisplayString());
            option.setValue(curScope.getScopesDisplayString());

            scopeList.addOption(option);
        }

        // A single scope is selected straight away, as in onActionSelected, which also loads its
        // parameters.
        if (m_actionScopeList.size() == 1) {
            m_actionScope = m_actionScopeList.get(0);
            scopeList.setValue(m_actionScope.getScopesDisplayString());
            selectScope(m_actionScope.getScopesDisplayString());
        }
    }

    /**
     * Returns the "params" child of the config element whose full scope equals m_actionScope's, or
     * null when none matches. m_actionScope must already be set.
     */
    protected IConfigElement getNonConfigurableActionParams() {
        IConfigElement[] actionElems = ConfigService
                .getPrimaryElements("action[id=" + m_selectedAction + "]");
        String fullScope = null;

        for (IConfigElement elem : actionElems) {
            fullScope = ConfigService.getPrimaryElementScopeEx(elem);
            if (fullScope.equals(m_actionScope.getFullScopeString())) {
                return elem.getChildElement("params");
            }
        }

        return null;
    }

    /**
     * True when the service holds a configured definition for this action id and scope string.
     */
    protected boolean canActionParamsBeConfigured(String actionId, String scope)
            throws TaskSpaceActionException {
        return m_configuredActionService
                .doesConfiguredActionDefinitionWithScopeExist(actionId, scope);
    }

    /**
     * Called when an scope is selected. Properties are populated based on the selected action's scope.
     */
    public void onScopeSelected(ListBox a_control, ArgumentList a_args) {
        selectScope(a_control.getValue());
    }

    /**
     * Runs after a scope is chosen. It decides whether parameters are configurable, loads or
     * clears the definition, and rebuilds the parameter list. m_bCanCommit ends true on success
     * and false on a TaskSpaceActionException.
     */
    protected void selectScope(String actionScope) {
        try {
            // In show-all mode the scope is matched by display string with no break, so the last
            // match wins, and parameters are never configurable.
            if (m_isShowAll) {
                for (ActionScope curScope : m_actionScopeList) {
                    if (curScope.getScopesDisplayString().equals(actionScope)) {
                        m_actionScope = curScope;
                    }
                }

                m_canActionParamsBeConfigured = false;
            } else {
                m_canActionParamsBeConfigured = canActionParamsBeConfigured(
                        m_selectedAction, actionScope);

                // A definition that exists but declares no parameters still becomes
                // m_configuredActionDefinition and is passed to the table, but the designer cannot
                // configure parameters.
                if (m_canActionParamsBeConfigured) {
                    m_configuredActionDefinition = m_configuredActionService
                            .getDefaultConfiguredAction(m_selectedAction,
                                    actionScope);

                    List definitionParams = getConfiguredActionDefinition().getConfiguredActionParameters();
                    if (definitionParams == null || definitionParams.size() == 0)
                        m_canActionParamsBeConfigured = false;

                    ActionParamTable paramTable = (ActionParamTable) getControl(CTRL_ACTION_ARG_TABLE,
                            ActionParamTable.class);
                    paramTable.setConfiguredActionDefinition(getConfiguredActionDefinition());
                } else {
                    // Without a definition, the raw params element is kept and the definition is
                    // cleared, so createAction skips the inline and callback settings.
                    m_configuredActionDefinition = null;
                    m_nonConfigurableActionParams = getNonConfigurableActionParams();
                    m_canActionParamsBeConfigured = false;
                }
            }

            // Runs for every branch. A missing scope throws here, and the catch below blocks
            // commit.
            this.loadActionParamsFromTargetConfig(actionScope);
        } catch (TaskSpaceActionException e) {
            DfLogger.warn(this, e.getMessage(), null, e);
            displayError(e.getMessage());
            m_bCanCommit = false;
            return;
        }

        m_bCanCommit = true;
    }

    /**
     * To determine if the page changes made here can be committed.
     *
     * @return True if they can, false otherwise.
     */
    public boolean canCommitChanges() {
        // On the properties page in advanced mode the flag is recomputed from field validation. On
        // other pages the value left by the selection steps is returned.
        if (getComponentPage().equals(PROPERTIES_PAGE)
                && m_isConfigurableAction) {
            m_bCanCommit = validateActionPropertiesPage();
        }
        return m_bCanCommit;
    }

    protected void loadActionParamsArgs(String root) {
    }

    protected void loadConfigurableActionDefinitionService()
            throws ConfigServiceException {
        // The service comes from the per-application config service. A ConfigServiceException
        // propagates to onInit, which shows it.
        m_configuredActionService = TaskSpaceConfigService.getInstance(m_appName)
                .getConfigurableActionDefinitionService();
    }

    /**
     * Commits the changes that are made by the user by saving the action.
     *
     * @return True if the changes were made successfully, false otherwise.
     */
    public boolean onCommitChanges() {
        boolean commited = false;
        // The return value of checkRequiredFields is not used. The validators call setInvalid on
        // failure, and getIsValid is what decides whether saveAction runs.
        checkRequiredFields();

        if (getIsValid()) {
            commited = saveAction();
        }

        return commited;
    }

    /**
     * Checks if the required fields of the current page have a value or not.
     *
     * @return True if the required fields has a value.
     */
    protected boolean checkRequiredFields() {
        boolean isValid = true;

        // Edit mode skips both page validators and reports valid.
        if (!m_inEditMode) {
            String currentPage = getComponentPage();
            if (currentPage.equals(START_PAGE)) {
                isValid = validateSelectActionPage();
            } else if (currentPage.equals(PROPERTIES_PAGE)) {
                isValid = validateActionPropertiesPage();
            }
        }

        return isValid;
    }

    /**
     * Requires a target action, and in advanced mode a scope too. It stops at the first missing
     * value, shows a localized message, calls setInvalid and returns false.
     */
    private boolean validateSelectActionPage() {
        ListBox actionCtrl = (ListBox) getControl(CTRL_ACTION_LIST_LIST,
                ListBox.class);

        String value = actionCtrl.getValue();

        ListBox scopeList = (ListBox) getControl(CTRL_ACTION_SCOPE_LIST,
                ListBox.class);

        String selectedScope = scopeList.getValue();

        if (value == null || value.length() == 0) {
            this.displayError(getString("MSG_ERR_SELECT_TARGET"));
            this.setInvalid();
            return false;
        }

        if (m_isConfigurableAction
                && (selectedScope == null || selectedScope.length() == 0)) {
            this.displayError(getString("MSG_ERR_SELECT_TARGET_SCOPE"));
            this.setInvalid();
            return false;
        }

        return true;
    }

    /**
     * In add mode it checks in order that an id is given, that a label is given, and that the id
     * is unused, stopping at the first failure. Edit mode always passes.
     */
    private boolean validateActionPropertiesPage() {
        if (!m_inEditMode) {
            String value = ((Text) getControl(CTRL_ACTION_ID_TEXT, Text.class))
                    .getValue();

            if (value == null || value.length() == 0) {
                this.displayError(getString("MSG_ERR_ID_REQUIRED"));
                this.setInvalid();
                return false;
            }

            String labelValue = ((Text) getControl(CTRL_ACTION_LABEL_TEXT,
                    Text.class)).getValue();

            if (labelValue == null || labelValue.length() == 0) {
                this.displayError(getString("MSG_ERR_LABEL_REQUIRED"));
                this.setInvalid();
                return false;
            }

            try {
                TaskSpaceApplicationManager appMngr = null;

                appMngr = TaskSpaceUtil.getApplicationManager(m_appName,
                        this.getCurrentDocbase());

                if (appMngr.doesActionIdExist(value)) {
                    this.displayError(getString("MSG_ERR_ID_ALREADY_EXISTS"));
                    this.setInvalid();
                    return false;
                }
            } catch (ConfigServiceException csE) {
                // A config service failure during the uniqueness check counts as invalid, so the
                // page cannot be committed.
                String strMsg = getString("MSG_ERR_CONFIG_SERVICE");

                Trace.error(strMsg, csE);
                this.displayError(strMsg);
                this.setInvalid();
                return false;
            }
        }

        return true;
    }

    /**
     * Adds a new action or writes edits through the application manager using the current locale
     * string. It returns false and shows the error panel on failure.
     */
    protected boolean saveAction() {
        boolean failed = false;
        String errorMsg = "";
        TaskSpaceApplicationManager appMngr = null;

        try {
            appMngr = TaskSpaceUtil.getApplicationManager(m_appName,
                    this.getCurrentDocbase());

            if (!m_inEditMode) {
                TaskSpaceAction newAction = createAction();

                // The id is checked again at save time, so an id taken after validation is
                // reported as MSG_ACTION_EXISTS instead of being added.
                if (!appMngr.doesActionIdExist(newAction.getName())) {
                    appMngr.addAction(newAction,
                            TaskSpaceUtil.getLocaleString());
                } else {
                    errorMsg = getString(MSG_ACTION_EXISTS);
                    failed = true;
                }
            } else {
                // editAction copies the form into m_editableAction before that object is handed to
                // the manager.
                editAction();

                appMngr.editAction(m_editableAction,
                        TaskSpaceUtil.getLocaleString());
            }
        } catch (ConfigServiceException csE) {
            // Only the duplicate-id case fills errorMsg. This path logs the exception and shows
            // the panel with the empty message.
            failed = true;
            Trace.error("Failed to save action.", csE);
        }

        if (failed) {
            Panel panel = (Panel) getControl(CONTROL_ERRORMSG_PANEL,
                    Panel.class);
            Label errLabel = (Label) getControl(CONTROL_ERRORMSG_LABEL,
                    Label.class);
            errLabel.setLabel(errorMsg);

            panel.setVisible(true);
        }

        return !failed;
    }

    /**
     * Displays error in the design time.
     *
     * @param errorMsg The error message to be displayed.
     */
    private void displayError(String errorMsg) {
        // Besides showing the message, it blocks commit only in advanced mode. It also sets
        // m_bDisplayError, which keeps initControls from hiding the panel.
        Panel panel = (Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class);
        Label errLabel = (Label) getControl(CONTROL_ERRORMSG_LABEL, Label.class);
        errLabel.setLabel(errorMsg);
        panel.setVisible(true);

        if (m_isConfigurableAction)
            m_bCanCommit = false;

        m_bDisplayError = true;
    }

    /**
     * Displays error in the design time.
     *
     * @param errMsgKey The key for the error message to be displayed.
     * @param detail    The details of the error message.
     */
    private void displayError(String errMsgKey, String detail) {
        // The localized text for errMsgKey is joined to detail with one space. For example, the
        // text "Load failed" and the detail "timeout" give "Load failed timeout".
        StringBuffer buffer = new StringBuffer();
        buffer.append(getString(errMsgKey));
        buffer.append(" ");
        buffer.append(detail);

        Panel panel = (Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class);
        Label errLabel = (Label) getControl(CONTROL_ERRORMSG_LABEL, Label.class);
        errLabel.setLabel(buffer.toString());
        panel.setVisible(true);

        if (m_isConfigurableAction)
            m_bCanCommit = false;

        m_bDisplayError = true;
    }

    /**
     * Creates an action object from the user supplied input.
     *
     * @return The created action object.
     */
    protected TaskSpaceAction createAction() {
        // The entered id is passed as both of the first two constructor arguments.
        String actionId = getTextControlValue(CTRL_ACTION_ID_TEXT);
        String tooltip = getTextControlValue(CTRL_ACTION_TIP_TEXT);
        TaskSpaceAction action = new TaskSpaceAction(actionId, actionId, true,
                false, tooltip, "");
        action.setDescription(getTextAreaControlValue(CTRL_ACTION_DESC_TEXT));
        action.setLabel(getTextControlValue(CTRL_ACTION_LABEL_TEXT));
        action.setActionCompletionMessage(getTextControlValue(CTRL_ACTION_MSG_TEXT));
        action.setHotKey(getDropDownListControlValue(CTRL_ACTION_HOTKEY_LIST));
        action.setTargetAction(m_selectedAction);
        action.setActionLandingTab(getDropDownListControlValue(CTRL_ACTION_LANDING_LIST));
        action.setActionDynamic(getActionDynamicValueFromDropDown());
        action.setShowIfDisabled(getCheckboxControlValue(CTRL_SHOW_DISABLED_CHK));
        action.setShowIfInvalid(getCheckboxControlValue(CTRL_SHOW_INVALID_CHK));
        action.setCanDesignerConfigureParams(m_canActionParamsBeConfigured);
        action.setConfiguredAction(m_isConfigurableAction);

        // Inline settings require both an inline-capable execution class, found by isInlineAction,
        // and a configured definition. The callback method is copied only when it is non-empty.
        if (m_inlineAction && getConfiguredActionDefinition() != null) {
            action.setActionInline("true");
            String callbackMethod = getConfiguredActionDefinition().getCallbackMethod();

            if (callbackMethod != null && callbackMethod.length() > 0) {
                action.setCallbackMethod(callbackMethod);
            }
        }

        // Advanced mode also records the full scope string, the parameters and the definition's
        // return values. This relies on m_actionScope and the definition having been set by
        // selectScope.
        if (m_isConfigurableAction) {
            action.setActionScope(m_actionScope.getFullScopeString());
            action.setActionParams(m_actionParams);
            action.setReturnValues(getConfiguredActionDefinition().getActionReturnValues());
        }

        return action;
    }

    /**
     * Opens the component named by "componentId" as a nested component with this class as the
     * return listener, so onReturn receives the chosen value. If "paramName" names a parameter
     * that already has a non-empty value, that value is added to the arguments as "value" first.
     */
    public void onParamMappingLinkClicked(Link link, ArgumentList args) {
        String componentId = args.get("componentId");

        if (componentId == null || componentId.length() == 0) {
            this.displayError("Invalid component id specified for param mapping action");
        }

        String paramName = args.get("paramName");

        if (paramName != null && paramName.length() > 0) {
            TaskSpaceActionParam actionParam = null;
            try {
                actionParam = this.m_actionParams.getActionParam(paramName);
            } catch (TaskSpaceActionException e) {
                Trace.error(e.getMessage(), e);
                displayError(e.getMessage());
            }

            TaskSpaceActionParamValue actionParamValue = actionParam.getActionParamValue();

            if (actionParamValue != null
                    && actionParamValue.getValue() != null
                    && actionParamValue.getValue().length() > 0) {
                args.add("value", actionParamValue.getValue());
            }
        }

        // Call component
        setComponentNested(componentId, args, getContext(), this);
    }

    /**
     * Edits the m_editableAction object.
     */
    protected void editAction() {
        // Copies each form field onto the loaded action. Unlike createAction, it leaves the target
        // action and scope unchanged.
        m_editableAction.setName(getTextControlValue(CTRL_ACTION_ID_TEXT));
        m_editableAction.setDescription(getTextAreaControlValue(CTRL_ACTION_DESC_TEXT));
        m_editableAction.setLabel(getTextControlValue(CTRL_ACTION_LABEL_TEXT));
        m_editableAction.setActionTooltip(getTextControlValue(CTRL_ACTION_TIP_TEXT));
        m_editableAction.setActionCompletionMessage(getTextControlValue(CTRL_ACTION_MSG_TEXT));
        m_editableAction.setHotKey(getDropDownListControlValue(CTRL_ACTION_HOTKEY_LIST));
        m_editableAction.setActionLandingTab(getDropDownListControlValue(CTRL_ACTION_LANDING_LIST));
        m_editableAction.setActionDynamic(getActionDynamicValueFromDropDown());
        m_editableAction.setShowIfDisabled(getCheckboxControlValue(CTRL_SHOW_DISABLED_CHK));
        m_editableAction.setShowIfInvalid(getCheckboxControlValue(CTRL_SHOW_INVALID_CHK));
        // Parameters are written back only when set; m_actionParams is set in edit mode only when
        // parameters are configurable.
        if (m_actionParams != null)
            m_editableAction.setActionParams(m_actionParams);
        m_editableAction.setCanDesignerConfigureParams(m_canActionParamsBeConfigured);
        m_editableAction.setConfiguredAction(m_isConfigurableAction);
    }

    public void setComponentPage(String page) {
        // All of this work runs before super.setComponentPage, so getComponentPage still returns
        // the page being left.
        String currentPage = getComponentPage();
        if (currentPage != null) {
            // Only the add-mode step from the start page to the properties page works out inline
            // capability and fills the landing tabs. Basic actions get the message and landing
            // controls disabled instead.
            if (!m_inEditMode && getComponentPage().equalsIgnoreCase(START_PAGE)
                    && page.equalsIgnoreCase(PROPERTIES_PAGE)) {
                isInlineAction();

                if (m_isConfigurableAction)
                    loadLandingTabs(null);
                else
                    this.enablePostActionOptionControls(false);
            }

            // Runs on every page change once a page exists, refreshing the target action id text.
            loadSelectedActionProps();
        }

        // clear and hide any error shown on the previous page
        Panel panel = (Panel) getControl(CONTROL_ERRORMSG_PANEL, Panel.class);
        Label errLabel = (Label) getControl(CONTROL_ERRORMSG_LABEL, Label.class);
        errLabel.setLabel("");
        panel.setVisible(false);

        super.setComponentPage(page);
    }

    /**
     * Basic mode returns the raw target id. Advanced mode resolves the definition's label through
     * NLS, so m_configuredActionDefinition must be set.
     */
    public String getSelectedActionName() {
        if (!m_isConfigurableAction)
            return m_selectedAction;

        return TaskSpaceActionUtil.getNlsResource(m_configuredActionDefinition.getLabel(),
                m_appName, m_docbase);
    }

    /**
     * Enables or disables the completion message and landing tab controls together.
     */
    protected void enablePostActionOptionControls(boolean bEnabled) {
        ((Text) getControl(CTRL_ACTION_MSG_TEXT, Text.class))
                .setEnabled(bEnabled);
        ((DropDownList) getControl(CTRL_ACTION_LANDING_LIST,
                DropDownList.class)).setEnabled(bEnabled);
    }

    /**
     * Writes m_selectedAction into the target action id text control, whatever the mode.
     */
    private void loadSelectedActionProps() {
        String[] selectedScopeValues = null;

        if (m_isConfigurableAction) {
            if (m_actionScope != null) {
                String definitionType = null;

                if (m_actionScope.isGeneric()) {
                    definitionType = "generic";
                } else {
                    Map<String, String> pairs = m_actionScope.getScopeNameValuePairs();
                    definitionType = (String) pairs.get("type");
                }

                selectedScopeValues = new String[] { definitionType };
            }
        } else {
            TaskSpaceActionUtil.getScopeValuesForAction(m_selectedAction);
        }

        ((Text) getControl(CTRL_TARGET_ACTION_ID_TEXT, Text.class)).setValue(m_selectedAction);
    }

    /**
     * Loads the previously saved action for editing. This is called from onInit.
     */
    protected void loadActionForEdit() {
        String actionScope = null;
        boolean definitionWithScopeExists = false;
        try {
            TaskSpaceApplicationManager appMngr = TaskSpaceUtil.getApplicationManager(m_appName,
                    this.getCurrentDocbase());
            // The action is fetched by the id taken from "object_name". Its stored flag then
            // decides advanced versus basic mode for the rest of the edit.
            m_editableAction = appMngr.getActionById(m_actionId);
            String targetAction = m_editableAction.getTargetAction();
            m_isConfigurableAction = m_editableAction.isConfiguredAction();

            if (m_isConfigurableAction) {
                actionScope = m_editableAction.getActionDisplayScope();
                // The definition is loaded only if one still exists for the stored target and
                // display scope; otherwise definitionWithScopeExists stays false.
                definitionWithScopeExists = m_configuredActionService.doesConfiguredActionDefinitionWithScopeExist(targetAction, actionScope);

                if (definitionWithScopeExists)
                    m_configuredActionDefinition = m_configuredActionService.getDefaultConfiguredAction(targetAction, actionScope);
            } else {
                this.enablePostActionOptionControls(false);
            }
        } catch (ConfigServiceException dfpE) {
            // A config service failure aborts init as a runtime exception. A definition lookup
            // failure is only shown, and loading goes on.
            throw new WrapperRuntimeException(dfpE.getMessage(), dfpE);
        } catch (TaskSpaceActionException e) {
            Trace.error(e.getMessage(), e);
            displayError(e.getMessage());
        }

        if (m_editableAction != null) {
            m_canActionParamsBeConfigured = m_editableAction.canDesignerConfigureParams();
            loadEditableNlsResourceValues();
            // The list type follows definitionWithScopeExists: true shows the advanced list, and
            // false shows the sorted plain list, as used for basic actions.
            loadActions(m_editableAction.getTargetAction(), !definitionWithScopeExists);
            setTextControlValue(CTRL_ACTION_MSG_TEXT, m_editableAction.getActionCompletionMessage());

            if (m_isConfigurableAction) {
                loadLandingTabs(m_editableAction.getActionLandingTab());
                this.enablePostActionOptionControls(true);
            }

            loadHotkeys(m_editableAction.getHotKey());
            loadActionDynamic(m_editableAction.getActionDynamic());
            setCheckboxControlValue(CTRL_SHOW_DISABLED_CHK,
                    m_editableAction.isShowIfDisabled());
            setCheckboxControlValue(CTRL_SHOW_INVALID_CHK, m_editableAction.isShowIfInvalid());

            // Parameters reach the table only when the stored action allowed designer
            // configuration. Otherwise m_actionParams stays null and editAction leaves the stored
            // parameters alone.
            if (m_canActionParamsBeConfigured) {
                m_actionParams = m_editableAction.getActionParams();

                try {
                    ActionParamTable paramTable = (ActionParamTable) getControl(CTRL_ACTION_ARG_TABLE,
                            ActionParamTable.class);
                    paramTable.setConfiguredActionDefinition(getConfiguredActionDefinition());
                    paramTable.setActionParams(m_actionParams);
                } catch (TaskSpaceActionException e) {
                    // A failing table load shows MSG_ERR_LOAD_DEF_FAILED with its detail and
                    // returns before loadSelectedActionProps runs.
                    displayError("MSG_ERR_LOAD_DEF_FAILED", e.getMessage());
                    m_bCanCommit = false;
                    return;
                }
            }

            // Commit is enabled once the stored action has been loaded into the controls.
            m_bCanCommit = true;
        }

        loadSelectedActionProps();
    }

    /**
     * Sets the editable nls keys values.
     */
    protected void loadEditableNlsResourceValues() {
        // Each text is resolved from its stored NLS id, and null or empty results become "" before
        // being set. The completion message is filled only for configured actions.
        setTextControlValue(CTRL_ACTION_ID_TEXT, m_editableAction.getName());

        String description = TaskSpaceActionUtil.getNlsResource(m_editableAction.getNlsDescriptionId(),
                m_appName, m_docbase);

        if (description == null || description.length() == 0) {
            description = "";
        }

        setTextAreaControlValue(CTRL_ACTION_DESC_TEXT, description);

        String label = TaskSpaceActionUtil.getNlsResource(m_editableAction.getNlsLabelId(),
                m_appName, m_docbase);

        if (label == null || label.length() == 0) {
            label = "";
        }

        setTextControlValue(CTRL_ACTION_LABEL_TEXT, label);

        String tooltip = TaskSpaceActionUtil.getNlsResource(m_editableAction.getNlsTooltipId(),
                m_appName, m_docbase);

        if (tooltip == null || tooltip.length() == 0) {
            tooltip = "";
        }

        setTextControlValue(CTRL_ACTION_TIP_TEXT, tooltip);

        if (m_editableAction.isConfiguredAction()) {
            String message = TaskSpaceActionUtil.getNlsResource(m_editableAction.getNlsMessageId(),
                    m_appName, m_docbase);

            if (message == null || message.length() == 0) {
                message = "";
            }

            setTextControlValue(CTRL_ACTION_MSG_TEXT, message);
        }
    }

    /**
     * Clears control values.
     */
    protected void clearControls() {
        setTextControlValue(CTRL_ACTION_ID_TEXT, "");
        setTextControlValue(CTRL_ACTION_LABEL_TEXT, "");
        setTextControlValue(CTRL_ACTION_TIP_TEXT, "");
        setTextControlValue(CTRL_ACTION_MSG_TEXT, "");
        setTextControlValue(CTRL_ACTION_LANDING_LIST, "");

        DropDownList dlst = (DropDownList) getControl(CTRL_ACTION_SCOPE_LIST,
                DropDownList.class);
        // The scope list is made mutable and emptied, dropping the options of any earlier action.
        dlst.setMutable(true);
        dlst.clearOptions();
    }

    /**
     * Loads actions drop down control with values.
     *
     * @param selectedAction The currently selected action or null if this is for an add action.
     */
    protected void loadActions(String selectedAction, boolean sortByScope) {
        boolean hasSelection = false;
        boolean defined = false;
        Option option = null;

        String[] actionValues = null;
        // Basic mode (sortByScope true) lists the plain ids sorted by compare and labels each with
        // its id. Advanced mode lists the default configured action ids, labelled with their
        // resolved NLS names.
        if (sortByScope)
            actionValues = getPlainActionIds();
        else
            actionValues = loadDefaultAvailableActions();

        if (selectedAction != null && selectedAction.length() > 0)
            hasSelection = true;

        ListBox lv = (ListBox) getControl(CTRL_ACTION_LIST_LIST, ListBox.class);

        if (lv != null) {
            lv.setMutable(true);
            lv.clearOptions();

            String optionKey = null;
            String actionName = null;
            for (String s : actionValues) {
                if (hasSelection && !defined && s.equals(selectedAction))
                    defined = true;

                option = new Option();
                option.setValue(s);

                if (sortByScope) {
                    option.setLabel(s);
                } else {
                    optionKey = m_configuredActionService.getConfiguredActionNlsLabelKeyFromId(s);
                    actionName = TaskSpaceActionUtil.getNlsResource(optionKey);

                    option.setLabel(actionName);
                }

                lv.addOption(option);
            }

            // A selection happens only when selectedAction is in the list. Its scopes are then
            // loaded against the edited action's full scope, so this branch expects
            // m_editableAction, which only loadActionForEdit provides.
            if (hasSelection && defined) {
                lv.setValue(selectedAction);
                m_selectedAction = selectedAction;

                loadActionScope(m_selectedAction, m_editableAction.getFullActionScope());
            } else if (!hasSelection) {
                // With no selection the first id is chosen. In advanced mode the first scope of
                // its default definition becomes m_actionScope, and selectScope loads its
                // parameters. An error is shown, but the radio is still updated below.
                try {
                    if (sortByScope) {
                        m_canActionParamsBeConfigured = false;
                        m_selectedAction = actionValues[0];
                    } else {
                        m_selectedAction = actionValues[0];
                        List scopes = m_configuredActionService.getDefaultConfiguredActionDefintionsScopes(actionValues[0]);
                        m_configuredActionDefinition = m_configuredActionService.getDefaultConfiguredAction(actionValues[0], (String) scopes.get(0));
                        m_actionScope = new ActionScope((String) scopes.get(0));
                        selectScope(m_actionScope.getScopesDisplayString());
                    }

                    m_bCanCommit = true;
                } catch (TaskSpaceActionException tsaE) {
                    displayError(tsaE.getMessage());
                }
            }
        }

        // The type radio shows basic when sortByScope is true and advanced otherwise, keeping it
        // in step with the list just loaded.
        setSelectedActionType(sortByScope);
    }

    /**
     * Returns the available scope values for the default configured action for the selected action.
     *
     * @param actionId The incoming action id.
     * @return The scope values for the action.
     */
    protected String[] getScopesForDefaultConfiguredAction(String actionId) {
        // On a service error the message is shown and an empty array is returned, so
        // onActionSelected adds no scope options.
        List scopes = new ArrayList();

        try {
            scopes = m_configuredActionService.getDefaultConfiguredActionDefintionsScopes(actionId);
        } catch (TaskSpaceActionException e) {
            Trace.error(e.getMessage(), e);
            displayError(e.getMessage());
        }

        String[] scopeArray = new String[scopes.size()];

        scopes.toArray(scopeArray);

        return scopeArray;
    }

    /**
     * Returns the available configured actions.
     *
     * @return The configured action id's.
     */
    protected String[] loadDefaultAvailableActions() {
        String[] actions = null;

        // The ids are kept in the order the service returns them; only the plain list is sorted.
        List<String> configuredActionIds = m_configuredActionService.getAllDefaultConfiguredActionsIds();

        actions = new String[configuredActionIds.size()];
        configuredActionIds.toArray(actions);

        return actions;
    }

    /**
     * Determines whether the target action is inline based on its execution class.
     */
    protected void isInlineAction() {
        // Without a scope, m_inlineAction keeps its earlier value.
        if (m_actionScope == null)
            return;

        IConfigElement elem = m_actionScope.getConfigElem();
        if (elem != null) {
            IConfigElement exeElement = elem.getChildElement("execution");

            if (exeElement == null) {
                m_inlineAction = false;
                return;
            }

            String className = exeElement.getAttributeValue("class");

            if (className == null || className.length() == 0) {
                m_inlineAction = false;
                return;
            }

            try {
                // getInterfaces lists only the interfaces the class declares directly. An
                // interface inherited through a superclass or a superinterface is not matched
                // here.
                Class clazz = Class.forName(className);
                Class[] ifaces = clazz.getInterfaces();
                String ifaceName = null;

                m_inlineAction = false;
                for (Class iface : ifaces) {
                    ifaceName = iface.getName();

                    if (ifaceName.equals(INLINE_CAPABLE)) {
                        m_inlineAction = true;
                        break;
                    }
                }
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded is only logged. Because the reset to false happens
                // after forName succeeds, m_inlineAction keeps its previous value in that case.
                String errMessage = String.format(ERR_CHECKING_EXEC_CLASS,
                        className);
                Trace.error(errMessage, e);
            }

        }
    }

    /**
     * Called when Advanced action type is selected.
     */
    public void onSelectAdvancedAction(Radio a_control, ArgumentList a_args) {
        // Switching to advanced reloads the list from scratch, preselecting the first configured
        // action and its first scope.
        m_isConfigurableAction = true;
        m_canActionParamsBeConfigured = true;

        loadActions(null, false);
    }

    /**
     * Called when Basic action type is selected.
     */
    public void onSelectBasicAction(Radio a_control, ArgumentList a_args) {
        // Switching to basic reloads the sorted plain ids; no scope is needed, so commit is
        // allowed at once.
        m_isConfigurableAction = false;
        m_canActionParamsBeConfigured = false;

        loadActions(null, true);

        m_bCanCommit = true;
    }

    private void setSelectedActionType(boolean sortByScope) {
        String controlName = null;

        if (sortByScope)
            controlName = CTRL_ACTION_TYPE_BASIC;
        else
            controlName = CTRL_ACTION_TYPE_ADV;

        Radio selectedTypeRadio = (Radio) getControl(controlName, Radio.class);
        selectedTypeRadio.setValue(true);
    }

    public void onSortByScopeClicked(Checkbox a_control, ArgumentList a_args) {
    }

    /**
     * Returns the value of a text control given the id of the manifest.
     *
     * @param a_id The id value from the manifest.
     * @return The control value.
     */
    protected String getTextControlValue(String a_id) {
        return ((Text) getControl(a_id, Text.class)).getValue();
    }

    /**
     * Sets the value of a text control given the id of the manifest.
     *
     * @param a_id  The id value from the manifest.
     * @param value The value to be set.
     */
    protected void setTextControlValue(String a_id, String value) {
        ((Text) getControl(a_id, Text.class)).setValue(value);
    }

    /**
     * Returns the value of a text area control given the id of the manifest.
     *
     * @param a_id The id value from the manifest.
     * @return The control value.
     */
    protected String getTextAreaControlValue(String a_id) {
        return ((TextArea) getControl(a_id, TextArea.class)).getValue();
    }

    /**
     * Sets the value of a text area control given the id of the manifest.
     *
     * @param a_id  The id value from the manifest.
     * @param value The value to be set.
     */
    protected void setTextAreaControlValue(String a_id, String value) {
        ((TextArea) getControl(a_id, TextArea.class)).setValue(value);
    }

    /**
     * Sets the value of a checkbox text control given the id of the manifest.
     *
     * @param a_id  The id value from the manifest.
     * @param value The value to be set.
     */
    protected void setCheckboxControlValue(String a_id, String value) {
        boolean newVal = Boolean.parseBoolean(value);
        ((Checkbox) getControl(a_id, Checkbox.class)).setValue(newVal);
    }

    /**
     * Returns the value of a checkbox control given the id of the manifest.
     *
     * @param a_id The id value from the manifest.
     * @return The control value.
     */
    protected String getCheckboxControlValue(String a_id) {
        return String.valueOf(((Checkbox) getControl(a_id, Checkbox.class))
                .getValue());
    }

    /**
     * Returns the value of a dropdownlist control given the id of the manifest.
     *
     * @param a_id The id value from the manifest.
     * @return The control value.
     */
    protected String getDropDownListControlValue(String a_id) {
        return ((DropDownList) getControl(a_id, DropDownList.class)).getValue();
    }

    /**
     * Returns a sorted array of plain action id's.
     *
     * @return The array of plain action id's.
     */
    protected String[] getPlainActionIds() {
        String[] plainAction = null;

        List<String> ids = m_configuredActionService.getAllPlainActionsIds();
        plainAction = new String[ids.size()];
        ids.toArray(plainAction);

        Arrays.sort(plainAction, this);

        return plainAction;
    }

    /**
     * Returns a list of hotkeys defined for this taskspace.
     *
     * @return The list of hotkeys.
     */
    protected List<String> getHotkeys() {
        List<String> keys = new ArrayList<String>();

        // Collects the "id" attribute of each child of every hotkeys element, keeping the first
        // occurrence and skipping duplicates. It returns an empty list when no element exists.
        IConfigElement[] elems = ConfigService.getPrimaryElements("hotkeys[id=hotkeys]");
        if (elems == null)
            return keys;

        Iterator itr = null;
        String id = null;

        for (IConfigElement elem : elems) {
            itr = elem.getChildElements();
            while (itr.hasNext()) {
                IConfigElement curKey = (IConfigElement) itr.next();
                id = curKey.getAttributeValue("id");

                if (!keys.contains(id))
                    keys.add(id);
            }
        }

        return keys;
    }

    public void onReturn(Form form, Map params) {
        // Only a "success" value equal to "true", ignoring case, is handled. Any other return
        // leaves the parameters untouched.
        if (params.get("success") != null
                && ((String) params.get("success"))
                .equalsIgnoreCase("true")) {
            String paramName = null;
            String mapName = null;
            String value = null;
            try {
                paramName = (String) params.get("paramName");
                mapName = (String) params.get("mapName");
                value = (String) params.get("value");

                if (paramName == null || paramName.length() == 0) {
                    throw new TaskSpaceActionException(
                            "Return value 'paramName' cannot be null or empty.");
                }

                if (mapName == null || mapName.length() == 0) {
                    throw new TaskSpaceActionException(
                            "Return value 'mapName' cannot be null or empty.");
                }

                // The named selection method decides how the returned value is read. Any method
                // other than INPUT requires a non-empty value.
                ITaskSpaceSelectionMethodDefinition mappingMethod = m_configuredActionService.getSelectionMethodDefinitionByName(mapName);

                if ((value == null || value.length() == 0) && mappingMethod.getSelectionMethod() != ParamValueSelectionMethodType.INPUT) {
                    throw new TaskSpaceActionException(
                            "Return value 'value' cannot be null or empty.");
                }

                ParamInputType inputType = null;
                // For SEARCH the value is an object id. It is checked against the method's
                // r_object_type mapping before being converted into the stored form.
                if (mappingMethod.getSelectionMethod() == ParamValueSelectionMethodType.SEARCH) {
                    IParameterValueSearchSelectionMethod method = (IParameterValueSearchSelectionMethod) mappingMethod;
                    validateSearchMappingValue(value, method);
                    value = TaskSpaceActionUtil.getSearchMapParamValue(value);
                }

                // For INPUT the input type comes from "__paramInputType" and is set on the method
                // object. SUPPLIED takes the required "__suppliedValue", while IGNORE and REQUEST
                // store the fixed markers $IGNORE$ and $REQUEST$.
                if (mappingMethod.getSelectionMethod() == ParamValueSelectionMethodType.INPUT) {
                    IParameterValueInputSelectionMethod method = (IParameterValueInputSelectionMethod) mappingMethod;
                    inputType = (ParamInputType) params.get("__paramInputType");
                    if (inputType == null) {
                        throw new TaskSpaceActionException(
                                "Return value 'type' cannot be null input selection methods.");
                    }

                    method.setInputType(inputType);

                    if (inputType == ParamInputType.SUPPLIED) {
                        value = (String) params.get("__suppliedValue");

                        if (value == null || value.length() == 0) {
                            throw new TaskSpaceActionException(
                                    "Return value 'value' cannot be null or empty for SUPPLIED input selection methods.");
                        }
                    } else if (inputType == ParamInputType.IGNORE) {
                        value = "$IGNORE$";
                    } else if (inputType == ParamInputType.REQUEST) {
                        value = "$REQUEST$";
                    }
                }

                // The final value, the parameter name and the method are stored on the named
                // parameter. Any TaskSpaceActionException raised above is logged and shown
                // instead.
                TaskSpaceActionParam actionParam = this.m_actionParams.getActionParam(paramName);
                TaskSpaceActionParamValue paramValue = new TaskSpaceActionParamValue(
                        value, paramName, mappingMethod);
                actionParam.setActionParamValue(paramValue);

            } catch (TaskSpaceActionException e) {
                Trace.error(e.getMessage(), e);
                displayError(e.getMessage());
            }
        }
    }

    protected void validateSearchMappingValue(String objectId,
                                              IParameterValueSearchSelectionMethod method)
            throws TaskSpaceActionException {
        // The supported type comes from the method's r_object_type mapping. The object is loaded
        // by id from the current session, and its type passes if it equals that type or is a
        // subtype of it. Otherwise MSG_INVALID_TYPE_RETURNED is filled with the actual and
        // supported types. A DfException is rethrown carrying its message.
        String supportedType = method.getTypeMapping("r_object_type");

        IDfSession session = null;
        IDfSysObject object = null;
        String type = null;

        try {
            session = this.getDfSession();
            DfId id = new DfId(objectId);
            object = (IDfSysObject) session.getObject(id);
            type = object.getTypeName();
        } catch (DfException e) {
            throw new TaskSpaceActionException(e.getMessage());
        }

        if (type.equals(supportedType))
            return;

        if (!TypeUtil.isSubtypeOf(type, supportedType)) {
            String message = String.format(getString("MSG_INVALID_TYPE_RETURNED"),
                    type, supportedType);
            throw new TaskSpaceActionException(message);
        }
    }

    /**
     * Exposes the current configurability flag, as set by selectScope, the type handlers or the
     * stored action.
     */
    public boolean canActionParamsBeConfigured() {
        return m_canActionParamsBeConfigured;
    }

    protected int getActionDynamicValueFromDropDown() {
        // Maps the selected option back to the stored index: generic gives 0, singleselect 1,
        // multiselect 2 and genericnoselect 3, and any other value gives -1. It is the inverse of
        // loadActionDynamic for indexes 0 to 2.
        int index = -1;
        String values[] = { "generic", "singleselect", "multiselect" };

        String value = getDropDownListControlValue(CTRL_ACTION_DYNAMIC_LIST);

        if (value.equals(values[1]))
            index = 1;
        else if (value.equals(values[2]))
            index = 2;
        else if (value.equals(values[0]))
            index = 0;
        else if (value.equals("genericnoselect"))
            index = 3;

        return index;
    }

    public void onDependancyListValueChanged(DropDownList list, ArgumentList args) {
        String param = args.get("paramName");
        String value = list.getValue();

        // The list value is split on "~", and then its first part on "=". The text after the first
        // "=" becomes the chosen value; for example "id=42~label=X" gives "42". The first part
        // must contain "=".
        String[] opts = value.split("~");
        String[] tmp = opts[0].split("=");
        value = tmp[1];

        // notifyDependants runs before the loop, which then reads each dependant's selection
        // method and list items.
        ActionDependancyMap dependancyMap = m_configuredActionDefinition.getParameterDependancyMap();
        dependancyMap.notifyDependants(param, value);

        String depParam = null;
        String depSelect = null;
        String listId = null;
        IParameterValueDqlListSelectionMethod method = null;

        for (ParameterDependant d : dependancyMap.getDependancies(param)) {
            depParam = d.getParameterName();
            depSelect = d.getSelectionMethodName();
            // Each dependant's control id is "text_" plus its parameter name. A dependant with no
            // method, or with no list items, has its control cleared and disabled.
            listId = "text_" + depParam;
            method = (IParameterValueDqlListSelectionMethod) d.getDepenadant();

            if (method == null || method.getListItemCount() <= 0) {
                disableDependantValueControl(listId);
                continue;
            }

            loadDependantParamValues(listId, depSelect, method.getListValues());
        }
    }

    /**
     * Disables a list control given its id.
     *
     * @param id The id(control name) of the list control.
     */
    private void disableDependantValueControl(String id) {
        DropDownList list = (DropDownList) getControl(id, DropDownList.class);
        list.setMutable(true);
        list.clearOptions();

        // The value is reset to "" after the options are cleared, and only then is the control
        // disabled.
        list.setValue("");
        list.setEnabled(false);
    }

    /**
     * Loads dependant list control values.
     *
     * @param id              The id of the list control.
     * @param selectionMethod Selection method.
     * @param values          The values of the list.
     */
    private void loadDependantParamValues(String id, String selectionMethod,
                                          List<ListValue> values) {
        DropDownList list = (DropDownList) getControl(id, DropDownList.class);
        list.setMutable(true);
        list.clearOptions();

        // Clears the options and enables the control only when values is non-empty.
        if (values.size() == 0)
            list.setEnabled(false);
        else
            list.setEnabled(true);
    }

    /**
     * Compares two objects for ordering.
     */
    public int compare(Object o1, Object o2) {
        // Uses natural, case-sensitive String order, so "Zeta" sorts before "alpha" because
        // uppercase letters come first.
        return ((String) o1).compareTo((String) o2);
    }

    /**
     * Returns null for basic actions, or when no definition exists for the chosen scope.
     */
    public ITaskSpaceActionDefinition getConfiguredActionDefinition() {
        return m_configuredActionDefinition;
    }

}
