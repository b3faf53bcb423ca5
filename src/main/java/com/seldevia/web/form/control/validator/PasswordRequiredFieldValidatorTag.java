package com.seldevia.web.form.control.validator;

/**
 * Implements JSP tag for password-specific version of required field validator.
 */
public class PasswordRequiredFieldValidatorTag extends RequiredFieldValidatorTag
{
    // protected
    /**
     * Returns the class of the control that the tag represents
     * @return Class object
     */
    protected Class getControlClass()
    { return PasswordRequiredFieldValidator.class; }
}
