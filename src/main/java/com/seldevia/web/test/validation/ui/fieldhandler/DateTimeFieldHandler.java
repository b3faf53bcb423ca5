/*
 * Gives the date and time shown by a DateTime control, using that control's own date and time
 * formats, and offers a plain edit box.
 */
package com.seldevia.web.test.validation.ui.fieldhandler;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.test.validation.ui.inputassistance.Editbox;
import com.seldevia.web.test.validation.ui.inputassistance.InputAssistance;

/**
 * <code>{@link UIValidationFieldHandler}</code> that extracts the formatted
 * date and time from <code>{@link DateTime}</code> controls.
 */
public class DateTimeFieldHandler
	extends UIValidationFieldHandler
{
    public String getValue(Control control, String strProperty, ArgumentList argListParameters)
    {
        // The cast is unconditional and the property is not checked, so this handler must only be
        // given DateTime controls.
        DateTime dt = (DateTime) control;
        return dt.toDateTimeString(dt.getDateFormat(), dt.getTimeFormat());
    }

    public InputAssistance getInputAssistance(Control control, String strProperty, ArgumentList arglistParameters)
    {
        return new Editbox();
    }
}
