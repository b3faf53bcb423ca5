// Stand-in for the repository client library (search): the state of a query and of each of its sources.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfSourceStatus;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.LinkedHashMap;
import java.util.Map;

public class DfQueryStatus implements IDfQueryStatus
{
    public static final int NOT_STARTED = 0;
    public static final int RUNNING = 3;
    public static final int WAITING = 4;
    public static final int COMPLETED = 5;
    public static final int FAILED = 6;
    public static final int STOPPED = 8;

    private int m_status = NOT_STARTED;
    private final Map m_sources = new LinkedHashMap();

    public synchronized int getStatus()
    {
        return m_status;
    }

    synchronized void setStatus(int status)
    {
        m_status = status;
    }

    public synchronized IDfEnumeration getSources()
    {
        return new DfEnumeration(m_sources.keySet());
    }

    public synchronized IDfSourceStatus getSourceStatus(String sourceName)
    {
        return (IDfSourceStatus) m_sources.get(sourceName);
    }

    synchronized DfSourceStatus addSource(String sourceName)
    {
        DfSourceStatus status = (DfSourceStatus) m_sources.get(sourceName);
        if (status == null)
        {
            status = new DfSourceStatus();
            m_sources.put(sourceName, status);
        }
        return status;
    }
}
