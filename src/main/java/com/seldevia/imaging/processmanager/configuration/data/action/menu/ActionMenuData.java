/*
 * Immutable pair of a menu id and its scope string, both set in the constructor and afterwards
 * only read.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu;

public class ActionMenuData
{
	private String m_menuId;
	private String m_menuScope;

	public ActionMenuData(String menuId, String scope)
	{
		m_menuId = menuId;
		m_menuScope = scope;
	}

	public String getMenuId()
	{
		return m_menuId;
	}

	public String getMenuScope()
	{
		return m_menuScope;
	}

}
