// Stand-in for the repository client library: a network location read from a dm_network_location_map object of the
// global registry repository.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfNetworkLocationEntry;

public class DfNetworkLocationEntry implements IDfNetworkLocationEntry
{
    private final String m_id;
    private final String m_name;

    public DfNetworkLocationEntry(String id, String name)
    {
        m_id = id;
        m_name = name;
    }

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public String toString()
    {
        return m_id + " (" + m_name + ")";
    }
}
