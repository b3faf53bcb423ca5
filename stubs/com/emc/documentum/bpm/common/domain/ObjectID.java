// Stand-in for the process-reporting client library: the id of a reporting-server entity, kept as its string form.
package com.emc.documentum.bpm.common.domain;

import java.io.Serializable;

public class ObjectID implements Serializable
{
    private final String m_value;

    public ObjectID(String value)
    {
        m_value = value;
    }

    public String getStringVal()
    {
        return m_value;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof ObjectID))
            return false;
        String other = ((ObjectID) obj).m_value;
        return m_value == null ? other == null : m_value.equals(other);
    }

    public int hashCode()
    {
        return m_value == null ? 0 : m_value.hashCode();
    }

    public String toString()
    {
        return m_value;
    }
}
