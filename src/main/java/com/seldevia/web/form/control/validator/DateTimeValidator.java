/*
 * Validates a DateTime control from its own date and time state; the string value passed in is not
 * read.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.DateTime;

public class DateTimeValidator extends BaseValueValidator
{

    public DateTimeValidator() {
        
    }

    protected boolean doValidateValue(String value) {
        boolean isValid = false;
        Control control = getControlToValidate();
        if(Trace.VALIDATOR)
            Trace.println("DateValidator: testing dateTime");
        if(control instanceof DateTime) {
            DateTime dt = (DateTime)control;
            // An undefined date is valid regardless of time; otherwise both the date and the time
            // must be valid. Controls that are not DateTime fail.
            isValid = (dt.isValidDate() || dt.isUndefinedDate()) && ((dt.isValidTime() && !dt.isUndefinedDate()) || dt.isUndefinedDate());
        }
        if(Trace.VALIDATOR)
            Trace.println(" is " + (isValid ? "valid" : "invalid"));
        return isValid;
    }
}
