/*
 * Tab type with no configuration data: setting it does nothing and reading it always returns null.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

public class ProcessesTab extends TaskSpaceTab
{
	public ProcessesTab(String id, String componentName, boolean isCusotmizeTab, boolean isDefaultTab, String registerTable, String icon, 
						 String description, String namespace) 
	{
		super(id, componentName, isCusotmizeTab, isDefaultTab, registerTable, icon, description, namespace);
		
	}

	/**
	 * The four arguments are ignored, so nothing is stored for this tab.
	 */
	public void setConfigData(String componentName, String itemName, String registerTable, String data)
	{
		//do nothing
	}

	public String getConfigData()
	{
		return null;
	}
}
