// Stand-in for the collaboration service library: a calendar event (dmc_calendar_event).
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.collaboration.IRecurrenceSet;
import com.seldevia.services.impl.TypedObjectImpl;

/**
 * Attributes: start_date, end_date, date_only, location, attendees (repeating), and the recurrence.
 */
public class CalendarEventImpl extends TypedObjectImpl
{
    public IDfTime getStartDate() throws DfException
    {
        return obj().getTime("start_date");
    }

    public IDfTime getEndDate() throws DfException
    {
        return obj().getTime("end_date");
    }

    public boolean getDateOnly() throws DfException
    {
        return obj().getBoolean("date_only");
    }

    public String getLocation() throws DfException
    {
        return obj().getString("location");
    }

    public boolean isRecurringEvent() throws DfException
    {
        return new Recurrence(obj()).isRecurring();
    }

    public IRecurrenceSet getRecurrenceSet()
    {
        return new Recurrence(obj());
    }
}
