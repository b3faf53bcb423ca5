package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.control.validator.BaseValidatorTag;

/**
 * This is the tag for version label validator.
 */
public class SymbolicVersionLabelValidatorTag extends BaseValidatorTag
{
    /**
     * Returns the implemented control class.
     * @return the implemented control class
     */
    protected Class getControlClass()
    {
        // The tag adds no attributes beyond those of the base validator tag.
        return SymbolicVersionLabelValidator.class;
    }

}
