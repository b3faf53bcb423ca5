package com.seldevia.imaging.processmanager.configuration.data;

import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.tab.ConfigTab;

import java.io.Serializable;
import java.util.List;

/**
 * Holds properties info for a TaskSpaceConfigData object
 * 
 *
 */
public class TaskSpaceConfigDataProperties implements Serializable  {

	// the application that defines some config data (ie. Role, QueueMetadata, etc...)
	public String m_definingApp;
	
	// the applications that use some config data (Ex. Roles, QueueMetadata, Processes, etc...)
	public List<String> m_usedInApps;
		
	// the tabs that use some config data (Ex. Roles, QueueMetadata)
	public List<ConfigTab> m_usedInTabs;
	
	// the roles that use some config data (Ex. Processes)
	public List<RoleInfo> m_usedInRoles;
	
	// the document Types this config data is used in (ex. QueueMetadata, References)
	public List<String> m_usedforDocumentTypes;

	// the folder Types this config data is used in (ex. QueueMetadata, References)
	public List<String> m_usedforFolderTypes;
		
	// the processes this config data is used in (ex. QueueMetadata)
	public List<String> m_usedInProcesses;

	// the activities this config data is used in (ex. QueueMetadata)
	public List<String> m_usedInActivities;
}
