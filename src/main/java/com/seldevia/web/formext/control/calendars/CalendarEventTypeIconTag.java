/*
 * JSP tag that derives an event type from the row's recurrence_id, recurrence_rule and
 * exception_dates fields and passes it to a CalendarEventTypeIcon.
 */
package com.seldevia.web.formext.control.calendars;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ImageTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class CalendarEventTypeIconTag extends ImageTag
{
	public CalendarEventTypeIconTag()
    {}

	protected Class getControlClass()
    {
		return CalendarEventTypeIcon.class;
	}

	public void setControlProperties(Control ctrl)
    {
		super.setControlProperties(ctrl);
		CalendarEventTypeIcon icon = (CalendarEventTypeIcon)ctrl;
		String sRecurrenceID = resolveDatafield("recurrence_id");
		String sExceptionDates = resolveDatafield("exception_dates");
		String sRecurrenceRule = resolveDatafield("recurrence_rule");
		// A non-empty recurrence_id gives 2 whatever the other fields hold; otherwise a rule with
		// exception dates gives 3, a rule alone 1, and no rule 0.
		if(sRecurrenceID == null || sRecurrenceID.length() == 0)
        {
			if(sRecurrenceRule != null && sRecurrenceRule.length() > 0)
            {
				if(sExceptionDates != null && sExceptionDates.length() > 0)
					icon.setEventIcon(3);
				else
					icon.setEventIcon(1);
			} else
			{
				icon.setEventIcon(0);
			}
		} else
		{
			icon.setEventIcon(2);
		}
	}

	/**
	 * Writes nothing at render start.
	 */
	public void renderStart(JspWriter writer) throws IOException
    {}
}
