/*
 * A DateTime that reads the request once per render while recording and on every call otherwise.
 * It treats the localized MSG_DATE text in the date field as no value. Its script, error flag,
 * XForms element id and inline server call are set by XFormsDateTimeControlTag and read by
 * XFormsDateTimeTag when it writes client handlers.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.test.recorder.TestStepRecorder;

/**
 * An extension of the control dateTime to add customized JavaScript validation
 * control.
 * 
 */
public class XFormsDateTime extends DateTime {

	/**
	 * Set after the first update during recording, and cleared by resetCommitChange from
	 * XFormsDateTimeTag.renderEnd.
	 */
	private boolean hasCommitChange = false;
	private String m_valueChangeJS;
	private boolean m_showCustomErrMsg;
	private String m_xformsElementId;
	private String m_inlineServerCall;

	public XFormsDateTime() {

	}

	public void updateStateFromRequest() {
		if (!isVisible())
			return;

		if (!TestStepRecorder.isRecording()) {
			super.updateStateFromRequest();

			String required_field = getRequestParameter(getElementName("date"));

			// A submitted date field equal to the localized MSG_DATE text is taken as no date, and
			// the value is reset to "".
			if (required_field != null
					&& XFormsDateControlTag.getString("MSG_DATE")
							.equals(required_field)) {
				setValue("");
			}
		} else if (!hasCommitChange) {
			super.updateStateFromRequest();
			commitChange();
		}

	}

	public void resetCommitChange() {
		this.hasCommitChange = false;
	}

	public void commitChange() {
		this.hasCommitChange = true;
	}
	
	public String getFocusId() {		
		return getElementName("date");
	}	

	public void setValueChangeJSFunction(String sFunction) {
		m_valueChangeJS = sFunction;
	}

	public void setShowCustomErrMsg(boolean bVal) {
		m_showCustomErrMsg = bVal;
	}
	
	public void setXFormsElementId(String xformsElementId) {
		m_xformsElementId = xformsElementId;
	}
	
	public String getValueChangeJS() {
		return m_valueChangeJS;
	}

	public boolean showCustomErrMsg() {
		return m_showCustomErrMsg;
	}
	
	public String getXFormsElementId() {
		return m_xformsElementId;
	}
	
	public void setInlineServerCall(String callFunc) {
		m_inlineServerCall = callFunc;
	}

	public String getInlineServerCall() {
		return m_inlineServerCall;
	}
}
