/*
 * Creates the node class that matches a MenuItemType; ROOT_MENU and SUB_MENU both produce
 * ActionMenu and differ only in the stored type.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;

public class ActionMenuItemFactory
{
	public static IActionMenuNode createActionMenuItem(MenuItemType nodeType)
	{
		MenuNode menuNode = null;
		switch (nodeType)
		{
			case ROOT_MENU:
				menuNode = new ActionMenu();
				break;
			case SUB_MENU:
				menuNode = new ActionMenu(MenuItemType.SUB_MENU);
				break;
			case MENU_ITEM:
				menuNode = new ActionMenuItem();
				break;
			case MENU_SEP:
				menuNode = new ActionMenuSeparator();
				break;
			// None of the four constants reaches this branch; if one did, null would be returned.
			default:
				break;
		}
		return menuNode;
	}
}
