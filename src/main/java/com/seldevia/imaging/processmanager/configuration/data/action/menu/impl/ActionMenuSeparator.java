/*
 * Childless node marking a divider between menu entries, rendered as a fixed empty element in each
 * XML form: menusep for toXml and menuseparator for menu definitions.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;

import java.util.List;

public class ActionMenuSeparator extends MenuNode
{
	protected ActionMenuSeparator()
	{
		m_menuItemType = MenuItemType.MENU_SEP;
	}

	public static final String SEPERATOR = "----------";

	@Override
	public int getChildrenCount()
	{
		return 0;
	}

	@Override
	public boolean hasChildren()
	{
		return false;
	}

	@Override
	public List<IActionMenuNode> getChildren()
	{
		return null;
	}

	@Override
	public void addChild(IActionMenuNode child)
	{
		// Do nothing.  A separator node doesn't have child
	}

    @Override
	public String toXml()
	{
		return "<menusep/>";
	}

    @Override
    public String toMenuDefinition()
    {
    	return "<menuseparator/>";
    }
}
