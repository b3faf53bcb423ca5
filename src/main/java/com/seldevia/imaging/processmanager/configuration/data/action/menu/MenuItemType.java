/*
 * Kinds of menu tree node; ActionMenuItemFactory picks the implementation class from this value.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu;

public enum MenuItemType
{
    ROOT_MENU, MENU_ITEM, MENU_SEP, SUB_MENU;
}
