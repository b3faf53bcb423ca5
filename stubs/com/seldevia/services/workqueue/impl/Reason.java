// Stand-in for the work queue service library: why a work queue object cannot be deleted (code and details).
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workqueue.IReason;

import java.util.ArrayList;
import java.util.List;

/**
 * Codes: 1 the user may not delete the object, 2 processors still use it, 4 it is still used (queues, tasks or
 * sub folders; the details name them).
 */
public class Reason implements IReason
{
    public static final int NO_PERMISSION = 1;
    public static final int PROCESSORS = 2;
    public static final int IN_USE = 4;

    private final int m_code;
    private final List<String> m_details;

    public Reason(int code, List<String> details)
    {
        m_code = code;
        m_details = (details == null) ? new ArrayList<String>() : details;
    }

    public int getCode()
    {
        return m_code;
    }

    public int getDetailsCount()
    {
        return m_details.size();
    }

    public String getDetails(int index)
    {
        return m_details.get(index);
    }

    /** The reasons as the list canDestroy returns: null when there are none. */
    static IDfList list(List<Reason> reasons) throws DfException
    {
        if (reasons.isEmpty())
            return null;
        DfList l = new DfList();
        for (Reason r : reasons)
            l.append(r);
        return l;
    }
}
