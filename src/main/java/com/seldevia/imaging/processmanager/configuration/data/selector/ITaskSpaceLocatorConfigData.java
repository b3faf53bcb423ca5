/*
 * Contract for a locator configuration: accessors for the common locator fields, a profile name,
 * parsing of type-specific parameters, and XML output. Of the implementations shown, the folder
 * view and open item kinds return null from getLocatorProfileName and toXML.
 */
package com.seldevia.imaging.processmanager.configuration.data.selector;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;

public interface ITaskSpaceLocatorConfigData 
{
    public String getLocatorId();
   
    public void setLocatorId(String locatorId);
 
    public String getLocatorType();
 
    public void setLocatorType(String locatorType);
 
    public String getLocatorLabel();
 
    public void setLocatorLabel(String label);
    
    public String getLocatorNlsString();
    
    public void setLocatorNlsString(String label);
    
    public Boolean getLocatorMultiSelect();

    public void setLocatorMultiSelect(Boolean multiselect);
    
    public String getLocatorProfileName();
    
    public void parseLocatorParams() throws ConfigServiceException;
    
    public String toXML();
}
