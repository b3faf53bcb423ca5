/*
 * Base implementation of IActionMenuNode that stores id, label, type, item data and a lazily
 * created child list. Subclasses set the type in their constructors and override rendering; the
 * leaf subclasses also override the child methods so that they report no children.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuItemData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;

import java.util.ArrayList;
import java.util.List;

public class MenuNode implements IActionMenuNode
{
	protected String m_menuId;
	protected String m_menuLabel;
	protected MenuItemType m_menuItemType;
	protected ActionMenuItemData m_menuItemData;
	/**
	 * Stays null until the first addChild, so getChildren returns null for a container that has no
	 * children yet.
	 */
	protected List<IActionMenuNode> m_childNodes;

	public void setMenuLabel(String label)
	{
		m_menuLabel = label;
	}

	public String getMenuLabel()
	{
		return m_menuLabel;
	}

	public String getNlsLabelId()
	{
		// Id plus .label, e.g. save gives save.label; ActionMenu overrides this to use _label for
		// submenus.
		return m_menuId + TaskSpaceActionMenu.MENU_LABEL_POSTFIX;
	}

	public void setMenuItemId(String id)
	{
		m_menuId = id;
	}

	public String getMenuItemId()
	{
		return m_menuId;
	}

	public MenuItemType getMenuItemType()
	{
		return m_menuItemType;
	}

	public void setMenuItemData(ActionMenuItemData data)
	{
		m_menuItemData = data;
	}

	public ActionMenuItemData getMenuItemData()
	{
		return m_menuItemData;
	}

	public boolean hasChildren()
	{
		// A missing list and an empty list are treated alike.
		if (m_childNodes == null || m_childNodes.isEmpty())
		{
			return false;
		}
		return true;
	}

	public int getChildrenCount()
	{
		if (!hasChildren())
		{
			return 0;
		}
		else
		{
			return m_childNodes.size();
		}
	}

	public List<IActionMenuNode> getChildren()
	{
		return m_childNodes;
	}

	public void addChild(IActionMenuNode child)
	{
		// The list is created on first use; duplicate and null children are accepted and kept in
		// insertion order.
		if (m_childNodes == null)
		{
			m_childNodes = new ArrayList<IActionMenuNode>();
		}
		m_childNodes.add(child);
	}

    public String toXml()
    {
		// Base rendering yields null; ActionMenu, ActionMenuItem and ActionMenuSeparator each
		// override both rendering methods.
		return null;
	}

    public String toMenuDefinition()
    {
		return null;
	}
}
