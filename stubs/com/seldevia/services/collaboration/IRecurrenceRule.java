// Stand-in for the collaboration service library: a recurrence rule (frequency, interval, days, count or end date) of a calendar event.
package com.seldevia.services.collaboration;

import com.seldevia.fc.common.IDfTime;

public interface IRecurrenceRule
{
    int getFrequency();

    void setFrequency(int frequency);

    int getInterval();

    void setInterval(int interval);

    int[] getDaysOfWeek();

    int[] getDayPositions();

    void setDaysOfWeek(int[] daysOfWeek);

    void setDaysOfWeek(int[] daysOfWeek, int[] positions);

    int[] getDaysOfMonth();

    void setDaysOfMonth(int[] daysOfMonth);

    int getCount();

    void setCount(int count);

    IDfTime getEndDate(IDfTime startDate);

    void setEndDate(IDfTime endDate);
}
