/*
 * Validator subclass that declares public property-name and comma-separator constants, with a
 * doValidate override that performs no checks.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.control.validator.BaseValidator;

public class MultiObjectsDocbaseAttributeValidator extends BaseValidator
{

	public static final String PROPERTY_REQUIRED_VALIDATOR = "required_validator";
	public static final String PROPERTY_INPUT_MASK_VALIDATOR = "input_mask_validator";
	public static final String PROPERTY_DATE_VALIDATOR = "date_validator";
	public static final String COMMA_SEPARATOR = ",";

	@Override
	protected boolean doValidate()
	{
        // Returns true for any state, including empty or null input.
        return true;
	}
}
