package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.fc.common.IDfTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Event group container class.
 *
 */
public class WorkflowCalendarEventGroupProperties implements Serializable
{

    private String m_eventGroupName = null;

    private IDfTime m_StartDate = null;

    private IDfTime m_EndDate = null;

    /**
     * Key is the non-working date and value is its comment. Adding the same date again replaces
     * the comment.
     */
    private HashMap<IDfTime, String> m_nonWrokingDays = new HashMap<IDfTime, String>();

    private List<WorkflowCalendarEventProperties> m_WrokingDays = new ArrayList<WorkflowCalendarEventProperties>();

    public String getEventGroupName()
    {
        return m_eventGroupName;
    }

    public void setEventGroupName(String name)
    {
        m_eventGroupName = name;
    }

    public IDfTime getStartDate()
    {
        return m_StartDate;
    }

    public void setStartDate(IDfTime date)
    {
        m_StartDate = date;
    }

    public IDfTime getEndDate()
    {
        return m_EndDate;
    }

    public void setEndDate(IDfTime date)
    {
        m_EndDate = date;
    }

    /**
     * Remove all Non working days.
     */
    public void resetNonWrokingDays()
    {
        m_nonWrokingDays.clear();
    }

    /**
     * This method return the set of non working days configured for this event group. The return object
     * contains the non working day as Key and Comment as value.
     *
     * @return non working days
     */
    public HashMap<IDfTime, String> getNonWrokingDays()
    {
        // The live map is returned, so changes made by callers change this group.
        return m_nonWrokingDays;
    }

    public void setNonWrokingDays(HashMap<IDfTime, String> days)
    {
        // The given map is stored as is and becomes this group's map.
        m_nonWrokingDays = days;
    }

    /**
     * Returns the working days of this event group.
     *
     * @return all configured working days
     */
    public List<WorkflowCalendarEventProperties> getWrokingDays()
    {
        return m_WrokingDays;
    }

    /**
     * Removes all working days
     */
    public void resetWrokingDays()
    {
        m_WrokingDays.clear();
    }

    public void setWrokingDays(List<WorkflowCalendarEventProperties> days)
    {
        // The given list is stored as is. Later addWorkingDayEvent calls add to that same list.
        m_WrokingDays = days;
    }

    /**
     * adds a working day to this EventGroup.
     *
     * @param eventProp
     */
    public void addWorkingDayEvent(WorkflowCalendarEventProperties eventProp)
    {
        m_WrokingDays.add(eventProp);
    }

    /**
     * Adds a non working day to this EventGroup
     *
     * @param date
     * @param description
     */
    public void addNonWorkingDayEvent(IDfTime date, String description)
    {
        // An existing entry for the same date keeps only the latest description.
        m_nonWrokingDays.put(date, description);
    }

    /**
     * Checks whether the given date range overlaps with the range of this event group. They overlap if
     * the start dates or the end dates are equal, if this group starts inside the given range, or if this
     * group starts before the given range and ends after its start.
     *
     * @param startDate
     * @param endDate
     */
    public boolean isEventGroupOverlapping(IDfTime startDate, IDfTime endDate)
    {
        boolean bOverlap = false;
        IDfTime dfTimeCurCalStartDate = getStartDate();
        IDfTime dfTimeCurCalEndDate = getEndDate();
        // The tests check compareTo for exactly 1 and -1, not for any positive or negative value.
        // Example: group 1–10 with given range 5–15 overlaps, since the group starts before 5 and
        // ends after it. Group 1–4 with 5–15 does not. Null group dates fail here.
        if (dfTimeCurCalStartDate.compareTo(startDate) == 0 || dfTimeCurCalEndDate.compareTo(endDate) == 0
                || (dfTimeCurCalStartDate.compareTo(startDate) == 1 && dfTimeCurCalStartDate.compareTo(endDate) == -1)
                || (dfTimeCurCalStartDate.compareTo(startDate) == -1 && dfTimeCurCalEndDate.compareTo(startDate) == 1))
        {
            bOverlap = true;
        }
        return bOverlap;
    }
}
