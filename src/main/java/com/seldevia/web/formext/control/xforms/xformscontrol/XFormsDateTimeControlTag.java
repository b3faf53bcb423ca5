/*
 * Prepares an XFormsDateTime for rendering from its XForms element. The element's date-time text
 * is parsed with Castor's DateTime into the input, and the locale's four-digit-year date-time
 * pattern is spliced into the value-change script. Unlike the date tag, it stores the script,
 * error flag, element id and any inline server call on the XFormsDateTime itself, where
 * XFormsDateTimeTag reads them.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.util.DateUtil;

import java.text.ParseException;

import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.exolab.castor.types.DateTime;

public class XFormsDateTimeControlTag extends XFormsControlTag {

	protected Class getControlClass() {
		return XFormsDateTimeControl.class;
	}	

	protected void setControlTagProperties(ControlTag tag) {
		super.setControlTagProperties(tag);

		XFormsDateTimeControl dControl = (XFormsDateTimeControl) this
				.getControl();
		XForms xtag = (XForms) getForm().getControl(getXFormsId());

		if (dControl != null) {
			AbstractFormControl xfc = xtag
					.getXFormsElementById(getXFormsElementId());
			String data = xfc.getValue();

			String fmtDateTime = "";

			XFormsDateTime control = (XFormsDateTime) tag.getControl();
			try {
				// Empty, null and "nulldate" values all leave the input cleared. A value that
				// fails to parse throws ParseException, which skips the pattern lookup and keeps
				// fmtDateTime as "".
				if (data != null && data.length() > 0) {
					// clear the old value before populating the new one.
					if ("nulldate".equals(data)) {
						control.clear();
					} else {
						control.clear();
						control.setValue(new DateTime(data).toDate());
					}
				} else {
					control.clear();
				}
				DateUtil.getDateFormatPattern4DigitYear(control 
						.getDateFormat(), LocaleService.getLocale());
				fmtDateTime = DateUtil.getDateTimeFormatPattern4DigitYear(
						control.getDateFormat(), control.getTimeFormat(),
						LocaleService.getLocale());
			} catch (ParseException pe) {
				// do nothing.
			}

			if (control != null) {
				String evt2 = xfc.getAction();
				
				String sFunction = ((XFormsControl)getControl()).getValueChangeJSFunction();
				String xformsElementId = getXFormsElementId();				
				
				String[] targets = new String[] { "validateDatatype::dateTime",
						"startDateTime", "endDateTime" };					
				// Each target is spliced at its first occurrence only, so
				// "validateDatatype::dateTime" with "MM/dd/yyyy h:mm a" becomes
				// "validateDatatype::dateTime::MM/dd/yyyy h:mm a".
				for(String target : targets){
					int iIdx = sFunction.indexOf(target);
					if (iIdx >= 0) {
						int len = iIdx + target.length();
						sFunction = sFunction.substring(0, len) + "::"
								+ fmtDateTime + sFunction.substring(len);
					}
				}
				control.setValueChangeJSFunction(sFunction);
				control.setShowCustomErrMsg(m_showCustomErrMsg);
				control.setXFormsElementId(xformsElementId);
				
				
				// The inline server call is set only for a value-changed action. XFormsDateTimeTag
				// leaves that argument out when the stored call is empty.
				if ("xforms-value-changed".equals(evt2)) {
					StringBuilder sb = new StringBuilder();
					sb.append("xformsPostInlineServerEvent");
					sb.append("(this, ");						
					sb.append("'").append(
							getControl().getForm().getTopForm()
									.getElementName()).append("',");
					sb.append("'").append(control.getElementName()).append("',");
					sb.append("'").append(getControl().getElementName())
							.append("',");						
					sb.append("'").append("onInputChange").append("'");
					sb.append(")");
					control.setInlineServerCall(sb.toString());
				}
			}
		}
	}
	
	/**
	 * Points validation at the "value" sub-element, the same control that
	 * XFormsDateTimeControl.updateXFormsElement reads back.
	 */
	public String getValidateControlId() {
		return getControl().getElementName("value");
	}
	
	public boolean canReRenderAsEventSource() {
		return true;
	}
}
