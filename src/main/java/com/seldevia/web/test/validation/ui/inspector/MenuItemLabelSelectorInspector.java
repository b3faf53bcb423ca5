/*
 * Supplies the label variant of MenuItemSelectorInspector, with the fixed field key "label". It
 * also names one extra edit box control after the superclass has named its own.
 */
package com.seldevia.web.test.validation.ui.inspector;

import com.seldevia.web.form.Form;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * MenuItemLabelSelectorInspector is a MenuItemSelectorInspector that validates
 * the label of a menu item.
 */
public class MenuItemLabelSelectorInspector extends MenuItemSelectorInspector
{
    private String m_valueEditBoxControlName;
    private static final String LABEL = "label";

    protected String getValidationLabel(Form form, String item, String itemValue)
    {
        // The text is fixed English, not localized. Item "File" with value "Open" gives "File has
        // label of Open".
        return item + " has label of " + itemValue;
    }

    protected String getFieldName()
    {
        return LABEL;
    }

    public void initInspector(InputAssistance ia, IInputAssistanceContainer m_iaDialog)
    {
        // The superclass runs first, so its controls are named before the edit box gets the next
        // generated name.
        super.initInspector(ia, m_iaDialog);
        m_valueEditBoxControlName = m_iaDialog.generateName();
    }
    
    public String getValueEditBoxControlName()
    {
        return m_valueEditBoxControlName;
    }
    
}
