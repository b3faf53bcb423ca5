/*
 * Collects the string keys used to name and read TaskSpace preset and configuration data: scope
 * and package-definition names, XML tag and attribute names for tabs, actions and menus, and
 * paired identifiers for each configuration kind. Most kinds come as a ConfigTargetDefId_ value
 * and an ItemDefinitionsId_ value, where the target id is the item id with "taskspace_",
 * "taskspace_role_" or "taskspace_app_" in front.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

/**
 * Every field of an interface is implicitly public, static and final, so these are compile-time
 * constants that get inlined into the classes using them; changing a value means recompiling those
 * classes too.
 */
public interface ITaskSpacePresetConstants
{
    static final String PRESETPACKAGE = "preset_package";
    /**
     * A format pattern rather than a literal name: String.format with an application name fills
     * the %s, so "myapp" yields "myapp_preset_package_app".
     */
    static final String PRESETPACKAGE_APP = "%s_preset_package_app";
    static final String TASKSPACE = "TaskSpace";
    /**
     * Lower-case scope values, whereas the package-definition names below use mixed case, so any
     * case-sensitive equals comparison needs the exact spelling.
     */
    static final String SCOPE_APP = "taskspaceapp";
    static final String SCOPE_ROLE = "taskspacerole";
    static final String PACKAGE_DEF_ROLE = "Role";
    static final String PACKAGE_DEF_APP = "App";
    /**
     * These lower-case values differ from PACKAGE_DEF_ROLE and PACKAGE_DEF_APP only in case, so
     * swapping one pair for the other changes any equals-based match.
     */
    static final String PACKAGE_ROLE = "role";
    static final String PACKAGE_APP = "app";
    /**
     * Its value equals TASKSPACE, an underscore and PACKAGE_DEF_ROLE, written out as a literal;
     * the App variant follows the same pattern.
     */
    static final String PACKAGE_DEF_TASKSPACE_ROLE = "TaskSpace_Role";
    static final String PACKAGE_DEF_TASKSPACE_APP = "TaskSpace_App";

    // Tab types
    static final String ConfigTargetDefId_TAB_TYPES = "taskspace_tab_types";
    /**
     * Same value as TAG_TAB_TYPES, yet the two are separate constants, so changing one leaves the
     * other as it was.
     */
    static final String ItemDefinitionsId_TAB_TYPES = "tab_types";
    static final String TAG_TAB_TYPES = "tab_types";
    static final String TAG_TAB = "tab";
    static final String TAG_TAB_TYPE = "type";

    // Tabs
    static final String ConfigTargetDefId_TABS = "taskspace_tabs";
    static final String ItemDefinitionsId_TABS = "tabs";
    /**
     * Tabs, actions and menus each use one string for both the item definition id and the preset
     * package name.
     */
    static final String PRESETPACKAGE_NAME_TABS = "tabs";
    // tab attrs
    static final String TAB_NAME = "name";
    static final String TAB_LABEL = "label";
    /**
     * Tabs use "descr" for the description attribute while actions and menus use "desc", so the
     * keys are not interchangeable.
     */
    static final String TAB_DESCR = "descr";
    static final String TAB_TOOLTIP = "tooltip";
    static final String TAB_ACTIONS = "actions";
    static final String TAB_DATA = "data";

    // Actions
    static final String ConfigTargetDefId_ACTIONS = "taskspace_actions";
    static final String ItemDefinitionsId_ACTIONS = "actions";
    static final String PRESETPACKAGE_NAME_ACTIONS = "actions";
    static final String TAG_ACTION = "action";
    // action attrs
    static final String ACTION_NAME = "name";
    static final String ACTION_EXCLUDED = "excluded";
    static final String ACTION_DESCR = "desc";
    static final String ACTION_LABEL = "label";
    static final String ACTION_TIP = "tooltip";
    static final String ACTION_MESSAGE = "message";
    static final String ACTION_LANDING = "landing";
    static final String ACTION_CALLBACK = "callback";
    static final String ACTION_TARGET = "target-action";
    static final String ACTION_SCOPE = "scope";
    static final String ACTION_INLINE = "inline-action";
    static final String ACTION_HOTKEY = "hotkey";
    static final String ACTION_DISABLED = "show-disabled";
    static final String ACTION_INVALID = "show-invalid";
    static final String ACTION_DYNAMIC = "dynamic";
    // sub-elements
    static final String ACTION_CONFIGURE_PARAMS = "configure-params";
    static final String ACTION_CONFIGURABLE = "is-configurable";
    static final String ACTION_PARAMS = "params";
    static final String ACTION_PARAM = "param";
    static final String ACTION_PARAM_VAL = "param-value";
    /**
     * Holds "name" like ACTION_NAME and MENU_NAME; it is kept as its own constant among the
     * parameter keys.
     */
    static final String ARG_NAME = "name";
    static final String ACTION_PARAM_REQUIRED = "required";
    static final String ACTION_PARAM_CONFIGURABLE = "configurable";
    static final String ACTION_PARAM_LABEL = "label";
    static final String ACTION_RETURN_VALS = "return-values";
    static final String ACTION_RETURN_VAL = "return-value";
    static final String ACTION_DATA = "data";

    // Menus
    static final String ConfigTargetDefId_MENUS = "taskspace_menus";
    static final String ItemDefinitionsId_MENUS = "menus";
    static final String PRESETPACKAGE_NAME_MENUS = "menus";
    /**
     * The menu tag is "tsmenu", unlike the tab and action tags, which match their kind names.
     */
    static final String TAG_MENU = "tsmenu";
    // menu attrs
    static final String MENU_NAME = "name";
    static final String MENU_DESCR = "desc";
    static final String MENU_LABEL = "label";

    // Assigned menus
    static final String ConfigTargetDefId_ASSIGNED_MENUS = "taskspace_assigned_menus";
    static final String ItemDefinitionsId_ASSIGNED_MENUS = "assigned_menus";
    /**
     * These three sit under the assigned menus heading but are not menu ids: an owner name, a role
     * name and a folder path.
     */
    static final String PRESET_OWNER_NAME = "dmc_wdk_presets_owner";
    static final String ROLE_TS_DESIGNER = "ts_designer";
    static final String PRESETS_FOLDER = "/Presets";

    // Assigned tabs
    static final String ConfigTargetDefId_ASSIGNED_TABS = "taskspace_assigned_tabs";
    static final String ItemDefinitionsId_ASSIGNED_TABS = "assigned_tabs";

    // Default tab
    static final String ConfigTargetDefId_DEFAULT_TAB = "taskspace_default_tab";
    static final String ItemDefinitionsId_DEFAULT_TAB = "default_tab";

    // Assigned actions
    static final String ConfigTargetDefId_ASSIGNED_ACTIONS = "taskspace_assigned_actions";
    static final String ItemDefinitionsId_ASSIGNED_ACTIONS = "assigned_actions";

    // Global Search
    static final String ConfigTargetDefId_GLOBALSEARCH = "taskspace_role_globalsearchtemplate";
    /**
     * Its target id takes the "taskspace_role_" prefix rather than the plain "taskspace_" used by
     * tabs, actions and menus.
     */
    static final String ItemDefinitionsId_GLOBALSEARCH = "globalsearchtemplate";

    // Document Types
    static final String ItemDefinitionsId_DOCTYPE_FORMS_MAPPING = "documenttype-form-mapping";

    // ProcessInstance List Types
    static final String ItemDefinitionsId_PILTYPE_FORMS_MAPPING = "processinstancelisttype-form-mapping";
    static final String ConfigTargetDefId_DOCTYPE_FORMS_MAPPING = "taskspace_role_documenttype-form-mapping";
    static final String ConfigTargetDefId_PILTYPE_FORMS_MAPPING = "taskspace_role_processinstancelisttype-form-mapping";
    
    static final String ItemDefinitionsId_FOLDERTYPE_FORMS_MAPPING = "foldertype-form-mapping";
    static final String ConfigTargetDefId_FOLDERTYPE_FORMS_MAPPING = "taskspace_role_foldertype-form-mapping";
    
    /**
     * The value ends in "tasklist-mapping" although the constant name says FORMS_MAPPING, so
     * search by value when tracing where it is used.
     */
    static final String ItemDefinitionsId_WORKQUEUE_FORMS_MAPPING = "workqueue-tasklist-mapping";
    static final String ConfigTargetDefId_WORKQUEUE_FORMS_MAPPING = "taskspace_role_workqueue-tasklist-mapping";
    
    static final String ConfigTargetDefId_FOLDERVIEW = "taskspace_role_folderview";
    static final String ItemDefinitionsId_FOLDERVIEW = "folderview";

    // TopBar Data Objects
    static final String ConfigTargetDefId_TOPBARDATA = "taskspace_app_topbardata";
    static final String ItemDefinitionsId_TOPBARDATA = "topbardata";
    
    //Viewer Data Objects
    static final String ConfigTargetDefId_VIEWERDATA = "taskspace_app_format-viewer-mapping";
    static final String ItemDefinitionsId_VIEWERDATA = "format-viewer-mapping";
    
    // Reuse In Current Popup Window Config Data Object
    static final String ConfigTargetDefId_REUSEPOPUPWINDOW = "taskspace_app_reuse-popupwindow";
    static final String ItemDefinitionsId_REUSEPOPUPWINDOW = "reuse-popupwindow";
    
    // Excluded Items Config Data Object
    static final String ConfigTargetDefId_EXCLUDEDITEMS = "taskspace_app_excluded-items";
    static final String ItemDefinitionsId_EXCLUDEDITEMS = "excluded-items";

    // Re-Scan Config Data Object
    static final String ConfigTargetDefId_RESCAN = "taskspace_app_rescan";
    static final String ItemDefinitionsId_RESCAN = "rescan";
}
