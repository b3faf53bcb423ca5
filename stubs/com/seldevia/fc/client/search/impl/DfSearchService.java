// Stand-in for the repository client library (search): the entry point of searching, bound to a session manager and a repository.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfQueryManager;
import com.seldevia.fc.client.search.IDfQueryProcessor;
import com.seldevia.fc.client.search.IDfResultObjectManager;
import com.seldevia.fc.client.search.IDfResultsManipulator;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSourceMap;
import com.seldevia.fc.common.DfException;

public class DfSearchService implements IDfSearchService
{
    private final IDfSessionManager m_sessionManager;
    private final String m_docbase;
    private final DfSearchSourceMap m_sourceMap = new DfSearchSourceMap();

    public DfSearchService(IDfSessionManager sessionManager, String docbase)
    {
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    public IDfSessionManager getSessionManager()
    {
        return m_sessionManager;
    }

    public String getDocbase()
    {
        return m_docbase;
    }

    /** A session on the repository (the service's when null); give it back with release. */
    public IDfSession getSession(String docbase) throws DfException
    {
        if (m_sessionManager == null)
            throw new DfException("The search service has no session manager.");
        String name = (docbase != null && docbase.length() > 0) ? docbase : m_docbase;
        if (name == null)
            throw new DfException("The search service has no repository.");
        return m_sessionManager.getSession(name);
    }

    public void release(IDfSession session)
    {
        if (session != null && m_sessionManager != null)
            m_sessionManager.release(session);
    }

    public IDfSearchSourceMap getSourceMap()
    {
        return m_sourceMap;
    }

    public DfSearchSourceMap getSearchSourceMap()
    {
        return m_sourceMap;
    }

    public IDfQueryManager newQueryMgr()
    {
        return new DfQueryManager(this);
    }

    public IDfQueryProcessor newQueryProcessor(IDfQueryDefinition definition, boolean keepResults)
    {
        return new DfQueryProcessor(this, (DfQueryDefinition) definition);
    }

    public IDfResultsManipulator newResultsManipulator(IDfQueryDefinition definition)
    {
        return new DfResultsManipulator();
    }

    public IDfResultObjectManager newResultObjectManager(IDfQueryBuilder builder)
    {
        return new DfResultObjectManager(this);
    }
}
