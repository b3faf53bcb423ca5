// Stand-in for the repository client library (search): the sources are the repositories the connection broker names.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSearchSourceMap;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public class DfSearchSourceMap implements IDfSearchSourceMap
{
    public DfSearchSourceMap()
    {
    }

    /** The repositories named by the connection broker. */
    public List getRepositorySources() throws DfException
    {
        List sources = new ArrayList();
        IDfDocbaseMap map = DfClient.getLocalClient().getDocbaseMap();
        for (int i = 0; i < map.getDocbaseCount(); i++)
            sources.add(new DfSearchSource(map.getDocbaseName(i), DfSearchSource.REPOSITORY));
        return sources;
    }

    public IDfSearchSource getSource(String name) throws DfException
    {
        if (name == null)
            return null;
        List sources = getRepositorySources();
        for (int i = 0; i < sources.size(); i++)
        {
            IDfSearchSource source = (IDfSearchSource) sources.get(i);
            if (name.equals(source.getName()))
                return source;
        }
        return null;
    }

    public IDfEnumeration getAvailableSources() throws DfException
    {
        return new DfEnumeration(getRepositorySources());
    }

    /** There are no external sources: type 100 gives none. */
    public IDfEnumeration getAvailableSources(int type) throws DfException
    {
        if (type == DfSearchSource.EXTERNAL)
            return new DfEnumeration(new ArrayList());
        return getAvailableSources();
    }

    public boolean areExternalSourcesEnabled()
    {
        return false;
    }

    /** The source of the name: the repository of that name, else an external source. */
    public IDfSearchSource getOrMakeSource(String name) throws DfException
    {
        IDfSearchSource source = getSource(name);
        return source != null ? source : new DfSearchSource(name, DfSearchSource.EXTERNAL);
    }
}
