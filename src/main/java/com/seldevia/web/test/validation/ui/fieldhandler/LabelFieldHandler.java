package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.format.IValueFormatter;
import com.seldevia.web.formext.control.action.ActionButton;
import com.seldevia.web.formext.control.action.ActionImageLink;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * <code>{@link UIValidationFieldHandler}</code> that is concerned
 * with the label field of <code>{@link Label}</code>, button and action controls.
 * The label is passed through all formatting containers of the control.
 *
 * The <code>UIValidationFieldHandler</code> that provides and generates
 * the value of fields used for test scripts used in Documentum UI
 * validation at the implementation UI level.
 */
public class LabelFieldHandler
    extends UIValidationFieldHandler
{
    /**
     * Only the "label" property is supported. Other controls yield "" before formatting is
     * applied.
     */
    public String getValue(Control control, String strProperty, ArgumentList argListParameters)
    {
        if (strProperty.equals("label"))
        {
            String label = "";
            if (control instanceof Label)
                label = ((Label) control).getLabel();
            else if (control instanceof Button)
                label = ((Button) control).getLabel();
            else if (control instanceof ActionImageLink)
                label = ((ActionImageLink) control).getLabel();
            else if (control instanceof ActionButton)
                label = ((ActionButton) control).getLabel();

            return format(label, control);
        }

        return null;
    }

    /**
     * Applies each IValueFormatter container from the innermost outward, so an outer formatter
     * receives output already transformed by the inner ones.
     */
    private String format(String strInput, Control control)
    {
        String strOutput = strInput;
        Control parent = null;

        parent = control.getContainer();
        while (parent != null)
        {
            if (parent instanceof IValueFormatter)
                strOutput = ((IValueFormatter) parent).format(strOutput);
            parent = parent.getContainer();
        }

        return strOutput;
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new Editbox();
    }
}
