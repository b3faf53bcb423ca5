/*
 * Validator for a multi-object docbase control that delegates checking to the control's
 * validateAll. Each returned error makes the form invalid. Messages are collected from the
 * DfException errors, and the combined text becomes the validator's error message. Attribute
 * labels are resolved through the same control.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.formext.control.docbase.DocbaseMultiObjects;

import java.util.ArrayList;
import java.util.List;

public class DocbaseMultiObjectsValidator extends BaseValidator {
	public static final String PROPERTY_VALIDATOR = "validator";
	private String m_header = null;
	private ArrayList m_errorsList = new ArrayList();
	private NlsResourceBundle m_nlsResourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.docbase.DocbaseMultiObjectsNlsProp");

	public void setHeader(String header) {
		m_header = header;
	}

	public String getHeader() {
		return m_header;
	}

	/**
	 * A null list from validateAll means valid, and the error message is left as it was; an empty
	 * list also stays valid but clears the message. Any entry, whether or not it is a DfException,
	 * marks the result invalid.
	 */
	protected boolean doValidate() {
		boolean isValid = true;

		DocbaseMultiObjects mo = (DocbaseMultiObjects) getControlToValidate();
		List errors = mo.validateAll();
		if (errors != null) {
			StringBuffer errorsLabel = new StringBuffer(1024);
			for (int i = 0; i < errors.size(); i++) {
				IDfException e = (IDfException) errors.get(i);
				if ((e instanceof DfException)) {
					try {
						// Messages are appended with no separator; one that fails to resolve is
						// skipped, though its error still counts.
						errorsLabel.append(getDfExceptionErrorMessage((DfException) e));
					}
					catch (DfException e1) {
					}
				}

				isValid = false;

			}

			setErrorMessage(errorsLabel.toString());
			m_errorsList.clear();
		}

		return isValid;
	}

	private String getDfExceptionErrorMessage(DfException dfe) throws DfException {
		return DocbaseObjectValidatorUtility.getDfExceptionErrorMessage(this, m_nlsResourceBundle, dfe);
	}

	/**
	 * The label comes from the multi-object control, not from the passed attribute name.
	 */
	protected String getAttributeLabel(String attributeName) {
		String displayedLabel = attributeName;

		return ((DocbaseMultiObjects) getControlToValidate()).getAttrLabel(attributeName);
	}
}
