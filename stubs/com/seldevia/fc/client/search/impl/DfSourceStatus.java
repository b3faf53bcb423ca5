// Stand-in for the repository client library (search): the state of the search of one source.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfSourceStatus;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public class DfSourceStatus implements IDfSourceStatus
{
    /** Reasons of a failure (status info). */
    public static final int INFO_UNREACHABLE = 1;
    public static final int INFO_QUERY_FAILED = 2;
    public static final int INFO_NOT_SUPPORTED = 3;

    private int m_status = DfQueryStatus.NOT_STARTED;
    private int m_statusInfo;
    private final List m_events = new ArrayList();
    private int m_hitCount;
    private int m_collected;
    private int m_valid;

    public synchronized int getStatus()
    {
        return m_status;
    }

    synchronized void setStatus(int status, int statusInfo)
    {
        m_status = status;
        m_statusInfo = statusInfo;
    }

    public synchronized int getStatusInfo()
    {
        return m_statusInfo;
    }

    public synchronized IDfEnumeration getEvents()
    {
        return new DfEnumeration(m_events);
    }

    synchronized void addEvent(DfQueryEvent event)
    {
        m_events.add(event);
    }

    public synchronized int getHitCount()
    {
        return m_hitCount;
    }

    public synchronized int getCollected()
    {
        return m_collected;
    }

    public synchronized int getValid()
    {
        return m_valid;
    }

    synchronized void setCounts(int hits, int collected, int valid)
    {
        m_hitCount = hits;
        m_collected = collected;
        m_valid = valid;
    }
}
