// Stand-in for the repository client library (search): a source to search: a repository (type 1), or an external source (type 100) this stand-in cannot reach.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfSearchSource;

import java.net.URL;

public class DfSearchSource implements IDfSearchSource
{
    public static final int REPOSITORY = 1;
    public static final int EXTERNAL = 100;

    private final String m_name;
    private final int m_type;

    public DfSearchSource(String name, int type)
    {
        m_name = name;
        m_type = type;
    }

    public String getName()
    {
        return m_name;
    }

    public int getType()
    {
        return m_type;
    }

    public URL getHomeURL()
    {
        return null;
    }

    /** Repositories are searched with the user's repository login; no other capability is offered. */
    public boolean hasCapability(String capability)
    {
        return false;
    }

    public boolean equals(Object o)
    {
        return (o instanceof DfSearchSource) && m_name != null && m_name.equals(((DfSearchSource) o).m_name);
    }

    public int hashCode()
    {
        return m_name == null ? 0 : m_name.hashCode();
    }

    public String toString()
    {
        return m_name;
    }
}
