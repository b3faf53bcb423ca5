/*
 * Helpers that render a standard validator tag in code rather than in JSP. Each method creates a
 * fresh tag and sets its page context first, so the tag writes into the current page. It then
 * copies in the message, target control, name and any extra settings, and runs doStartTag followed
 * by doEndTag. Tag failures are passed on as JspTagException.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.control.validator.DateTimeValidatorTag;
import com.seldevia.web.form.control.validator.InputMaskValidatorTag;
import com.seldevia.web.form.control.validator.MultiValuesInputMaskValidatorTag;
import com.seldevia.web.form.control.validator.RequiredFieldValidatorTag;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;

class DocbaseAttributeValidatorUtility {
	/**
	 * The name set here is the validator's id; the tag checks that controlToValidate is not empty.
	 */
	static void renderRequiredFieldValidator(PageContext pageContext, String controlToValidate, String id, String errorMessage)
	throws JspTagException {
		RequiredFieldValidatorTag validator = new RequiredFieldValidatorTag();
		validator.setPageContext(pageContext);
		validator.setErrormessage(errorMessage);
		validator.setControltovalidate(controlToValidate);
		validator.setName(id);

		validator.doStartTag();
		validator.doEndTag();
	}

	static void renderVARequiredFieldValidator(PageContext pageContext, String controlToValidate, String vaControlToValidate, String id, String errorMessage)
	throws JspTagException {
		// Value-assistance variant: checks both the typed value control and the value-assistance
		// control.
		VARequiredFieldValidatorTag validator = new VARequiredFieldValidatorTag();
		validator.setPageContext(pageContext);
		validator.setErrormessage(errorMessage);
		validator.setControltovalidate(controlToValidate);
		validator.setVacontroltovalidate(vaControlToValidate);
		validator.setName(id);

		validator.doStartTag();
		validator.doEndTag();
	}

	static void renderInputMaskValidator(PageContext pageContext, String controlToValidate, String id, String inputMask, boolean validateOnChangeOnly, String errorMessage)
	throws JspTagException {
		InputMaskValidatorTag validator = new InputMaskValidatorTag();
		validator.setPageContext(pageContext);
		validator.setErrormessage(errorMessage);
		validator.setControltovalidate(controlToValidate);
		validator.setInputmask(inputMask);
		validator.setName(id);
		// The tag setter takes text, so the flag is passed as "true" or "false"; every caller
		// passes false.
		validator.setValidatechangeonly(Boolean.valueOf(validateOnChangeOnly).toString());

		validator.doStartTag();
		validator.doEndTag();
	}

	static void renderMultiValuesInputMaskValidator(PageContext pageContext, String controlToValidate, String id, String inputMask, boolean validateOnChangeOnly, String seperator, String errorMessage)
	throws JspTagException {
		MultiValuesInputMaskValidatorTag validator = new MultiValuesInputMaskValidatorTag();
		validator.setPageContext(pageContext);
		validator.setErrormessage(errorMessage);
		validator.setControltovalidate(controlToValidate);
		validator.setInputmask(inputMask);
		// Separator used to split the several values before each is checked against the mask.
		validator.setSeparator(seperator);
		validator.setName(id);
		validator.setValidatechangeonly(Boolean.valueOf(validateOnChangeOnly).toString());

		validator.doStartTag();
		validator.doEndTag();
	}

	static void renderDateTimeValidator(PageContext pageContext, String controlToValidate, String id, String errorMessage)
	throws JspTagException {
		DateTimeValidatorTag validator = new DateTimeValidatorTag();
		validator.setPageContext(pageContext);
		validator.setErrormessage(errorMessage);
		validator.setControltovalidate(controlToValidate);
		validator.setName(id);

		validator.doStartTag();
		validator.doEndTag();
	}
}
