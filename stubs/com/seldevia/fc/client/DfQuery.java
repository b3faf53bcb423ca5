// Stand-in for the repository client library: a query statement (DQL) run against a session; the session's
// repository evaluates it.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfQuery implements IDfQuery
{
    private String m_dql;
    private int m_batchSize;

    public DfQuery()
    {
    }

    public DfQuery(String dql)
    {
        m_dql = dql;
    }

    public void setDQL(String dql)
    {
        m_dql = dql;
    }

    public String getDQL()
    {
        return m_dql;
    }

    public void setBatchSize(int batchSize)
    {
        m_batchSize = batchSize;
    }

    public int getBatchSize()
    {
        return m_batchSize;
    }

    public IDfCollection execute(IDfSession session, int queryType) throws DfException
    {
        if (session == null)
            throw new DfException("DM_QUERY_E_NO_SESSION", "No session for query: " + m_dql);
        if (m_dql == null || m_dql.trim().length() == 0)
            throw new DfException("DM_QUERY_E_SYNTAX", "Empty query");
        return com.seldevia.fc.client.impl.DfSession.of(session).executeQuery(m_dql, queryType);
    }

    /** runs the query in the repository of the given object (in this process: the session's repository) */
    public IDfCollection executeDocbaseScopedQuery(IDfSession session, com.seldevia.fc.common.IDfId scopeId, int queryType) throws DfException
    {
        return execute(session, queryType);
    }

    public String toString()
    {
        return m_dql;
    }
}
