// Stand-in for the repository client library (search): runs a query definition on each of its sources (repositories, through DQL) and keeps the results.
// search() runs the whole query before it returns, telling the listeners of each source's results and of the end.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.search.IDfQueryListener;
import com.seldevia.fc.client.search.IDfQueryProcessor;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.List;

public class DfQueryProcessor implements IDfQueryProcessor
{
    private final DfSearchService m_service;
    private final DfQueryDefinition m_definition;
    private final List m_listeners = new ArrayList();
    private final List m_results = new ArrayList();
    private final DfQueryStatus m_status = new DfQueryStatus();
    private volatile boolean m_stopped;

    public DfQueryProcessor(DfSearchService service, DfQueryDefinition definition)
    {
        m_service = service;
        m_definition = definition;
        List sources = definition.getSelectedSourceList();
        for (int i = 0; i < sources.size(); i++)
            m_status.addSource(((IDfSearchSource) sources.get(i)).getName());
    }

    public synchronized void addListener(IDfQueryListener listener)
    {
        if (listener != null && !m_listeners.contains(listener))
            m_listeners.add(listener);
    }

    private synchronized List listeners()
    {
        return new ArrayList(m_listeners);
    }

    public void search()
    {
        m_stopped = false;
        m_status.setStatus(DfQueryStatus.RUNNING);
        List sources = new ArrayList(m_definition.getSelectedSourceList());
        int failed = 0;
        for (int i = 0; i < sources.size() && !m_stopped; i++)
        {
            IDfSearchSource source = (IDfSearchSource) sources.get(i);
            if (!searchSource(source))
                failed++;
        }
        if (m_stopped)
            m_status.setStatus(DfQueryStatus.STOPPED);
        else if (!sources.isEmpty() && failed == sources.size())
            m_status.setStatus(DfQueryStatus.FAILED);
        else
            m_status.setStatus(DfQueryStatus.COMPLETED);
        List listeners = listeners();
        for (int i = 0; i < listeners.size(); i++)
            ((IDfQueryListener) listeners.get(i)).onQueryCompleted(this);
    }

    /** Searches one source; false when it failed. */
    private boolean searchSource(IDfSearchSource source)
    {
        String name = source.getName();
        DfSourceStatus status = m_status.addSource(name);
        status.setStatus(DfQueryStatus.RUNNING, 0);
        if (source.getType() != DfSearchSource.REPOSITORY)
        {
            fail(status, name, DfSourceStatus.INFO_NOT_SUPPORTED, "Only repositories can be searched.", null);
            return false;
        }
        IDfSession session;
        try
        {
            session = m_service.getSession(name);
        }
        catch (DfException e)
        {
            fail(status, name, DfSourceStatus.INFO_UNREACHABLE, e.getMessage(), e);
            return false;
        }
        List found = new ArrayList();
        try
        {
            String dql = toDql(session, name);
            event(status, new DfQueryEvent(DfQueryEvent.QUERY_INFO, DfQueryEvent.NATIVE_QUERY, name, dql, null));
            IDfQuery query = new DfQuery();
            query.setDQL(dql);
            IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
            try
            {
                List terms = fullTextTerms();
                while (!m_stopped && coll.next())
                {
                    DfResultEntry entry = DfResultEntry.fromRow(name, coll);
                    entry.findMatchingTerms(terms);
                    found.add(entry);
                }
            }
            finally
            {
                coll.close();
            }
        }
        catch (DfException e)
        {
            fail(status, name, DfSourceStatus.INFO_QUERY_FAILED, e.getMessage(), e);
            return false;
        }
        finally
        {
            m_service.release(session);
        }
        int start;
        synchronized (this)
        {
            start = m_results.size();
            m_results.addAll(found);
        }
        status.setCounts(found.size(), found.size(), found.size());
        status.setStatus(m_stopped ? DfQueryStatus.STOPPED : DfQueryStatus.COMPLETED, 0);
        event(status, new DfQueryEvent(DfQueryEvent.FILTERED_COUNT, 0, name, "0", null));
        if (!found.isEmpty())
        {
            List listeners = listeners();
            for (int i = 0; i < listeners.size(); i++)
                ((IDfQueryListener) listeners.get(i)).onResultChange(this, start, found.size());
        }
        return true;
    }

    private String toDql(IDfSession session, String source) throws DfException
    {
        if (m_definition instanceof DfPassThroughQuery)
            return ((DfPassThroughQuery) m_definition).getQuery();
        DfQueryBuilder builder = (DfQueryBuilder) m_definition;
        return new DfDqlTranslator(session, builder).toDql(source, null);
    }

    /** The terms of the full text expressions of the query. */
    private List fullTextTerms()
    {
        List terms = new ArrayList();
        if (m_definition instanceof DfQueryBuilder)
            collectTerms(((DfQueryBuilder) m_definition).getRoot(), terms);
        return terms;
    }

    private static void collectTerms(DfExpression e, List terms)
    {
        if (e instanceof DfFullTextExpression)
            terms.addAll(DfDqlTranslator.splitTerms(((DfFullTextExpression) e).getValue()));
        else if (e instanceof DfExpressionSet)
        {
            List list = ((DfExpressionSet) e).getExpressionList();
            for (int i = 0; i < list.size(); i++)
                collectTerms((DfExpression) list.get(i), terms);
        }
    }

    private void fail(DfSourceStatus status, String source, int info, String message, Throwable e)
    {
        status.setStatus(DfQueryStatus.FAILED, info);
        event(status, new DfQueryEvent(DfQueryEvent.SOURCE_STATUS, 0, source, message, e));
    }

    private void event(DfSourceStatus status, DfQueryEvent event)
    {
        status.addEvent(event);
        List listeners = listeners();
        for (int i = 0; i < listeners.size(); i++)
            ((IDfQueryListener) listeners.get(i)).onStatusChange(this, event);
    }

    public void stop()
    {
        m_stopped = true;
        if (m_status.getStatus() == DfQueryStatus.RUNNING)
            m_status.setStatus(DfQueryStatus.STOPPED);
    }

    public synchronized IDfResultsSet getResults()
    {
        return new DfResultsSet(m_results);
    }

    public synchronized IDfResultsSet getResults(int start, int end)
    {
        int from = Math.max(0, Math.min(start, m_results.size()));
        int to = Math.max(from, Math.min(end, m_results.size()));
        return new DfResultsSet(m_results.subList(from, to));
    }

    public synchronized int getResultsSize()
    {
        return m_results.size();
    }

    public IDfQueryStatus getQueryStatus()
    {
        return m_status;
    }
}
