package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;

/**
 * The 'IApplicationFactory' interface representing the factory
 * that creates ITaskSpaceApplication objects either from a docbase or an XML file
 * 
 *
 */

public interface IApplicationFactory {
	
	/**
	 * Returns an application object given the source type and either docbase name or xml file path
	 * @param sourceType 		- string indicating the source type (docbase or xmlfile)
	 * @param applicationPath 	- string representing the taskSpace application path in the docbase or 
	 * 							the xmlfilepath
	 * @param docbaseName		- docbasename is used to return a specific ITaskSpaceApplication object 
	 * 							given the docname. If is usuable when the source type is xml
	 * @return application object ITaskSpaceApplication 
	 * @throws ConfigServiceException if it the configuration service fails
	 */

	public ITaskSpaceApplication newApplication(String sourceType, String applicationPath, String docbaseName) throws ConfigServiceException;

}
