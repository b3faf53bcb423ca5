/*
 * Holds a single menu identifier, which stays null until setMenuId is called.
 */
package com.seldevia.imaging.processmanager.configuration.data.action;

public class TaskSpaceActionMenu
{
	private String m_menuId = null;
	

	public TaskSpaceActionMenu()
	{
		
	}

	public String getMenuId()
	{
		return m_menuId;
	}

	public void setMenuId(String menuId)
	{
		m_menuId = menuId;
	}
	
}
