package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.util.DateUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * enhance the value formatter with format parameter.
 * 
 */
public class XFormsDateValueFormatter extends DateValueFormatter {
	private String format;

	public XFormsDateValueFormatter() {

	}

	/**
	 * A numeric value is read as epoch milliseconds and formatted; non-numeric input comes back
	 * unchanged, and empty input gives "&nbsp;".
	 */
	public String format(String value) {
		String formattedDate = "&nbsp;";

		if ((value == null) || (value.length() == 0))
			return formattedDate;

		try {
			long dateLong = Long.parseLong(value);
			Date date = new Date(dateLong);

			formattedDate = getDateFormat().format(date);
		} catch (NumberFormatException e) {
			formattedDate = value;
		} finally {
			// If the formatted result is exactly "&nbsp;", the raw value is returned in its place.
			if (formattedDate.equals("&nbsp;"))
				formattedDate = value;
		}

		return formattedDate;
	}

	private DateFormat getDateFormat() {
		DateFormat format;
		int intDateType = getIntDateType();

		// "date" or "time" choose a date-only or time-only format; anything else, including null,
		// gives date and time.
		if ("date".equalsIgnoreCase(this.format)) {
			format = DateUtil.getDateFormat(intDateType);
		} else if ("time".equalsIgnoreCase(this.format)) {
			format = DateFormat.getTimeInstance(intDateType, LocaleService
					.getLocale());
		} else {
			format = DateUtil.getDateTimeFormat(intDateType, intDateType);
		}

		return format;
	}

	/**
	 * Maps the type to DateFormat style numbers: short 3, medium 2, long 1; anything else gives 0,
	 * which DateFormat treats as FULL.
	 */
	private int getIntDateType() {
		int intDateType = 0;
		String strDateType = getType();
		if ((strDateType != null) && (strDateType.length() != 0)) {
			if (strDateType.equals("short"))
				intDateType = 3;
			else if (strDateType.equals("medium"))
				intDateType = 2;
			else if (strDateType.equals("long"))
				intDateType = 1;
		}
		return intDateType;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
