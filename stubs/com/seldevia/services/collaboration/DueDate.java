// Stand-in for the collaboration service library: the value of a due date column of a data table (a date and a done flag).
package com.seldevia.services.collaboration;

import com.seldevia.fc.common.IDfTime;

public class DueDate
{
    private final IDfTime m_date;
    private final boolean m_done;

    public DueDate(IDfTime date, boolean done)
    {
        m_date = date;
        m_done = done;
    }

    public IDfTime getDate()
    {
        return m_date;
    }

    public boolean isDone()
    {
        return m_done;
    }
}
