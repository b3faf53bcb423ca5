/*
 * Tab type whose constructor passes all eight arguments unchanged to TaskSpaceTab; it also
 * declares a protected m_componentId string field.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

public class CustomTab extends TaskSpaceTab
{
	protected String m_componentId;

	public CustomTab(String id, String componentName, boolean isCusotmizeTab, boolean isDefaultTab, String registerTable, String icon, 
						 String description, String namespace) 
	{
		super(id, componentName, isCusotmizeTab, isDefaultTab, registerTable, icon, description, namespace);
	}
}
