/*
 * Visible-state variant of the menu-item inspector, whose rows read as a label followed by a
 * localized visible or not-visible message.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.form.Form;

public class MenuItemVisibleSelectorInspector extends MenuItemSelectorInspector{

    public MenuItemVisibleSelectorInspector() {
    }

    protected String getValidationLabel(Form form, String label, String value){
        // Only the exact string "true" counts as visible. Any other value, such as "false", gets
        // the not-visible message.
        if(value.equals("true"))
            return label + " " + form.getString("MSG_IS_VISIBLE");
        else
            return label + " " + form.getString("MSG_IS_NOT_VISIBLE");
    }

    protected String getFieldName(){
        return "isVisible";
    }

    private static final String IS_VISIBLE = "isVisible";
    private static final String EXPRESSION_TRUE_NLSID = "MSG_IS_VISIBLE";
    private static final String EXPRESSION_FALSE_NLSID = "MSG_IS_NOT_VISIBLE";
}
