package com.seldevia.imaging.processmanager.control;

import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.web.form.Control;

import java.util.List;

/**
 * This class represents the Control javabean or
 * business class for the ImportActionsMenuGroupControlTag. It holds the
 * locator configurations from which the import menu items are rendered.
 *
 */
public class ImportActionsMenuGroupControl extends Control
{
    /**
     * This list may be null or empty. The tag then renders the import menu hidden.
     */
    private List<ITaskSpaceLocatorConfigData> m_locators;
    
    /**
     * This is set from the tag's onclick attribute, but only when that attribute is given.
     */
    private String m_onClick;

    public ImportActionsMenuGroupControl()
    {
    }

    public void setLocatorsData(List<ITaskSpaceLocatorConfigData> locators)
    {
    	m_locators = locators; 
    }

    public List<ITaskSpaceLocatorConfigData> getLocatorsData()
    {
        return m_locators;
    }
    
    public String getOnClick()
	{
		return m_onClick;
	}

	public void setOnClick(String onClick)
	{
		m_onClick = onClick;
	}
}
