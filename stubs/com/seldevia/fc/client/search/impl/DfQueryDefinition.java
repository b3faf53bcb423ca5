// Stand-in for the repository client library (search): the base of the query definitions: the selected sources.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public abstract class DfQueryDefinition implements IDfQueryDefinition
{
    private final DfSearchService m_service;
    private final List m_sources = new ArrayList();
    private DfSearchMetadataManager m_metadataMgr;

    protected DfQueryDefinition(DfSearchService service)
    {
        m_service = service;
    }

    public DfSearchService getService()
    {
        return m_service;
    }

    public IDfSearchMetadataManager getMetadataMgr()
    {
        if (m_metadataMgr == null)
            m_metadataMgr = new DfSearchMetadataManager(m_service, this);
        return m_metadataMgr;
    }

    public void addSelectedSource(String sourceName) throws DfException
    {
        if (sourceName == null || getSourceNames().contains(sourceName))
            return;
        m_sources.add(m_service.getSearchSourceMap().getOrMakeSource(sourceName));
    }

    /** Adds a source known to be of the given type (no look-up). */
    public void addSelectedSource(String sourceName, int type)
    {
        if (sourceName != null && !getSourceNames().contains(sourceName))
            m_sources.add(new DfSearchSource(sourceName, type));
    }

    public void removeSelectedSource(String sourceName)
    {
        for (int i = m_sources.size() - 1; i >= 0; i--)
        {
            if (((IDfSearchSource) m_sources.get(i)).getName().equals(sourceName))
                m_sources.remove(i);
        }
    }

    public void clearSelectedSources()
    {
        m_sources.clear();
    }

    public IDfEnumeration getSelectedSources()
    {
        return new DfEnumeration(m_sources);
    }

    public List getSelectedSourceList()
    {
        return m_sources;
    }

    public List getSourceNames()
    {
        List names = new ArrayList();
        for (int i = 0; i < m_sources.size(); i++)
            names.add(((IDfSearchSource) m_sources.get(i)).getName());
        return names;
    }

    public int getSelectedSourceCount()
    {
        return m_sources.size();
    }

    protected void copySourcesTo(DfQueryDefinition copy)
    {
        copy.m_sources.addAll(m_sources);
    }

    /** A deep copy. */
    public abstract DfQueryDefinition copyDefinition();
}
