// Stand-in for the workflow calendar service library: manages the business calendars of workflows, kept as repository objects.
package com.seldevia.services.workflowcalendar;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public interface IWorkflowCalendarMgmt extends IDfService
{
    List getAllWorkflowCalendars() throws DfException;

    IWorkflowCalendar getWorkflowCalendar(IDfId id) throws DfException;

    IWorkflowCalendar getWorkflowCalendar(String name) throws DfException;

    IWorkflowCalendar createCalendar(String name, String description) throws DfException;

    void deleteCalendar(String name) throws DfException;

    void updateTimersUsingCal(IDfId calendarId) throws DfException;
}
