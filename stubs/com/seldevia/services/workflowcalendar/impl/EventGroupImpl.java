// Stand-in for the workflow calendar service library: a period of a business calendar (a dmc_calendar_event) with its
// working days (weekday and hours) and non-working days, each a dmc_calendar_event pointing at the period.
package com.seldevia.services.workflowcalendar.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarEvent;
import com.seldevia.services.workflowcalendar.IWorkflowCalendarEventGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Days of the period: event_kind "working" (day_of_week, start_date/end_date the hours) or "nonworking"
 * (start_date the day, object_name the label), event_group_id the period; linked into the calendar folder.
 */
class EventGroupImpl implements IWorkflowCalendarEventGroup
{
    static final String GROUP = "group";
    static final String WORKING = "working";
    static final String NON_WORKING = "nonworking";

    private final IDfSysObject m_group;

    EventGroupImpl(IDfSysObject group)
    {
        m_group = group;
    }

    public String getName() throws DfException
    {
        return m_group.getObjectName();
    }

    public IDfTime getStartDate() throws DfException
    {
        return m_group.getTime("start_date");
    }

    public IDfTime getEndDate() throws DfException
    {
        return m_group.getTime("end_date");
    }

    private List<IDfSysObject> days(String kind) throws DfException
    {
        List<IDfSysObject> out = new ArrayList<IDfSysObject>();
        for (IDfId id : Dql.ids(m_group.getSession(),
            "select r_object_id from dmc_calendar_event where event_group_id = ? and event_kind = ? order by day_of_week, start_date",
            m_group.getObjectId(), kind))
            out.add((IDfSysObject) m_group.getSession().getObject(id));
        return out;
    }

    public List getWorkingDays() throws DfException
    {
        List<IWorkflowCalendarEvent> out = new ArrayList<IWorkflowCalendarEvent>();
        for (IDfSysObject o : days(WORKING))
            out.add(new Event(o.getInt("day_of_week"), o.getTime("start_date"), o.getTime("end_date"), o.getObjectName()));
        return out;
    }

    public List getNonWorkingDays() throws DfException
    {
        List<IWorkflowCalendarEvent> out = new ArrayList<IWorkflowCalendarEvent>();
        for (IDfSysObject o : days(NON_WORKING))
            out.add(new Event(0, o.getTime("start_date"), o.getTime("end_date"), o.getObjectName()));
        return out;
    }

    private IDfSysObject newDay(String kind, String name) throws DfException
    {
        IDfSysObject o = (IDfSysObject) m_group.getSession().newObject("dmc_calendar_event");
        o.setObjectName(name == null ? "" : name);
        o.setString("event_kind", kind);
        o.setId("event_group_id", m_group.getObjectId());
        o.link(m_group.getFolderId(0).getId());
        return o;
    }

    public void addWorkingDay(int dayOfWeek, IDfTime startTime, IDfTime endTime) throws DfException
    {
        IDfSysObject o = newDay(WORKING, m_group.getObjectName() + " " + dayOfWeek);
        o.setInt("day_of_week", dayOfWeek);
        if (startTime != null)
            o.setTime("start_date", startTime);
        if (endTime != null)
            o.setTime("end_date", endTime);
        o.save();
    }

    /**
     * Adds the given days; a day's label is its entry in the labels map.
     */
    public void addNonWorkingDays(List days, HashMap<IDfTime, String> labels) throws DfException
    {
        for (Object d : days)
        {
            IDfTime day = (IDfTime) d;
            IDfSysObject o = newDay(NON_WORKING, labels == null ? null : labels.get(day));
            o.setTime("start_date", day);
            o.setTime("end_date", day);
            o.setBoolean("date_only", true);
            o.save();
        }
    }

    void destroy() throws DfException
    {
        for (IDfSysObject o : days(WORKING))
            o.destroy();
        for (IDfSysObject o : days(NON_WORKING))
            o.destroy();
        m_group.destroy();
    }

    /** A working or non-working day as read. */
    static final class Event implements IWorkflowCalendarEvent
    {
        private final int m_day;
        private final IDfTime m_start;
        private final IDfTime m_end;
        private final String m_label;

        Event(int day, IDfTime start, IDfTime end, String label)
        {
            m_day = day;
            m_start = start;
            m_end = end;
            m_label = label;
        }

        public int getDayOfWeek()
        {
            return m_day;
        }

        public IDfTime getStartDate()
        {
            return m_start;
        }

        public IDfTime getEndDate()
        {
            return m_end;
        }

        public String getLabel()
        {
            return m_label;
        }
    }
}
