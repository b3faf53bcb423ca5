/*
 * Validator control whose own doValidate check always passes.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.control.validator.BaseValidator;

public class DocbaseAttributeValidator extends BaseValidator {
	public static final String PROPERTY_VALIDATOR = "validator";

	protected boolean doValidate() {
		return true;
	}
}
