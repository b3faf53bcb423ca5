// Stand-in for the collaboration service library: a calendar event (a repository object of a calendar).
package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;

public interface ICalendarEventObject extends IDfSysObject
{
    IDfTime getStartDate() throws DfException;

    IDfTime getEndDate() throws DfException;

    boolean getDateOnly() throws DfException;

    String getLocation() throws DfException;

    boolean isRecurringEvent() throws DfException;

    IRecurrenceSet getRecurrenceSet() throws DfException;
}
