// Stand-in for the repository server: the definition of an attribute (name, data type, repeating, length).
package com.seldevia.fc.repository;

import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfValue;

public class AttrDef implements IDfAttr, java.io.Serializable
{
    private final String m_name;
    private final int m_type;
    private final boolean m_repeating;
    private final int m_length;
    private String m_label;

    public AttrDef(String name, int dataType, boolean repeating, int length)
    {
        m_name = name.toLowerCase();
        m_type = dataType;
        m_repeating = repeating;
        m_length = length;
    }

    /** the data type for a name: boolean, integer/int, string/char, id, time/date, double/float */
    public static int typeOf(String name)
    {
        String n = name == null ? "string" : name.trim().toLowerCase();
        if (n.startsWith("bool")) return IDfValue.DF_BOOLEAN;
        if (n.startsWith("int") || n.equals("smallint") || n.equals("tinyint")) return IDfValue.DF_INTEGER;
        if (n.equals("id")) return IDfValue.DF_ID;
        if (n.equals("time") || n.equals("date")) return IDfValue.DF_TIME;
        if (n.equals("double") || n.equals("float")) return IDfValue.DF_DOUBLE;
        return IDfValue.DF_STRING;
    }

    public static String typeName(int type)
    {
        switch (type)
        {
            case IDfValue.DF_BOOLEAN: return "boolean";
            case IDfValue.DF_INTEGER: return "integer";
            case IDfValue.DF_ID: return "id";
            case IDfValue.DF_TIME: return "time";
            case IDfValue.DF_DOUBLE: return "double";
            case IDfValue.DF_STRING: return "string";
            default: return "undefined";
        }
    }

    public String getName()
    {
        return m_name;
    }

    public int getDataType()
    {
        return m_type;
    }

    public boolean isRepeating()
    {
        return m_repeating;
    }

    public int getLength()
    {
        return m_length;
    }

    public String getLabel()
    {
        return m_label == null ? m_name : m_label;
    }

    public void setLabel(String label)
    {
        m_label = label;
    }

    public String toString()
    {
        return m_name + " " + typeName(m_type) + (m_repeating ? " repeating" : "");
    }
}
