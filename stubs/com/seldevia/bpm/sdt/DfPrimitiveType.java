// Stand-in for the process-engine library: one primitive data type; converts values from and to their stored text.
package com.seldevia.bpm.sdt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DfPrimitiveType implements IDfPrimitiveType
{
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private final int m_id;
    private final String m_name;

    DfPrimitiveType(int id, String name)
    {
        m_id = id;
        m_name = name;
    }

    public int getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public static IDfPrimitiveType forId(int id)
    {
        switch (id)
        {
            case 0:
                return BOOLEAN;
            case 1:
                return INT;
            case 4:
                return DATE;
            case 5:
                return FLOAT;
            default:
                return STRING;
        }
    }

    /** The value of stored text for this type (null for empty text). */
    public Object fromText(String text)
    {
        if (text == null || text.length() == 0)
            return null;
        switch (m_id)
        {
            case 0:
                return Boolean.valueOf(text);
            case 1:
                return Integer.valueOf(text.trim());
            case 4:
                try
                {
                    return new SimpleDateFormat(DATE_PATTERN).parse(text);
                }
                catch (ParseException e)
                {
                    throw new IllegalArgumentException("Not a date: " + text);
                }
            case 5:
                return Double.valueOf(text.trim());
            default:
                return text;
        }
    }

    /** The stored text of a value of this type. */
    public String toText(Object value)
    {
        if (value == null)
            return "";
        if (m_id == 4 && value instanceof Date)
            return new SimpleDateFormat(DATE_PATTERN).format((Date) value);
        if (m_id == 4 && value instanceof String)
            return toText(fromText((String) value));
        return value.toString();
    }

    public boolean equals(Object obj)
    {
        return obj instanceof IDfPrimitiveType && ((IDfPrimitiveType) obj).getId() == m_id;
    }

    public int hashCode()
    {
        return m_id;
    }

    public String toString()
    {
        return m_name;
    }
}
