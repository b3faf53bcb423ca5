/*
 * Adapts BaseValidator to validators that check a single string: doValidate reads the target
 * control's text and hands it to the subclass's doValidateValue.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.StringInputControl;

public abstract class BaseValueValidator extends BaseValidator
{
    
    /*
     * @see 
     *  com.seldevia.web.form.control.validator.
     * BaseValidator#doValidate()
     */
    protected final boolean doValidate() {
        Control control = getControlToValidate();
        Object oValue = null;
        boolean isValid = false;
        // Input mask validators, including subclasses, may also check a Label's text; for them a
        // Label is read before the StringInputControl case.
        if(this instanceof InputMaskValidator && control instanceof Label) {
            String labelVal = ((Label)control).getLabel();
            if(labelVal == null || labelVal.length() == 0)
                isValid = true;
            else
                isValid = doValidateValue(labelVal);
        } else
        if(control instanceof StringInputControl) {
            String strValue = ((StringInputControl)control).getValue();
            if(strValue == null || strValue.length() == 0)
                isValid = true;
            else
                isValid = doValidateValue(strValue);
        }
        // Null or empty text is valid without calling doValidateValue; a control matching neither
        // branch, including null, leaves the result false.
        return isValid;
    }
    
    /** 
     * 
     * @param value java.lang.String
     * @return boolean
     */
    protected abstract boolean doValidateValue(String value);
}
