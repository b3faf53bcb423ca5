/*
 * Tag for the multi-object validator. It copies a header onto the control, taking the NLS id in
 * preference to literal header text, and turns off label encoding. When rendering, a hidden
 * validator writes nothing, and an uninitialized or valid form gets a non-breaking space.
 * Otherwise summary messages from all the form's validators may become the label before the base
 * tag renders it.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.validator.BaseValidatorTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DocbaseMultiObjectsValidatorTag extends BaseValidatorTag {
	private String m_headerText = null;

	protected Class getControlClass() {
		return DocbaseMultiObjectsValidator.class;
	}

	/**
	 * Resets the header so a reused tag instance does not carry it into the next use.
	 */
	public void release() {
		super.release();
		m_headerText = null;
	}

	public void setHeader(String header) {
		m_headerText = header;
	}

	protected boolean isNlsidHandlerClass(Class controlClass) {
		return controlClass.equals(DocbaseMultiObjectsValidator.class);
	}

	protected void setControlProperties(Control control) {
		super.setControlProperties(control);

		DocbaseMultiObjectsValidator dmtv = (DocbaseMultiObjectsValidator) control;

		// isNlsidHandlerClass is true for this validator class, so an NLS id always wins over
		// header text.
		if ((getNlsid() != null) && (isNlsidHandlerClass(DocbaseMultiObjectsValidator.class)))
			dmtv.setHeader(getForm().getString(getNlsid()));
		else if (m_headerText != null) {
			((DocbaseMultiObjectsValidator) dmtv).setHeader(m_headerText);
		}

		// The label may hold a prebuilt message summary, so it is rendered without encoding.
		dmtv.setEncodeLabel(false);
	}

	protected void renderStart(JspWriter out) throws IOException, JspTagException {
		DocbaseMultiObjectsValidator dmtv = (DocbaseMultiObjectsValidator) getControl();
		if (!dmtv.isVisible()) {
			return;
		}

		Form form = getForm();
		// No summary is shown before the form is initialized or while it is valid.
		if ((!form.isInitialized()) || (form.getIsValid())) {
			out.print("&nbsp");
			return;
		}

		boolean showFormSummary = true;

		StringBuffer errMsgBuffer = new StringBuffer(256);

		String header = dmtv.getHeader();
		// When renderSummaryMessages returns false, the collected text replaces the control's
		// label before rendering.
		if (!DocbaseObjectValidatorUtility.renderSummaryMessages(errMsgBuffer, header, form.getValidators())) {
			dmtv.setLabel(errMsgBuffer.toString());
			showFormSummary = false;
		}

		super.renderStart(out);
	}
}
