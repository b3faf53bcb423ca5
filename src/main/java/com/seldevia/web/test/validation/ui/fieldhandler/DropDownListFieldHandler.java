package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.test.validation.ui.inputassistance.Dropdown;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

import java.util.Iterator;

/**
 * <code>{@link UIValidationFieldHandler}</code> for drop down list.
 * Dropdown is concerned with the value.
 * When testing options, label field is used.
 * 
 * The <code>UIValidationFieldHandler</code> that provides and generates
 * the value of fields used for test scripts used in Documentum UI
 * validation at the implementation UI element.
 */
public class DropDownListFieldHandler
	extends UIValidationFieldHandler
{
    /**
     * "value" returns the option value matching the current selection, or null if none matches.
     * "options" returns all option labels joined by commas, or "" if there are none.
     */
    public String getValue(Control control, String strProperty, ArgumentList arglistParameters)
    {
        if (control instanceof DropDownList)
        {
            DropDownList dropdown = (DropDownList) control;

            if (strProperty.equals("value"))
            {
                // find the option matching the current selection
                for (Iterator iOptions = dropdown.getOptions().iterator(); iOptions.hasNext(); )
                {
                    Option option = (Option) iOptions.next();
                    // A null option value throws NullPointerException here.
                    if (option.getValue().equals(dropdown.getValue()))
                        return option.getValue();
                }
            }

            if (strProperty.equals("options"))
            {
                String strValue = "";

                for (Iterator iOptions = dropdown.getOptions().iterator(); iOptions.hasNext(); )
                    strValue += ((Option) iOptions.next()).getLabel() + ',';

                // Guards the trailing-comma trim against an empty option list.
                if (strValue.length() == 0)
                    return strValue;

                return strValue.substring(0, strValue.length() - 1);
            }
        }

        return null;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        // Casts to DropDownList without checking. Any property other than "value" gets a plain
        // edit box.
        if (strProperty.equals("value"))
        {
            Dropdown listBox = new Dropdown();

            // populate drop box with all options
            for (Iterator iOptions = ((DropDownList) control).getOptions().iterator(); iOptions.hasNext(); )
            {
                Option option = (Option) iOptions.next();
                listBox.addChoice(option.getLabel(), option.getValue());
            }

            return listBox;
        }
        else
            return new Editbox();
    }
}
