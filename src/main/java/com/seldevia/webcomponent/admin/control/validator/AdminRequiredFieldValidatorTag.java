package com.seldevia.webcomponent.admin.control.validator;

import com.seldevia.web.form.control.validator.RequiredFieldValidatorTag;

/**
 * tag for required field validator
 *
 */
public class AdminRequiredFieldValidatorTag extends RequiredFieldValidatorTag
{

    /**
     * constructor
     */
    public AdminRequiredFieldValidatorTag()
    {
    }
    
    /**
     * return the control class - in this case, AdminRequiredFieldValidator.
     */
    protected Class getControlClass()
    {
        // The tag keeps all inherited attributes and only swaps in the Label-aware validator
        // class.
        return AdminRequiredFieldValidator.class;
    }   
}
