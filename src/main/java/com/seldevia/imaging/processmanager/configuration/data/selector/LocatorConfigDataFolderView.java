/*
 * Folder view locator that keeps only the common locator fields. It does not override
 * parseLocatorData, so parsing fills the base fields and keeps the parameter element without
 * reading it; getLocatorProfileName and toXML return null, and parseLocatorParams does nothing.
 */
package com.seldevia.imaging.processmanager.configuration.data.selector;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;

import org.w3c.dom.Element;

public class LocatorConfigDataFolderView extends AbstractTaskSpaceLocatorData 
    implements ITaskSpaceLocatorConfigData 
{
    /**
     * Minimal form: no label, NLS string or parameters, and multi-select off.
     */
    public LocatorConfigDataFolderView(String locatorId, String type)
    {
        m_locatorId = locatorId;
        m_locatorType = type;
        m_locatorLabel = null;
        m_locatorNlsString = null;
        m_locatorMultiSelect = Boolean.FALSE;
        m_locatorParams = null;
    }
    
    public LocatorConfigDataFolderView(String locatorId, String type, 
            String label, String nlsString, Boolean multi, Element params)
    {
        m_locatorId = locatorId;
        m_locatorType = type;
        m_locatorLabel = label;
        m_locatorNlsString = nlsString;
        m_locatorMultiSelect = multi;
        m_locatorParams = params;
    }

    public String getLocatorProfileName() 
    {
        return null;
    }

    public void parseLocatorParams() throws ConfigServiceException 
    {
    }
    
    public String toXML ()
    {
        return null;
    }

}
