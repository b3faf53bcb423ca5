/*
 * String keys for the TaskSpace configuration: element and attribute names, plus selectors such as
 * "appconfig[id=taskspace_app]" that pick out an element by its id. The constants are grouped
 * under comments by area: application level, role level, view and layout components, work queue
 * task lists, actions, menus and application constants. Several names hold the same text, and
 * several keys differ only by a hyphen, so a maintainer has to compare values and not names.
 */
package com.seldevia.imaging.processmanager.configuration.service.impl;

/**
 * Every field is a public static final String set from a literal, which makes it a compile-time
 * constant. javac copies the value into each class that uses it, so a changed value only reaches
 * those classes after they are recompiled.
 */
public class TaskSpaceConfigConstant
{
	//	Top level tags
	public static final String APPCONFIG_ID_TASKSPACE_APP		= "appconfig[id=taskspace_app]";
	/**
	 * ROLES and TAG_ROLES both hold "roles". The same is true of TABS and TAG_TABS, COMPONENTS and
	 * TAG_COMPONENTS, SHOWTREE and TAG_SHOWTREE, and ID and TAG_ID, so either name in each pair
	 * gives the same key.
	 */
	public static final String ROLES							= "roles";
	public static final String ROLE								= "role";
	public static final String NAME								= "name";
	public static final String ID								= "id";
	public static final String TAB_TYPES						= "tab_types";
	public static final String TAB_TYPE							= "tab_type";
	public static final String TYPE								= "type";
	/**
	 * The key is the short form "descr", not "description".
	 */
	public static final String DESCRIPTION						= "descr";
	public static final String COMPONENT_ID						= "componentid";
	public static final String LABEL							= "label";
	public static final String ACTIONABLE						= "actionable";
	public static final String DEFAULT_ACTIONS					= "default-actions";
	public static final String DEFAULT_MENU						= "default-menu";
	public static final String TOPBAR_SECTION					= "topbarsection";
	/**
	 * Selects a preset_item by id. The id in the selector is the same text as TOPBAR_DATA.
	 */
	public static final String TOPBAR_PRESET_ID					= "preset_item[id=topbardata]";
	public static final String TOPBAR_DATA						= "topbardata";
	public static final String TOPBAR_AUTOFIT					= "autofit";
	public static final String TOPBAR_HEIGHT					= "height";
	/**
	 * These keys are hyphenated. LOGIN_LOGOFILEPATH and TOPBAR_LOGOFILEPATH below hold
	 * "loginlogofilepath" and "topbarlogofilepath" without hyphens, and the two sets are different
	 * keys.
	 */
	public static final String LOGO_FILE_PATH					= "logo-filepath";
	public static final String LOGO_ON_LEFT						= "logo-onleft";
	public static final String LOGIN_LOGO_FILE_PATH				= "login-logo-filepath";
	public static final String IMAGE_VIEWER						= "imageviewer";
	public static final String FORMAT_VIEWER_MAPPING			= "format-viewer-mapping";
	public static final String FORMAT_VIEWER					= "format-viewer";
	public static final String FORMAT							= "format";
	public static final String VIEWER							= "viewer";
	public static final String TABS								= "tabs";
	public static final String TAB								= "tab";
	public static final String TOOLTIP							= "tooltip";
	public static final String DATA								= "data";
	
	public static final String AVAILABLE_SEARCH_FORMS			= "available_search_forms";
	public static final String SEARCH_FORM						= "search_form";
	public static final String ENABLE_SAVE_SEARCH				= "enable_save_search";
	public static final String ENABLE_SELECT_SEARCH_FORM		= "enable_select_searchform";
	
	public static final String USERTASKLISTS					= "usertasklists";
	public static final String USERTASKLIST						= "usertasklist";
	/**
	 * "showtree" is a different key from SHOW_TASK_BROWSERTREE, which holds "showtasktree".
	 */
	public static final String SHOWTREE							= "showtree";

	//taskspace role specific data
	public static final String APPCONFIG_ID_TASKSPACE_ROLE		= "appconfig[id=taskspace_role]";
	public static final String ASSIGNED_TABS					= "assigned_tabs";
	public static final String APP_NAME							= "appname";
	public static final String ROLE_NAME						= "rolename";
	public static final String DEFAULT_TAB						= "default_tab";
	public static final String GLOBAL_SEARCH_TEMPLATE			= "globalsearchtemplate";
	public static final String SHOW_SEARCH_BOX_ON_TOP			= "showsearchboxontop";
	public static final String TAG_SEARCH_TAB_ID				= "searchtab";
	public static final String SEARCH_TEMPLATE_NAME				= "searchtemplatename";
	public static final String SEARCH_TERM						= "searchterm";
	public static final String MASK_TEXT						= "masktext";
	public static final String SEARCH_BUTTON_TEXT				= "searchbuttontext";
	public static final String COMPONENTS						= "components";
	public static final String DEFAULT_USER_TASK_LIST			= "defaultusertasklist";
	public static final String SHOW_TASK_BROWSERTREE			= "showtasktree";
	
	
	
	//user defined component
	public static final String DOCUMENT_VIEW					= "documentview";
	public static final String PIL_VIEW							= "pilview";
	public static final String DOCUMENT_TYPE_FORM_MAPPING		= "documenttype-form-mapping";
	/**
	 * The PIL_ names are short, but their values spell out "processinstancelisttype" in full.
	 */
	public static final String PIL_TYPE_FORM_MAPPING			= "processinstancelisttype-form-mapping";
	public static final String PIL_TYPE_FORM					= "processinstancelisttype-form";
	public static final String DOCUMENT_TYPE_FORM				= "documentype-form";
	public static final String DOCUMENT_TYPE					= "dcoumenttype";
	public static final String PIL_TYPE							= "processinstancelisttype";
	public static final String FORM								= "form";
	public static final String FOLDER_VIEW						= "folderview";
	public static final String FOLDER_TYPE_FORM_MAPPING			= "foldertype-form-mapping";
	public static final String FOLDER_TYPE_FORM					= "foldertype-form";
	/**
	 * METADATA_FORM and CONTENT_FORM are the two keys inside a folder type mapping. They match the
	 * separate metadata and content view template lookups for folders.
	 */
	public static final String METADATA_FORM					= "metadata-form";
	public static final String CONTENT_FORM						= "content-form";
	public static final String FOLDER_TYPE						= "foldertype";
	public static final String TAG_LAYOUT						= "layout";    

	public static final String TAG_SHOWTREE						= "showtree";
	public static final String TAG_TREEWIDTH					= "treewidth";
	public static final String TAG_SHOWFULLPATH					= "showfullpath";
	public static final String TAG_SHOWMETA						= "showmetadata";
	public static final String TAG_METAHEIGHT					= "metaheight";
	public static final String TAG_SHOWPREVIEW					= "showpreview";
	public static final String TAG_PREVIEWWIDTH					= "previewwidth";
	/**
	 * TAG_ACTION and ACTION both hold "action". TAG_ACTIONTYPE adds a hyphen, giving
	 * "action-type".
	 */
	public static final String TAG_ACTION						= "action";
	public static final String TAG_ACTIONTYPE					= "action-type";

	public static final String WORKQUEUE_TASKLISTS				= "workqueuetasklists";
	/**
	 * WORKQUEUE_TASKLIST ("workqueue-tasklist") and WORKQUEUETASKLIST ("workqueuetasklist") differ
	 * only by the hyphen, so they match different keys.
	 */
	public static final String WORKQUEUE_TASKLIST				= "workqueue-tasklist";
	public static final String QUEUE_NAME						= "queuename";
	public static final String WORKQUEUETASKLIST				= "workqueuetasklist";

	//actions
	public static final String ACTIONS							= "actions";
	public static final String ACTION							= "action";
	public static final String ACTION_DISPLAY					= "action-display";
	
	//menus
	public static final String MENUS							= "menus";
	/**
	 * The menu key is "tsmenu", not "menu".
	 */
	public static final String MENU								= "tsmenu";
	
	//actions
	public static final String GET_NEXT_TASK					= "getnexttask";
	public static final String TOGGLE_GET_NEXT_TASK_AUTO_MODE	= "togglegetnexttaskautomode";
	
	//constants
	public static final String LOGIN_LOGOFILEPATH				= "loginlogofilepath";
	public static final String TOPBAR_LOGOFILEPATH				= "topbarlogofilepath";
	public static final String APPLICATION_TITLE				= "applicationtitle";
	public static final String RESCAN							= "rescan";
	public static final String RESCAN_PROCESS					= "rescanprocess";
	public static final String EXCLUSIONS						= "exclusions";
	public static final String EXCLUDED_ITEMS					= "excluded-items";

	public static final String TAG_COMPONENTS					= "components";
	public static final String TAG_ROLES						= "roles";
	public static final String TAG_TABS							= "tabs";
	public static final String TAG_PROCESSES					= "processes";
	public static final String TAG_ID							= "id";
	public static final String TAG_REUSE_POPUP_WINDOW			= "reuse-popupwindow";

	/**
	 * "UTF-8" is the standard charset name accepted by Java APIs such as String.getBytes(String)
	 * and URLEncoder.encode(String, String).
	 */
	public static final String CHAR_ENCODE_UTF8					= "UTF-8";
}
