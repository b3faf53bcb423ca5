/*
 * Tab type that adds nothing to TaskSpaceTab; its constructor passes all eight arguments unchanged
 * to the superclass.
 */
package com.seldevia.imaging.processmanager.configuration.data.tab;

public class AdminTab extends TaskSpaceTab
{
	public AdminTab(String id, String componentName, boolean isCusotmizeTab, boolean isDefaultTab, String registerTable, String icon, 
						 String description, String namespace) 
	{
		super(id, componentName, isCusotmizeTab, isDefaultTab, registerTable, icon, description, namespace);
	}
}
