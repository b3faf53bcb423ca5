// Stand-in for the repository client library: an object id (16 hex digits: type tag, repository id, serial).
package com.seldevia.fc.common;

import java.io.Serializable;

public class DfId implements IDfId, Serializable
{
    public static final DfId DF_NULLID = new DfId(DF_NULLID_STR);

    private final String m_id;

    public DfId(String id)
    {
        m_id = id == null ? DF_NULLID_STR : id.trim().toLowerCase();
    }

    public static boolean isObjectId(String id)
    {
        if (id == null || id.length() != 16)
            return false;
        for (int i = 0; i < 16; i++)
        {
            if (Character.digit(id.charAt(i), 16) < 0)
                return false;
        }
        return !DF_NULLID_STR.equals(id);
    }

    public String getId()
    {
        return m_id;
    }

    public boolean isNull()
    {
        return m_id.length() == 0 || DF_NULLID_STR.equals(m_id);
    }

    public boolean isObjectId()
    {
        return isObjectId(m_id);
    }

    public String getDocbaseId()
    {
        return m_id.length() >= 8 ? m_id.substring(2, 8) : "";
    }

    public int getTypePart()
    {
        try
        {
            return m_id.length() >= 2 ? Integer.parseInt(m_id.substring(0, 2), 16) : 0;
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public int compareTo(IDfId other)
    {
        return m_id.compareTo(other == null ? DF_NULLID_STR : other.getId());
    }

    public String toString()
    {
        return m_id;
    }

    public boolean equals(Object o)
    {
        return (o instanceof IDfId) && m_id.equals(((IDfId)o).getId());
    }

    public int hashCode()
    {
        return m_id.hashCode();
    }
}
