// Stand-in for the repository client library (content packages): a typed value (boolean, int, string, time or double).
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.contentpackage.IDfDataValue;

import java.text.SimpleDateFormat;

public class DfDataValue implements IDfDataValue
{
    public static final int BOOLEAN = 0;
    public static final int INTEGER = 1;
    public static final int STRING = 2;
    public static final int TIME = 4;
    public static final int DOUBLE = 5;

    private final Object m_value;
    private final int m_dataType;

    public DfDataValue(Object value, int dataType)
    {
        m_value = value;
        m_dataType = dataType;
    }

    public Object getValue()
    {
        return m_value;
    }

    public int getDataType()
    {
        return m_dataType;
    }

    public String asString()
    {
        if (m_value == null)
            return null;
        if (m_value instanceof IDfTime)
        {
            IDfTime time = (IDfTime) m_value;
            return time.getDate() == null ? "" : new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(time.getDate());
        }
        return m_value.toString();
    }

    public String toString()
    {
        return asString();
    }
}
