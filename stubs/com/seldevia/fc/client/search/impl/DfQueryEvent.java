// Stand-in for the repository client library (search): something that happened while a source was searched.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfQueryEvent;

import java.util.Date;

public class DfQueryEvent implements IDfQueryEvent
{
    /** A source status message. */
    public static final int SOURCE_STATUS = 7;
    /** The number of results filtered out. */
    public static final int FILTERED_COUNT = 9;
    /** The native query of a source (subid NATIVE_QUERY). */
    public static final int QUERY_INFO = 10;
    public static final int NATIVE_QUERY = 101;

    private final int m_id;
    private final int m_subid;
    private final String m_source;
    private final String m_message;
    private final Throwable m_exception;
    private final Date m_time = new Date();

    public DfQueryEvent(int id, int subid, String source, String message, Throwable exception)
    {
        m_id = id;
        m_subid = subid;
        m_source = source;
        m_message = message;
        m_exception = exception;
    }

    public int getId()
    {
        return m_id;
    }

    public int getSubid()
    {
        return m_subid;
    }

    public String getSource()
    {
        return m_source;
    }

    public String getMessage()
    {
        return m_message;
    }

    public Date getTime()
    {
        return m_time;
    }

    public Throwable getException()
    {
        return m_exception;
    }
}
