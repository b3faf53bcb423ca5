package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.MenuItemEnabledSelector;

/**
 * A field handler class that encapsulates determination of
 * whether a menu item is enabled.
 */
public class MenuItemEnabledFieldHandler
	extends MenuItemFieldHandler
{
    /**
     * Casts to MenuGroup, so any other control throws ClassCastException.
     */
    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new MenuItemEnabledSelector((MenuGroup) control);
    }
}
