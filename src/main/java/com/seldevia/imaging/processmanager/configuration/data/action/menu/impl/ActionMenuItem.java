/*
 * Leaf node for a single action, rendered entirely from its ActionMenuItemData. It never holds
 * children: getChildren returns null and addChild ignores its argument, so code walking the tree
 * must check for null before iterating.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuItemData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;

import java.util.List;

public class ActionMenuItem extends MenuNode
{
	protected ActionMenuItem()
	{
		m_menuItemType = MenuItemType.MENU_ITEM;
	}

	@Override
	public boolean hasChildren()
	{
		return false;
	}

	@Override
	public int getChildrenCount()
	{
		return 0;
	}

	@Override
	public List<IActionMenuNode> getChildren()
	{
		return null;
	}

	@Override
	public void addChild(IActionMenuNode child)
	{
		// Do nothing.  A menu item node doesn't have child
	}

	@Override
	public String toXml()
	{
		// Item data must be set before either rendering method runs, since both dereference it.
		ActionMenuItemData data = getMenuItemData();
		StringBuffer buffer = new StringBuffer();
		boolean isTaskSpacenAction = getMenuItemData().isTaskSpaceAction();
		// The short form carries only the target action id and the task space flag, e.g. <menuitem
		// actionid='open' configured='true'/>.
		buffer.append("<menuitem actionid='" + data.getTargetActionId() + "' configured='" + isTaskSpacenAction + "'" + "/>");
		return buffer.toString();
	}

    @Override
	public String toMenuDefinition()
	{
		ActionMenuItemData data = getMenuItemData();
		StringBuffer buffer = new StringBuffer();
		buffer.append("<actionmenuitem");
		buffer.append(" name='" + data.getActionName() + "'");
		buffer.append(" action='" + data.getTargetActionId() + "'");
		buffer.append(" dynamic='" + data.getActionDynamic() + "'");
		buffer.append(" hotkeyid='" + data.getHotkeyId() + "'");
		buffer.append(" nlsid='" + data.getNlsId() + "'");
		buffer.append(" showifdisabled='" + data.getShowIfDisabled() + "'");
		buffer.append(" showifinvalid='" + data.getShowIfInvalid() + "'");
		buffer.append(" configured='" + data.isTaskSpaceAction() + "'");
		// The callback attribute is left out for a null or empty method name; every other
		// attribute is always written, with a null value showing as the text null.
		if (data.getCallbackMethod() != null && data.getCallbackMethod().length() > 0)
		{
			buffer.append(" oncompleteclient='" + data.getCallbackMethod() + "'");
		}
		buffer.append(" />");
		return buffer.toString();
	}
}
