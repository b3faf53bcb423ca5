// Stand-in for the repository client library: one ACL entry (accessor, permit type, value).
package com.seldevia.fc.client;

import java.io.Serializable;

public class DfPermit implements IDfPermit, Serializable
{
    private static final String[] BASIC = { "", "None", "Browse", "Read", "Relate", "Version", "Write", "Delete" };

    private String m_accessor;
    private int m_type = DF_ACCESS_PERMIT;
    private String m_value = "";

    public DfPermit()
    {
    }

    public DfPermit(String accessor, int type, String value)
    {
        m_accessor = accessor;
        m_type = type;
        m_value = value == null ? "" : value;
    }

    /** the name of a basic permit level (1..7) */
    public static String basicPermitName(int level)
    {
        return level >= 1 && level < BASIC.length ? BASIC[level] : "";
    }

    /** the level of a basic permit name or number (0 if unknown) */
    public static int basicPermitLevel(String value)
    {
        if (value == null)
            return 0;
        String v = value.trim();
        for (int i = 1; i < BASIC.length; i++)
        {
            if (BASIC[i].equalsIgnoreCase(v) || ("DF_PERMIT_" + BASIC[i]).equalsIgnoreCase(v))
                return i;
        }
        try
        {
            return Integer.parseInt(v);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public String getAccessorName()
    {
        return m_accessor;
    }

    public void setAccessorName(String name)
    {
        m_accessor = name;
    }

    public int getPermitType()
    {
        return m_type;
    }

    public void setPermitType(int type)
    {
        m_type = type;
    }

    public String getPermitValueString()
    {
        return m_value;
    }

    public int getPermitValueInt()
    {
        return basicPermitLevel(m_value);
    }

    public void setPermitValue(String value)
    {
        m_value = value == null ? "" : value;
    }

    public String toString()
    {
        return m_accessor + ":" + m_type + ":" + m_value;
    }
}
