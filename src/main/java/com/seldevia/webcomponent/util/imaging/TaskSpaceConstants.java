/*
 * Gathers shared string constants: request and cookie keys, component argument names, role names,
 * task list kinds and a folder path, all compile-time values read by implementing or qualifying
 * classes.
 */
package com.seldevia.webcomponent.util.imaging;

public interface TaskSpaceConstants {
	public static final String BASEAPP = "TaskSpace";
	public static final String APPNAME = "appname";
	/**
	 * Built by concatenation, so it evaluates to "taskspace.appname" and follows any change to
	 * APPNAME.
	 */
	public static final String COOKIE_APPNAME = "taskspace." + APPNAME;
	public static final String ATTRIB_APP = "app";
	public static final String ATTRIB_SELECTED_ROLE = "selectedrole";
	public static final String CURRENTTAB_ID = "currentTabId";
	public static final String TASKSPACE_CONTAINER_NAME_ARG = "TaskSpaceContentComponent";
	public static final String TASKSPACE_QUEUE_ADMIN_ARG = "TaskSpaceQueueAdminComponent";
	public static final String NAVBAR_NAME_ARG = "NavigationbarComponent";
	public static final String TASKSPACE_CONTAINED_ARG = "TaskSpaceContained";
	public static final String OBJECTID = "objectId";
	public static final String ROLE_QUEUE_ADVANCE_PROCESSOR = "queue_advance_processor";
	public static final String ROLE_TS_DESIGNER = "ts_designer";
	/**
	 * Only a string shaped like a qualified class name; no class is loaded from it.
	 */
	public static final String THREAD_LOCAL_CACHE_KEY = "com.seldevia.web.formext.config.TaskSpaceRoleQualifier";
	public static final String APPLICATION_MANAGER_MAP = "ApplicationManagerMap";
	public static final String CONFIGURATION_COMPONENT = "configcomp";
	/**
	 * Three task list kinds; note WQ_TASK_LIST holds "WORK_QUEUE", not its abbreviation.
	 */
	public static final String USER_TASK_LIST = "USER";
	public static final String WQ_TASK_LIST = "WORK_QUEUE";
	public static final String GENERAL_TASK_LIST = "GENERAL";
	public static final String LOGO_CONTROL = "logocontrol";
	public static final String PARAM_SELECTED_OBJECTS = "SELECTED_OBJECTS";
	/**
	 * Absolute path with a leading slash and no trailing slash.
	 */
	public static final String ACTIONS_DIRECTORY = "/System/Applications/TaskSpace/Actions";
}
