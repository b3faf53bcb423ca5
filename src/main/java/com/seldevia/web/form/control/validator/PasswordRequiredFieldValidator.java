package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

/**
 * A password-specific version of RequiredFieldValidator.
 * Validation is skipped when the password control is disabled or hidden.
 */
public class PasswordRequiredFieldValidator extends RequiredFieldValidator
{
    /**
     * Performs the validation
     * @return Indicates if the control is valid
     */
    protected boolean doValidate()
    {
        // A null target still goes to the base check. Only a disabled or hidden password control
        // skips validation and passes.
        Control target = getControlToValidate();
        if ( target == null || (target.isEnabled() && target.isVisible()) )
            return super.doValidate();

        return true;
    }
}
