package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.datamodel.util.DataUtility;
import com.seldevia.web.form.control.DateTime;

import java.util.Date;

public class XFormsDateTimeControl extends XFormsControl {

	public XFormsDateTimeControl() {
	}

	/**
	 * Copies the date-time input into the XForms element as a GMT string such as
	 * "2024-01-05T13:00:00Z"; empty input or the MSG_DATE placeholder sets "".
	 */
	public void updateXFormsElement() {

		DateTime cDateTime = (DateTime) getForm().getControl(getElementName("value"));
		if (cDateTime != null) {
			cDateTime.updateStateFromRequest();
			String data = cDateTime.getValue();
			if (data != null && data.length() != 0
					&& !XFormsDateControlTag.getString("MSG_DATE").equals(data)) {
				// An invalid date leaves the XForms value unchanged.
				if (cDateTime.isValidDate()) {
					Date date = cDateTime.toDate();
					setValue(date != null ? DataUtility.formatToGMTTimeZone(
							date, "yyyy-MM-dd'T'HH:mm:ss'Z'") : "");
				}
			} else {
				setValue("");
			}
		}
	}
}
