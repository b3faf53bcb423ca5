package com.seldevia.web.test.validation.ui.inputassistance;

import com.seldevia.web.form.control.MenuGroup;

/**
 * MenuItemVisibleSelector<br>
 * <br>
 * InputAssistance for getting menu items from a menu group.
 */
public class MenuItemVisibleSelector extends MenuItemSelector
{
    /**
     * Constructor: MenuItemVisibleSelector
     *
     * @param menuGroup Menu Group
     */
    public MenuItemVisibleSelector(MenuGroup menuGroup)
    {
        // Shares all of the item gathering in MenuItemSelector. The type tells a client visibility
        // is checked.
        super(menuGroup);
    }
}
