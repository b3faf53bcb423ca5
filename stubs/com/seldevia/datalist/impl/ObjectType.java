// Stand-in for the data-list library: an object type of a list, named by its table (type) name.
package com.seldevia.datalist.impl;

import com.seldevia.datalist.common.IObjectType;

public class ObjectType implements IObjectType
{
    private final String m_tableName;
    private final boolean m_docbaseType;

    public ObjectType(String tableName, boolean docbaseType)
    {
        m_tableName = tableName;
        m_docbaseType = docbaseType;
    }

    public String getTableName()
    {
        return m_tableName;
    }

    public boolean isDocbaseType()
    {
        return m_docbaseType;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof ObjectType && obj.getClass() == getClass()
            && ((ObjectType) obj).m_tableName.equals(m_tableName) && ((ObjectType) obj).m_docbaseType == m_docbaseType;
    }

    public int hashCode()
    {
        return m_tableName.hashCode();
    }

    public String toString()
    {
        return m_tableName;
    }
}
