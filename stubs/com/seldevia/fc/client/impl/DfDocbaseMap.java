// Stand-in for the repository client library: the repositories a connection broker lists.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.repository.RepositorySettings;
import com.seldevia.fc.repository.RepositoryStore;

public class DfDocbaseMap implements IDfDocbaseMap
{
    private final String[] m_names;

    public DfDocbaseMap(String[] names)
    {
        m_names = names;
    }

    private String name(int index) throws DfException
    {
        if (index < 0 || index >= m_names.length)
            throw new DfException("DM_API_E_BADINDEX", "No repository at index " + index);
        return m_names[index];
    }

    public int getDocbaseCount()
    {
        return m_names.length;
    }

    public String getDocbaseName(int index) throws DfException
    {
        return name(index);
    }

    public String getDocbaseId(int index) throws DfException
    {
        return Integer.toString(RepositoryStore.get(name(index)).getDocbaseId());
    }

    public String getDocbaseDescription(int index) throws DfException
    {
        return RepositorySettings.get().getRepositoryProperty(name(index), "description", name(index));
    }

    public String getServerVersion(int index) throws DfException
    {
        return RepositorySettings.get().getProperty("server.version", "1.0 Stand-in");
    }
}
