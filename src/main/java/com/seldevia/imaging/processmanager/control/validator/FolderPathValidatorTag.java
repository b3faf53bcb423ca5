/*
 * Validator tag that names FolderPathValidator as the control class for the base validator tag.
 */
package com.seldevia.imaging.processmanager.control.validator;

import com.seldevia.web.form.control.validator.BaseValidatorTag;

public class FolderPathValidatorTag extends BaseValidatorTag 
{
    @Override
    protected Class getControlClass() 
    {
        return FolderPathValidator.class;
    }
}
