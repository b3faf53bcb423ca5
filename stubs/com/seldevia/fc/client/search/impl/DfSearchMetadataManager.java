// Stand-in for the repository client library (search): the types of the metadata repository and the sources selected for a query.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSearchSourceMap;
import com.seldevia.fc.client.search.IDfSearchTypeAssistant;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DfSearchMetadataManager implements IDfSearchMetadataManager
{
    private final DfSearchService m_service;
    private final DfQueryDefinition m_definition;

    public DfSearchMetadataManager(DfSearchService service, DfQueryDefinition definition)
    {
        m_service = service;
        m_definition = definition;
    }

    /** The first selected repository, else the repository of the search service. */
    public String getMetadataDocbase()
    {
        List sources = m_definition.getSelectedSourceList();
        for (int i = 0; i < sources.size(); i++)
        {
            IDfSearchSource source = (IDfSearchSource) sources.get(i);
            if (source.getType() == DfSearchSource.REPOSITORY)
                return source.getName();
        }
        return m_service.getDocbase();
    }

    /** The assistant of the type, or null when the metadata repository has no such type. */
    public IDfSearchTypeAssistant getTypeAssistant(String typeName) throws DfException
    {
        if (typeName == null || typeName.length() == 0)
            return null;
        IDfSession session = m_service.getSession(getMetadataDocbase());
        try
        {
            IDfType type = session.getType(typeName);
            return type == null ? null : new DfSearchTypeAssistant(m_service, getMetadataDocbase(), typeName);
        }
        finally
        {
            m_service.release(session);
        }
    }

    public IDfEnumeration getAvailableTypes() throws DfException
    {
        return getAvailableTypes(null);
    }

    public IDfEnumeration getAvailableTypes(String typeName) throws DfException
    {
        String docbase = getMetadataDocbase();
        IDfSession session = m_service.getSession(docbase);
        List names = new ArrayList();
        try
        {
            IDfQuery query = new DfQuery();
            query.setDQL("select name from dm_type order by name");
            IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
            try
            {
                while (coll.next())
                {
                    String name = coll.getString("name");
                    if (typeName == null || typeName.equals(name))
                        names.add(name);
                    else
                    {
                        IDfType type = session.getType(name);
                        if (type != null && type.isSubTypeOf(typeName))
                            names.add(name);
                    }
                }
            }
            finally
            {
                coll.close();
            }
        }
        finally
        {
            m_service.release(session);
        }
        Collections.sort(names);
        List assistants = new ArrayList();
        for (int i = 0; i < names.size(); i++)
            assistants.add(new DfSearchTypeAssistant(m_service, docbase, (String) names.get(i)));
        return new DfEnumeration(assistants);
    }

    public IDfSearchSourceMap getSourceMap()
    {
        return m_service.getSourceMap();
    }

    public void addSelectedSource(String sourceName) throws DfException
    {
        m_definition.addSelectedSource(sourceName);
    }

    public void removeSelectedSource(String sourceName)
    {
        m_definition.removeSelectedSource(sourceName);
    }

    public IDfEnumeration getSelectedSources()
    {
        return m_definition.getSelectedSources();
    }

    public int getSelectedSourceCount()
    {
        return m_definition.getSelectedSourceCount();
    }

    /** The MIME type of the repository format (the dm_format object), or null. */
    public String convertDocbaseToMimeFormat(String format) throws DfException
    {
        IDfSession session = m_service.getSession(getMetadataDocbase());
        try
        {
            IDfFormat dfFormat = session.getFormat(format);
            return dfFormat != null ? dfFormat.getMIMEType() : null;
        }
        finally
        {
            m_service.release(session);
        }
    }
}
