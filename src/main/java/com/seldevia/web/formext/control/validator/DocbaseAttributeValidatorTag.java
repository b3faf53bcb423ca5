/*
 * Renders client-side validators for a docbase attribute value control, chosen by the attribute's
 * traits. Repeating attributes get a required check and, for a Label value control, a
 * comma-separated multi-value mask check. Single attributes get a required check (the
 * value-assistance form or the plain one), a date-time check and an input mask check. Messages
 * come from an NLS bundle in the current locale and are formatted with the attribute label.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.validator.BaseValidatorTag;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;

import java.text.MessageFormat;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DocbaseAttributeValidatorTag extends BaseValidatorTag {
	private static final String COMMA_SEPARATOR = ",";

	protected Class getControlClass() {
		return DocbaseAttributeValidator.class;
	}

	/**
	 * Nothing is rendered for a hidden validator or a read-only attribute.
	 */
	protected void renderEnd(JspWriter out) {
		DocbaseAttributeValidator dav = (DocbaseAttributeValidator) getControl();
		if (!dav.isVisible()) {
			return;
		}

		DocbaseAttributeValue dba = (DocbaseAttributeValue) dav.getControlToValidate();
		String attrNm = dba.getAttributeLabel();
		if (dba.isReadonly()) {
			return;
		}

		NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.formext.control.validator.DocbaseAttributeValidatorNlsProp");
		String requiredErrMsg = bundle.getString("MSG_IS_REQUIRED", LocaleService.getLocale());
		String inputMaskErrMsg = bundle.getString("MSG_REQUIRED_MASK", LocaleService.getLocale());
		String dateTimeErrMsg = bundle.getString("MSG_INVALID_DATE", LocaleService.getLocale());

		boolean isRequired = dba.isRequired();
		try {
			if (dba.isRepeating()) {
				if (isRequired) {
					// Argument 0 of the required message is the attribute label.
					requiredErrMsg = MessageFormat.format(requiredErrMsg, new String[] { attrNm });
					String controlToValidate = dba.getElementName("value");
					String uniqueId = dav.getElementName();
					DocbaseAttributeValidatorUtility.renderRequiredFieldValidator(pageContext, controlToValidate, uniqueId, requiredErrMsg);
				}

				String inputMask = dba.getFormatPattern();
				if ((inputMask != null) && (inputMask.length() > 0)) {
					// Argument 0 is the attribute label and argument 1 is the format pattern.
					inputMaskErrMsg = MessageFormat.format(inputMaskErrMsg, new String[] { attrNm, dba.getFormatPattern() });
					Control ctrl = getForm().getControl(dba.getElementName("value"));
					// The multi-value mask check is rendered only when the form's value control is
					// a Label; values are split on a comma.
					if ((ctrl instanceof Label) && (!dba.isReadonly())) {
						String controlToValidate = dba.getElementName("value");
						String id = dba.getElementName("value");
						DocbaseAttributeValidatorUtility.renderMultiValuesInputMaskValidator(
							pageContext, controlToValidate, id, inputMask, false,
							",", inputMaskErrMsg);
					}
				}
			}
			else {
				// Value assistance takes precedence, so such attributes get the check covering
				// both the value and vavalue controls instead of the plain required check.
				if ((dba.hasValueAssistance()) && (isRequired)) {
					requiredErrMsg = MessageFormat.format(requiredErrMsg, new String[] { attrNm });
					String cntrlToValidate = dba.getElementName("value");
					String vaCntrlToValidate = dba.getElementName("vavalue");
					String id = dav.getElementName();
					DocbaseAttributeValidatorUtility.renderVARequiredFieldValidator(pageContext, cntrlToValidate, vaCntrlToValidate, id, requiredErrMsg);
				}
				else if ((isRequired) && (dba.getDataType() != 0)) {
					requiredErrMsg = MessageFormat.format(requiredErrMsg, new String[] { attrNm });
					String controlToValidate = dba.getElementName("value");
					String id = dav.getElementName();
					DocbaseAttributeValidatorUtility.renderRequiredFieldValidator(pageContext, controlToValidate, id, requiredErrMsg);
				}

				// The date-time check is only for data type code 4 without value assistance, and
				// it is independent of the required checks above.
				if ((dba.getDataType() == 4) && (!dba.hasValueAssistance())) {
					String controlToValidate = dba.getElementName("value");
					String id = dav.getElementName();
					DocbaseAttributeValidatorUtility.renderDateTimeValidator(pageContext, controlToValidate, id, dateTimeErrMsg);
				}

				String inputMask = dba.getFormatPattern();
				if ((inputMask != null) && (inputMask.length() > 0)) {
					inputMaskErrMsg = MessageFormat.format(inputMaskErrMsg, new String[] { attrNm, dba.getFormatPattern() });
					String id = dav.getElementName();
					String controlToValidate = null;
					// With a complete list the mask applies to the vavalue control, otherwise to
					// the value control.
					if (dba.hasCompleteList())
						controlToValidate = dba.getElementName("vavalue");
					else {
						controlToValidate = dba.getElementName("value");
					}

					DocbaseAttributeValidatorUtility.renderInputMaskValidator(pageContext, controlToValidate, id, inputMask, false, inputMaskErrMsg);
				}
			}
		}
		catch (JspTagException e) {
			throw new WrapperRuntimeException(e);
		}
	}
}
