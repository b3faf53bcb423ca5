/*
 * Chooses an event-type indicator image and localized label from one of four type codes, applying
 * the label as both alt text and tooltip.
 */
package com.seldevia.web.formext.control.calendars;

import com.seldevia.web.form.control.Image;

public class CalendarEventTypeIcon extends Image
{

	public void setEventIcon(int nIconType)
    {
		String sMsg = "";
		String sSrc = "icons/indicator/blank.gif";
		// SINGLE_EVENT keeps the blank image; a code outside 0 to 3 matches no case and keeps both
		// the blank image and the initial message key.
		switch(nIconType)
        {
		case SINGLE_EVENT:
			sMsg = "NO_EXCEPTION";
			break;

		case RECURRING_EVENT:
			sSrc = "icons/indicator/i_event_recurs_16.gif";
			sMsg = "MSG_RECURRING_EVENT";
			break;

		case EXCEPTION_EVENT:
			sSrc = "icons/indicator/i_event_is_exception_16.gif";
			sMsg = "MSG_EXCEPTION_EVENT";
			break;

		case RECURRING_WITH_EXCEPTION_EVENT:
			sSrc = "icons/indicator/i_event_has_exceptions_16.gif";
			sMsg = "MSG_RECURRING_WITH_EXCEPTION_EVENT";
			break;
        }
		String sLabel = this.getForm().getString(sMsg);
		this.setAlttext(sLabel);
		this.setToolTip(sLabel);
		this.setSrc(sSrc);
	}

	public static final int SINGLE_EVENT = 0;
	public static final int RECURRING_EVENT = 1;
	public static final int EXCEPTION_EVENT = 2;
	public static final int RECURRING_WITH_EXCEPTION_EVENT = 3;
}
