/*
 * Menu configuration entry that owns a tree of IActionMenuNode under a root node and serializes
 * it. toXml writes the stored form with name, description, label id, scope and the root's
 * children, while toMenuDefinition wraps the same children in a context-menu menuconfig element.
 * getSubMenuLabels gathers label-id-to-text pairs for the menu and its top-level submenus. The
 * scope and root node must be set before toXml is called.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;

import java.util.HashMap;
import java.util.Map;

public class TaskSpaceActionMenu extends TaskSpaceConfigData
{

	/**
	 * Appended to the menu name to form its label id, e.g. name orders gives orders.label;
	 * ActionMenu also uses it for root nodes.
	 */
	public static final String MENU_LABEL_POSTFIX = ".label";
	/**
	 * Used by ActionMenu for submenu label ids, e.g. submenu id tools gives tools_label.
	 */
	public static final String SUB_MENU_LABEL_POSTFIX = "_label";

	private String m_description = "";
	private ActionScope m_actionScope;
	private String m_menuId;
	private IActionMenuNode m_rootNode;

	public TaskSpaceActionMenu(String menuId, String scope, boolean isCanned, boolean isDeleted,
			String description)
	{
		super(menuId, scope, isCanned, isDeleted, description);
		// Kept apart from the value passed to the superclass; getDescription and toXml read this
		// copy, so setDescription changes what toXml writes.
		m_description = description;
	}

	public String getNlsLabelId()
	{
		return getName() + MENU_LABEL_POSTFIX;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	public ActionScope getActionScope()
	{
		return m_actionScope;
	}

	public void setActionScope(ActionScope actionScope)
	{
		m_actionScope = actionScope;
	}

	public IActionMenuNode getRootNode()
	{
		return m_rootNode;
	}

	public void setRootNode(IActionMenuNode rootNode)
	{
		m_rootNode = rootNode;
	}

	/**
	 * Only direct children of the root are checked, so more deeply nested submenus add no entries.
	 * With no root node the map is empty; otherwise the menu's own label id maps to getLabel(),
	 * put after the submenus so it wins on a duplicate key.
	 */
	public Map<String, String> getSubMenuLabels()
	{
		Map<String, String> map = new HashMap<String, String>();
		if (m_rootNode != null)
		{
			if (m_rootNode.getChildren() != null)
			{
				for (IActionMenuNode menuNode : m_rootNode.getChildren())
				{
					if (menuNode.getMenuItemType() == MenuItemType.SUB_MENU)
					{
						map.put(menuNode.getNlsLabelId(), menuNode.getMenuLabel());
					}
				}
			}
			map.put(getNlsLabelId(), getLabel());
		}
		return map;
	}

	public String toXml() throws TaskSpaceActionException
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tsmenu>");
		buffer.append("<name>" + getName() + "</name>");
		buffer.append("<desc>" + getDescription() + "</desc>");
		buffer.append("<label>" + getNlsLabelId() + "</label>");
		// Both the action scope and the root node are dereferenced here, so either being null ends
		// serialization with a NullPointerException.
		buffer.append("<scope>" + m_actionScope.getFullScopeString() + "</scope>");
		// Children are written in their menu-definition form, so items appear as actionmenuitem
		// elements; a root without a child list yields an empty root element.
		if (m_rootNode.getChildren() != null)
		{
			buffer.append("<root>");
			for (IActionMenuNode child : m_rootNode.getChildren())
			{
				buffer.append(child.toMenuDefinition());
			}
			buffer.append("</root>");
		}
		else
		{
			buffer.append("<root/>");
		}
		buffer.append("</tsmenu>");
		return buffer.toString();
	}

	public String toMenuDefinition()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<menuconfig id=\"context-menu\">");
		if (m_rootNode.getChildren() != null)
		{
			for (IActionMenuNode child : m_rootNode.getChildren())
			{
				buffer.append(child.toMenuDefinition());
			}
		}
		buffer.append("</menuconfig>");
		return buffer.toString();
	}
}
