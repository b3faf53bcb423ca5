package com.seldevia.webcomponent.library.imaging.uiframework.context;

import com.seldevia.web.common.ArgumentList;

import java.util.ArrayList;
import java.util.List;

/**
 * Interface that defines TabContext objects. These are meant to provide common contextual information that can be
 * passed around so needed information is readily-available.
 */

public interface ITaskSpaceTabContext
{

	// tab context constants
	String TAB_CONTEXT = "currentTabContext";
	String CURRENT_TAB = "currentTab";
	String CURRENT_APP = "currentApp";
	String CURRENT_REPO = "currentRepo";
	String CURRENT_ROLE = "currentRole";
	String CURRENT_USER = "currentUser";
	/**
	 * OBJ_ID is the key in incoming arguments. CURRENT_OBJECT_ID is the key under which
	 * OpenItemTabContext stores it.
	 */
	String OBJ_ID = "objectId";
	String CURRENT_OBJECT_ID = "currentObjectId";
	String TYPE = "type";
	String FORMAT = "format";
	String TOPIC_STATUS = "topicStatus";

	// standard types
	String DM_DOCUMENT = "dm_document";
	String DM_FOLDER = "dm_folder";
	String DM_FORM = "dm_xfm_instance";
	String DM_TASK = "dm_task";
	String DM_PROC = "dm_process";

	/**
	 * This list is shared and mutable. The static block in TaskSpaceTabContext fills it, so it
	 * stays empty until that class is loaded, and it is never synchronized.
	 */
	List<String> STANDARD_CONTEXT_NAMES = new ArrayList<String>();

	// methods for all TabContext implementations
	public void set(String strName, String strValue);

	public String get(String strName);

	public boolean exists(String strName);

	public ArgumentList getContextValues();

	public TabContextType getTabContextType();

	// convenience methods for standard values
	public String getCurrentApplication();

	public String getCurrentRepository();

	public String getCurrentUser();

	public String getCurrentRole();

	public String getCurrentTab();

}
