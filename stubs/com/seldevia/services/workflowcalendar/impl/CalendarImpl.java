// Stand-in for the workflow calendar service library: one business calendar (a dmc_calendar folder) and its periods.
package com.seldevia.services.workflowcalendar.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfRuntimeException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflowcalendar.IWorkflowCalendar;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarEventGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The periods (event groups) are dmc_calendar_event objects in the calendar folder with event_kind "group"; the
 * processes using the calendar are the dm_process objects whose calendar_id is the calendar.
 */
class CalendarImpl implements IWorkflowCalendar
{
    private final IDfFolder m_folder;

    CalendarImpl(IDfFolder folder)
    {
        m_folder = folder;
    }

    private IDfSession session() throws DfException
    {
        return m_folder.getSession();
    }

    /* Id and name are read without a checked exception (the screens read them outside try blocks). */

    public String getId()
    {
        try
        {
            return m_folder.getObjectId().getId();
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public String getName()
    {
        try
        {
            return m_folder.getObjectName();
        }
        catch (DfException e)
        {
            throw new DfRuntimeException(e.getMessage(), e);
        }
    }

    public void setName(String name) throws DfException
    {
        if (name != null && !name.equals(m_folder.getObjectName()))
        {
            m_folder.setObjectName(name);
            m_folder.save();
        }
    }

    public String getDescription() throws DfException
    {
        return m_folder.getTitle();
    }

    public List getEventGroups() throws DfException
    {
        List<IWorkflowCalendarEventGroup> out = new ArrayList<IWorkflowCalendarEventGroup>();
        for (IDfId id : Dql.ids(session(), "select r_object_id from dmc_calendar_event where folder(id(?)) and event_kind = ? order by start_date",
            m_folder.getObjectId().getId(), EventGroupImpl.GROUP))
            out.add(new EventGroupImpl((IDfSysObject) session().getObject(id)));
        return out;
    }

    public IWorkflowCalendarEventGroup addEventGroup(String name, IDfTime startDate, IDfTime endDate) throws DfException
    {
        IDfSysObject g = (IDfSysObject) session().newObject("dmc_calendar_event");
        g.setObjectName(name);
        g.setString("event_kind", EventGroupImpl.GROUP);
        if (startDate != null)
            g.setTime("start_date", startDate);
        if (endDate != null)
            g.setTime("end_date", endDate);
        g.setBoolean("date_only", true);
        g.link(m_folder.getObjectId().getId());
        g.save();
        return new EventGroupImpl(g);
    }

    private IDfPersistentObject group(String name) throws DfException
    {
        return Dql.first(session(), "dmc_calendar_event where object_name = ? and event_kind = ? and folder(id(?))", name,
            EventGroupImpl.GROUP, m_folder.getObjectId().getId());
    }

    public void deleteEventGroup(String name) throws DfException
    {
        IDfPersistentObject g = group(name);
        if (g != null)
            new EventGroupImpl((IDfSysObject) g).destroy();
    }

    public Set getUsage() throws DfException
    {
        return new LinkedHashSet<IDfId>(Dql.ids(session(), "select r_object_id from dm_process where calendar_id = ?", m_folder.getObjectId()));
    }

    public boolean canDestroy() throws DfException
    {
        return getUsage().isEmpty();
    }

    /**
     * One message per process that uses the calendar.
     */
    public List getCanDestroyReasons() throws DfException
    {
        List<String> reasons = new ArrayList<String>();
        for (Object id : getUsage())
        {
            IDfSysObject p = (IDfSysObject) session().getObject((IDfId) id);
            reasons.add("The calendar is used by the workflow template " + p.getObjectName());
        }
        return reasons;
    }

    void destroy() throws DfException
    {
        for (Object g : getEventGroups())
            ((EventGroupImpl) g).destroy();
        m_folder.destroy();
    }
}
