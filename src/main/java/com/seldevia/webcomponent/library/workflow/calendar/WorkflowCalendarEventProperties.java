/*
 * Serializable holder for a single working-day event: a day number plus start and end times, set
 * and read through plain accessors.
 */
package com.seldevia.webcomponent.library.workflow.calendar;

import com.seldevia.fc.common.IDfTime;

import java.io.Serializable;

public class WorkflowCalendarEventProperties implements Serializable
{
        
    private IDfTime m_startTime = null;

    private IDfTime m_endTime = null;

    /**
     * Day number, 0 by default; the detail view turns it into a day name through the model and the
     * container.
     */
    private int m_EventDay = 0;

    
    public IDfTime getStartTime()
    {
        return m_startTime;
    }

    public void setStartTime(IDfTime startTime)
    {
        this.m_startTime = startTime;
    }

    public IDfTime getEndTime()
    {
        return m_endTime;
    }

    public void setEndTime(IDfTime endTime)
    {
        this.m_endTime = endTime;
    }

    public int getEventDay()
    {
        return m_EventDay;
    }

    public void setEventDay(int eventDay)
    {
        this.m_EventDay = eventDay;
    }
}
