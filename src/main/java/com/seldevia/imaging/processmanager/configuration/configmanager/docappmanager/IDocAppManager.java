package com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.ITaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Application manager to get info about TaskSpace applications
 * (roles/processes/components/etc...) in a docbase.
 */
public interface IDocAppManager 
{
	/**
	 * Get the list of TaskSpace Applications
	 * @throws ConfigServiceException
	 */
	public List<ITaskSpaceApplication> getTaskSpaceDocApps(IDfSession session) 
		throws ConfigServiceException;
	
	/**
	 * Creates and returns an instance of an ITaskSpaceApplication based on the parameters
	 * passed
	 * @param appName The name of the application
	 * @param desc The description of the application
	 * @return An instance of ITaskSpaceApplication is success or null if failure.
	 * @throws ConfigServiceException 
	 */
	public ITaskSpaceApplication createDocApp(IDfSession session, String appName, String desc)
		throws ConfigServiceException;
	
	/**
	 * Get's the name of the parent application that the passed in application derives 
	 * from or null if it does not have a parent
	 * @param appName The application we want the parent of
	 * @return The parent app's name, or null if no parent.
	 * @throws ConfigServiceException
	 */
	public String getParentAppName(IDfSession session, String appName)
		throws ConfigServiceException;
	
	/**
	 * Get the names of the parent applications of the passed in application
	 * @throws ConfigServiceException
	 */
	public List<String> getParentAppsNames(IDfSession session, String appName, HashMap<String, String> hmRes)
		throws ConfigServiceException;
	
	/**
	 * Get the list of roles for the current Application
	 * @return The list of roles
	 * @throws ConfigServiceException
	 */
	public List<RoleInfo> getRoles(IDfSession session, String appName) 
		throws ConfigServiceException;
	
	/**
	 * Get the processs list for the current TaskSpace Application
	 * @return The process list
	 * @throws ConfigServiceException
	 */
	public List<ProcessInfo> getProcesses(IDfSession session, String appName) 
		throws ConfigServiceException;
	
	/**
	 * Get the list of components for the currently open TaskSpace Application
	 * @return The components list
	 * @throws ConfigServiceException
	 */
	public List<TaskSpaceComponent> getTaskSpaceComponents(IDfSession session, String appName) 
		throws ConfigServiceException;
	
	/**
	 * Get the list of work queues for the current TaskSpace Application
	 * @return The work queues list
	 * @throws ConfigServiceException
	 */
	public List<ApplicationComponent> getWorkQueues(IDfSession session, String appName) 
		throws ConfigServiceException;
		
	/**
	 * Get the path in the Docbase repository where the current TaskSpace Application
	 * stores its information
	 * @return the path
	 * @throws ConfigServiceException
	 */
	public String getApplicationPath(IDfSession session, String appName) 
		throws ConfigServiceException;
	
	/**
	 * Add a list of objects to the current TaskSpace Application
	 * @param objIds The list of objects to add
	 * @throws ConfigServiceException
	 */
	public void addObjects(IDfSession session, String appName, String[] objIds) 
		throws ConfigServiceException;
	
	/**
	 * Remove a list of objects to the current TaskSpace Application
	 * @param objIds The list of objects to remove
	 * @throws ConfigServiceException
	 */
	public void removeObjects(IDfSession session, String appName, String[] objIds) 
		throws ConfigServiceException;
	
	/**
	 * Add data objects to the current TaskSpace Application
	 * @param objId The object ids to add
	 * @param objType the object type of the objects 
	 * @throws ConfigServiceException
	 */
	public void addTSDataObjects(IDfSession session, String appName, String[] objId, String objType) 
		throws ConfigServiceException;
	

	/**
	 * Gets Data objects added to TaskSpace Application
	 * @throws ConfigServiceException
	 */
	public List<ApplicationComponent> getTSDataObjects(String tsApp, IDfSession session, String appName) 
		throws ConfigServiceException;

	/**
	 * Get the list of objects types that are associated with the current 
	 * TaskSpace Application
	 * @return The list of object types
	 * @throws ConfigServiceException
	 */
	public List<String> getObjectTypes(IDfSession session, String appName)
		throws ConfigServiceException;

	
	//Get all existing Type Info
	public List<TypeInfo> getObjectTypesEx(IDfSession sessionMgr, String applicationName)
		throws ConfigServiceException;
	
	/**
	 * Determines whether or not a TaskSpace Application already exists in a 
	 * docbase repository
	 * @param appName the name of the TaskSpace Application to check
	 * @return true if it exists, false if not
	 * @throws ConfigServiceException
	 */
	public boolean appExists(IDfSession session, String appName)
		throws ConfigServiceException;
	
	/**
	 * Gets title of the application
	 * @param appName the name of the TaskSpace Application to check
	 * @return The TaskSpace Title
	 * @throws ConfigServiceException
	 */
	public String getAppTitle(IDfSession session, String appName)
		throws ConfigServiceException;
	
	/**
	 * Set the title of the application
	 * @param appName the name of the TaskSpace Application to check
	 * @param title The TaskSpace Title
	 * @throws ConfigServiceException
	 */
	public void setAppTitle(IDfSession session, String appName, String title)
		throws ConfigServiceException;
	
	/**
	 * Get the applications object id
	 * @return The application object id, or null if an error occurs or 
	 * not found
	 * @throws ConfigServiceException
	 */
	public String getApplicationId(IDfSession session, String appName)
		throws ConfigServiceException;
	
	/**
	 * Get the dashboard components associated with this application
	 * @return A list of ApplicationComponent objects representing the dashboard
	 * components, or null if an error occurs or none found
	 * @throws ConfigServiceException
	 */
	public List<ApplicationComponent> getDashboardComponents(IDfSession session, String appName)
		throws ConfigServiceException;
		
}
