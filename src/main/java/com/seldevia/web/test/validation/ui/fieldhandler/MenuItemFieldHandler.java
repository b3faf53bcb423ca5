package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * A field handler class that encapsulates determination and generation
 * of whether an item is enabled in menu or popup menu.
 */
abstract public class MenuItemFieldHandler
	extends UIValidationFieldHandler
{
    /**
     * Menu-item handlers return the fixed "na"; their substance is the selector each subclass
     * supplies.
     */
    public String getValue(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return "na";
    }

    abstract public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters);
}
