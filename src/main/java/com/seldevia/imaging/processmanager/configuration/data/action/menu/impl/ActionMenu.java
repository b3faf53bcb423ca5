/*
 * Menu node that can hold children, serving both as the tree root and as a submenu, with the
 * stored type deciding its label id and how it renders. A root renders only its children, while a
 * submenu wraps its children in a menu element that carries its id and label id.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;

public class ActionMenu extends MenuNode
{
	protected ActionMenu()
	{
		m_menuItemType = MenuItemType.ROOT_MENU;
	}

	protected ActionMenu(MenuItemType type)
	{
		m_menuItemType = type;
	}

	@Override
	public String getMenuLabel()
	{
		return m_menuLabel;
	}

	@Override
	public String getNlsLabelId()
	{
		// Roots get .label and every other type gets _label, e.g. id tools gives tools.label as a
		// root and tools_label as a submenu.
		if (m_menuItemType == MenuItemType.ROOT_MENU)
		{
			return getMenuItemId() + TaskSpaceActionMenu.MENU_LABEL_POSTFIX;
		}
		else
		{
			return getMenuItemId() + TaskSpaceActionMenu.SUB_MENU_LABEL_POSTFIX;
		}
	}

    @Override
    public String toXml()
    {
    	StringBuffer buffer = new StringBuffer();
    	// Only a root produces output here; a submenu's toXml returns an empty string.
    	if (m_menuItemType == MenuItemType.ROOT_MENU)
    	{
        	if (getChildren() != null)
        	for (IActionMenuNode child : getChildren())
        	{
        		buffer.append(child.toXml());
        	}
    	}
    	return buffer.toString();
    }

	@Override
	public String toMenuDefinition()
	{
		StringBuffer buffer = new StringBuffer();
		// A root wraps its children's toXml output in the context-menu element, while a submenu
		// recurses through toMenuDefinition.
		if (m_menuItemType == MenuItemType.ROOT_MENU)
		{
			buffer.append("<menuconfig id=\"context-menu\">");
			if (getChildren() != null)
			for (IActionMenuNode child : getChildren())
			{
				buffer.append(child.toXml());
			}
			buffer.append("</menuconfig>");
		}
		else
		{
			buffer.append("<menu name='" + getMenuItemId() + "'" +
					" nlsid='" + getNlsLabelId() + "'" + ">");
			if (getChildren() != null)
			for (IActionMenuNode child : getChildren())
			{
				buffer.append(child.toMenuDefinition());
			}
			buffer.append("</menu>");
		}
		return buffer.toString();
	}

}
