// Stand-in for the process-reporting client library: data type of a report filter item.
package com.emc.documentum.bpm.common.domain.filter;

public enum FilterItemDataType
{
    STRING("string"), NUMBER("number"), DATE("date"), BOOLEAN("boolean");

    private final String m_name;

    FilterItemDataType(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }
}
