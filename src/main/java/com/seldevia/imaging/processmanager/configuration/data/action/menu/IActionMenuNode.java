/*
 * Common contract for nodes of an action menu tree, covering root menus, submenus, items and
 * separators: each has an id, a label, a type, optional item data and children, plus two XML
 * renderings.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu;

import java.util.List;

public interface IActionMenuNode
{
	public void setMenuLabel(String label);

	public String getMenuLabel();

	public String getNlsLabelId();

	public void setMenuItemId(String menuItemId);

	public String getMenuItemId();

	public MenuItemType getMenuItemType();

	public void setMenuItemData(ActionMenuItemData itemData);

	public ActionMenuItemData getMenuItemData();

	public List<IActionMenuNode> getChildren();

	public boolean hasChildren();

	public int getChildrenCount();

	public void addChild(IActionMenuNode child);

	public String toXml();

	public String toMenuDefinition();
}
