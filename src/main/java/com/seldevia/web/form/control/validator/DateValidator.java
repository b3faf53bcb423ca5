/*
 * Validates a DateInput control from its own date state rather than from the string passed in.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.DateInput;

public class DateValidator extends BaseValueValidator
{

    public DateValidator() {
    }
    protected boolean doValidateValue() {
    return true;
}


    protected boolean doValidateValue(String value) {
        boolean isValid = false;
        Control control = getControlToValidate();
        if(Trace.VALIDATOR)
            Trace.println("DateValidator: testing date");
        if(control instanceof DateInput) {
            DateInput dv = (DateInput)control;
            // An undefined date counts as valid, as does any valid date; a control that is not a
            // DateInput fails.
            isValid = dv.isUndefinedDate() || dv.isValidDate();
        }
        if(Trace.VALIDATOR)
            Trace.println(" is " + (isValid ? "valid" : "invalid"));
        return isValid;
    }
}
