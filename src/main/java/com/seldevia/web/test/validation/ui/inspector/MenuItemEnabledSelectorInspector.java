/*
 * Supplies the enabled-state variant of MenuItemSelectorInspector. getFieldName returns the fixed
 * key "isEnabled". getValidationLabel builds readable text from one of two localized messages.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.form.Form;

/**
 * MenuItemEnabledSelectorInspector is a MenuItemSelectorInspector that validates
 * whether a menu item is enabled.
 */
public class MenuItemEnabledSelectorInspector extends MenuItemSelectorInspector
{
    private static final String IS_ENABLED = "isEnabled";
    private static final String EXPRESSION_TRUE_NLSID = "MSG_IS_ENABLED";
    private static final String EXPRESSION_FALSE_NLSID = "MSG_IS_NOT_ENABLED";

    protected String getValidationLabel(Form form, String item, String booleanString)
    {
        // For example, item "Save" with "true" gives "Save" plus the localized enabled message.
        // Any other string, including "false", picks the not-enabled message.
        if(booleanString.equals("true"))
        {
            return item + " " + form.getString(EXPRESSION_TRUE_NLSID);
        }
        else
        {
            return item + " " + form.getString(EXPRESSION_FALSE_NLSID);
        }
    }

    protected String getFieldName()
    {
        return IS_ENABLED;
    }

}
