package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;
import com.seldevia.web.test.validation.ui.inputassistance.MenuItemLabelSelector;

/**
 * A field handler class that encapsulates determination and generation
 * of a label for a particular item in the menu or context menu.
 */
public class MenuItemLabelFieldHandler
	extends MenuItemFieldHandler
{
    /**
     * Casts to MenuGroup, so any other control throws ClassCastException. The selector is built
     * from that menu group.
     */
    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new MenuItemLabelSelector((MenuGroup) control);
    }
}
