// Stand-in for the repository client library (search): the description of an attribute of a result.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.common.IDfAttr;

public class DfResultAttr implements IDfAttr, java.io.Serializable
{
    private final String m_name;
    private final int m_dataType;
    private final boolean m_repeating;
    private final int m_length;

    public DfResultAttr(String name, int dataType, boolean repeating, int length)
    {
        m_name = name;
        m_dataType = dataType;
        m_repeating = repeating;
        m_length = length;
    }

    public String getName()
    {
        return m_name;
    }

    public int getDataType()
    {
        return m_dataType;
    }

    public boolean isRepeating()
    {
        return m_repeating;
    }

    public int getLength()
    {
        return m_length;
    }
}
