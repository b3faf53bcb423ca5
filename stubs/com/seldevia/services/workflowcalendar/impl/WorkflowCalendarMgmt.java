// Stand-in for the workflow calendar service library: business calendars of workflows, kept as dmc_calendar folders
// in /System/Workflow/Calendar with their periods and days as dmc_calendar_event objects.
package com.seldevia.services.workflowcalendar.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflowcalendar.IWorkflowCalendar;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarMgmt;

import java.util.ArrayList;
import java.util.List;

/**
 * A calendar is a dmc_calendar folder (object_name the name, title the description) in the calendar folder.
 * Timers are not recalculated: the repository stand-in runs no workflow engine.
 */
public class WorkflowCalendarMgmt extends AbstractService implements IWorkflowCalendarMgmt
{
    static final String CALENDAR_FOLDER = "/System/Workflow/Calendar";
    static final String CALENDAR_TYPE = "dmc_calendar";

    public List getAllWorkflowCalendars() throws DfException
    {
        IDfSession session = session();
        List<IWorkflowCalendar> out = new ArrayList<IWorkflowCalendar>();
        for (IDfId id : Dql.ids(session, "select r_object_id from " + CALENDAR_TYPE + " where folder(?) order by object_name", CALENDAR_FOLDER))
            out.add(new CalendarImpl((IDfFolder) session.getObject(id)));
        return out;
    }

    public IWorkflowCalendar getWorkflowCalendar(IDfId id) throws DfException
    {
        IDfSession session = session(id);
        IDfPersistentObject o = Dql.first(session, CALENDAR_TYPE + " where r_object_id = ?", id);
        return (o == null) ? null : new CalendarImpl((IDfFolder) o);
    }

    public IWorkflowCalendar getWorkflowCalendar(String name) throws DfException
    {
        IDfSession session = session();
        IDfPersistentObject o = Dql.first(session, CALENDAR_TYPE + " where object_name = ? and folder(?)", name, CALENDAR_FOLDER);
        return (o == null) ? null : new CalendarImpl((IDfFolder) o);
    }

    public IWorkflowCalendar createCalendar(String name, String description) throws DfException
    {
        IDfSession session = session();
        if (session.getFolderByPath(CALENDAR_FOLDER) == null)
            throw new DfException("The workflow calendar folder " + CALENDAR_FOLDER + " is missing in " + session.getDocbaseName());
        if (getWorkflowCalendar(name) != null)
            throw new DfException("Calendar Name '" + name + "' already exists");
        IDfFolder f = (IDfFolder) session.newObject(CALENDAR_TYPE);
        f.setObjectName(name);
        if (description != null)
            f.setTitle(description);
        f.link(CALENDAR_FOLDER);
        f.save();
        return new CalendarImpl(f);
    }

    public void deleteCalendar(String name) throws DfException
    {
        IWorkflowCalendar cal = getWorkflowCalendar(name);
        if (cal != null)
            ((CalendarImpl) cal).destroy();
    }

    /**
     * The timers of running workflows are kept by the workflow engine, which the repository stand-in has not:
     * there is nothing to recalculate.
     */
    public void updateTimersUsingCal(IDfId calendarId) throws DfException
    {
    }
}
