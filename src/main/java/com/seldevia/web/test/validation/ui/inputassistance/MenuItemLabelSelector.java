package com.seldevia.web.test.validation.ui.inputassistance;

import com.seldevia.web.form.control.MenuGroup;

/**
 * MenuItemLabelSelector<br>
 * <br>
 * InputAssistance for getting menu item labels from a menu group.
 */
public class MenuItemLabelSelector extends MenuItemSelector
{
    /**
     * Constructor: MenuItemLabelSelector
     *
     * @param menuGroup Menu Group
     */
    public MenuItemLabelSelector(MenuGroup menuGroup)
    {
        // Shares all of the item gathering in MenuItemSelector. The type tells a client labels are
        // checked.
        super(menuGroup);
    }
}
