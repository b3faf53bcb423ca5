// Stand-in for the workflow calendar service library: a working day (weekday and hours) or a non-working day of a calendar period.
package com.seldevia.services.workflowcalendar;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;

public interface IWorkflowCalendarEvent
{
    int getDayOfWeek() throws DfException;

    IDfTime getStartDate() throws DfException;

    IDfTime getEndDate() throws DfException;

    String getLabel() throws DfException;
}
