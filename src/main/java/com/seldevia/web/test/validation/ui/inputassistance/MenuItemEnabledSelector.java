package com.seldevia.web.test.validation.ui.inputassistance;

import com.seldevia.web.form.control.MenuGroup;

/**
 * MenuItemEnabledSelector<br>
 * <br>
 * InputAssistance for getting menu items from a menu group.
 */
public class MenuItemEnabledSelector extends MenuItemSelector
{
    /**
     * Constructor: MenuItemEnabledSelector
     *
     * @param menuGroup Menu Group
     */
    public MenuItemEnabledSelector(MenuGroup menuGroup)
    {
        // Shares all of the item gathering in MenuItemSelector. The type tells a client the
        // enabled state is checked.
        super(menuGroup);
    }
}
