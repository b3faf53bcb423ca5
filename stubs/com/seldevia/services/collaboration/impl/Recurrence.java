// Stand-in for the collaboration service library: the recurrence of a calendar event, kept on the event object.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.collaboration.IRecurrenceRule;
import com.seldevia.services.collaboration.IRecurrenceSet;

import java.util.Calendar;

/**
 * Frequency codes: 1 yearly, 2 monthly, 3 weekly, 6 daily (0: none). The rule is kept in rec_frequency,
 * rec_interval, rec_days_of_week / rec_day_positions (same positions), rec_days_of_month, rec_count and
 * rec_end_date; the set writes it onto the event when the rule is set, the event's save stores it.
 */
class Recurrence implements IRecurrenceSet
{
    private final IDfPersistentObject m_event;

    Recurrence(IDfPersistentObject event)
    {
        m_event = event;
    }

    public IRecurrenceRule getRule() throws DfException
    {
        Rule r = new Rule();
        r.m_frequency = m_event.getInt("rec_frequency");
        r.m_interval = Math.max(1, m_event.getInt("rec_interval"));
        r.m_daysOfWeek = ints("rec_days_of_week");
        r.m_dayPositions = ints("rec_day_positions");
        r.m_daysOfMonth = ints("rec_days_of_month");
        r.m_count = m_event.getInt("rec_count");
        IDfTime end = m_event.getTime("rec_end_date");
        r.m_endDate = (end == null) ? DfTime.DF_NULLDATE : end;
        return r;
    }

    public void setRule(IRecurrenceRule rule) throws DfException
    {
        if (rule == null)
        {
            m_event.setInt("rec_frequency", 0);
            m_event.removeAll("rec_days_of_week");
            m_event.removeAll("rec_day_positions");
            m_event.removeAll("rec_days_of_month");
            m_event.setInt("rec_count", 0);
            m_event.setTime("rec_end_date", DfTime.DF_NULLDATE);
            return;
        }
        Rule r = (Rule) rule;
        if (r.m_frequency != 1 && r.m_frequency != 2 && r.m_frequency != 3 && r.m_frequency != 6)
            throw new DfException("Unknown recurrence frequency " + r.m_frequency);
        if (r.m_interval < 1)
            throw new DfException("The recurrence interval must be at least 1");
        m_event.setInt("rec_frequency", r.m_frequency);
        m_event.setInt("rec_interval", r.m_interval);
        set("rec_days_of_week", r.m_daysOfWeek);
        set("rec_day_positions", r.m_dayPositions);
        set("rec_days_of_month", r.m_daysOfMonth);
        m_event.setInt("rec_count", r.m_count);
        m_event.setTime("rec_end_date", r.m_endDate == null ? DfTime.DF_NULLDATE : r.m_endDate);
    }

    private int[] ints(String attr) throws DfException
    {
        int n = m_event.getValueCount(attr);
        if (n == 0)
            return null;
        int[] out = new int[n];
        for (int i = 0; i < n; i++)
            out[i] = m_event.getRepeatingInt(attr, i);
        return out;
    }

    private void set(String attr, int[] values) throws DfException
    {
        m_event.removeAll(attr);
        for (int i = 0; values != null && i < values.length; i++)
            m_event.appendInt(attr, values[i]);
    }

    boolean isRecurring() throws DfException
    {
        return m_event.getInt("rec_frequency") > 0;
    }

    static class Rule implements IRecurrenceRule
    {
        int m_frequency;
        int m_interval = 1;
        int[] m_daysOfWeek;
        int[] m_dayPositions;
        int[] m_daysOfMonth;
        int m_count;
        IDfTime m_endDate = DfTime.DF_NULLDATE;

        public int getFrequency()
        {
            return m_frequency;
        }

        public void setFrequency(int frequency)
        {
            m_frequency = frequency;
        }

        public int getInterval()
        {
            return m_interval;
        }

        public void setInterval(int interval)
        {
            m_interval = interval;
        }

        public int[] getDaysOfWeek()
        {
            return m_daysOfWeek;
        }

        public int[] getDayPositions()
        {
            return m_dayPositions;
        }

        public void setDaysOfWeek(int[] daysOfWeek)
        {
            m_daysOfWeek = daysOfWeek;
            m_dayPositions = null;
        }

        public void setDaysOfWeek(int[] daysOfWeek, int[] positions)
        {
            m_daysOfWeek = daysOfWeek;
            m_dayPositions = positions;
        }

        public int[] getDaysOfMonth()
        {
            return m_daysOfMonth;
        }

        public void setDaysOfMonth(int[] daysOfMonth)
        {
            m_daysOfMonth = daysOfMonth;
        }

        public int getCount()
        {
            return m_count;
        }

        public void setCount(int count)
        {
            m_count = count;
        }

        /**
         * The end of the recurrence: the end date, or for a count the start of the last occurrence (counting
         * from the given start with the interval; days/positions within a period are not expanded).
         */
        public IDfTime getEndDate(IDfTime startDate)
        {
            if (m_count <= 0 || startDate == null || startDate.isNullDate())
                return (m_endDate == null) ? DfTime.DF_NULLDATE : m_endDate;
            Calendar c = Calendar.getInstance();
            c.setTime(startDate.getDate());
            int steps = (m_count - 1) * Math.max(1, m_interval);
            switch (m_frequency)
            {
                case 1: c.add(Calendar.YEAR, steps); break;
                case 2: c.add(Calendar.MONTH, steps); break;
                case 3: c.add(Calendar.WEEK_OF_YEAR, steps); break;
                default: c.add(Calendar.DAY_OF_MONTH, steps); break;
            }
            return new DfTime(c.getTime());
        }

        public void setEndDate(IDfTime endDate)
        {
            m_endDate = endDate;
        }
    }
}
