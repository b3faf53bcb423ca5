package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.MenuItemVisibleSelector;

/**
 * A field handler class that encapsulates determination and generation
 * of whether an item is visible in menu or popup menu.
 */
public class MenuItemVisibleFieldHandler
	extends MenuItemFieldHandler
{
    /**
     * Casts to MenuGroup, so any other control throws ClassCastException. The selector is built
     * from that menu group.
     */
    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new MenuItemVisibleSelector((MenuGroup) control);
    }
}
