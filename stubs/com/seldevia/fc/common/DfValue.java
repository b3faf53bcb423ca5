// Stand-in for the repository client library: a typed attribute value, converted on read.
package com.seldevia.fc.common;

import java.io.Serializable;

public class DfValue implements IDfValue, Serializable
{
    private final int m_type;
    private final Object m_value;

    /** a value of the given type read from its text form */
    public DfValue(String text, int dataType)
    {
        m_type = dataType;
        m_value = convert(text, dataType);
    }

    public DfValue(Object value)
    {
        if (value instanceof IDfValue)
        {
            IDfValue v = (IDfValue)value;
            m_type = v.getDataType();
            m_value = convert(v, m_type);
        }
        else
        {
            m_type = typeOf(value);
            m_value = value == null ? "" : value;
        }
    }

    public DfValue(Object value, int dataType)
    {
        m_type = dataType;
        m_value = convert(value, dataType);
    }

    public static int typeOf(Object value)
    {
        if (value instanceof Boolean) return DF_BOOLEAN;
        if (value instanceof Integer || value instanceof Long || value instanceof Short) return DF_INTEGER;
        if (value instanceof Double || value instanceof Float) return DF_DOUBLE;
        if (value instanceof IDfId) return DF_ID;
        if (value instanceof IDfTime || value instanceof java.util.Date) return DF_TIME;
        return DF_STRING;
    }

    /** the default ("empty") value of a data type */
    public static Object defaultOf(int dataType)
    {
        switch (dataType)
        {
            case DF_BOOLEAN: return Boolean.FALSE;
            case DF_INTEGER: return Integer.valueOf(0);
            case DF_DOUBLE: return Double.valueOf(0);
            case DF_ID: return DfId.DF_NULLID;
            case DF_TIME: return DfTime.DF_NULLDATE;
            default: return "";
        }
    }

    /** converts a value (String, Number, Boolean, IDfId, IDfTime, Date or IDfValue) to the Java form of a type */
    public static Object convert(Object v, int dataType)
    {
        if (v instanceof IDfValue)
        {
            IDfValue iv = (IDfValue)v;
            switch (iv.getDataType())
            {
                case DF_BOOLEAN: v = Boolean.valueOf(iv.asBoolean()); break;
                case DF_INTEGER: v = Integer.valueOf(iv.asInteger()); break;
                case DF_DOUBLE: v = Double.valueOf(iv.asDouble()); break;
                case DF_ID: v = iv.asId(); break;
                case DF_TIME: v = iv.asTime(); break;
                default: v = iv.asString();
            }
        }
        if (v == null)
            return defaultOf(dataType);
        switch (dataType)
        {
            case DF_BOOLEAN:
                if (v instanceof Boolean) return v;
                if (v instanceof Number) return Boolean.valueOf(((Number)v).intValue() != 0);
                return Boolean.valueOf(DfUtil.toBoolean(v.toString()));
            case DF_INTEGER:
                if (v instanceof Integer) return v;
                if (v instanceof Number) return Integer.valueOf(((Number)v).intValue());
                if (v instanceof Boolean) return Integer.valueOf(((Boolean)v).booleanValue() ? 1 : 0);
                return Integer.valueOf(DfUtil.toInt(v.toString()));
            case DF_DOUBLE:
                if (v instanceof Double) return v;
                if (v instanceof Number) return Double.valueOf(((Number)v).doubleValue());
                return Double.valueOf(DfUtil.toDouble(v.toString()));
            case DF_ID:
                if (v instanceof IDfId) return new DfId(((IDfId)v).getId());
                String idText = v.toString().trim();
                return idText.length() == 0 ? DfId.DF_NULLID : new DfId(idText);
            case DF_TIME:
                if (v instanceof IDfTime) return v;
                if (v instanceof java.util.Date) return new DfTime((java.util.Date)v);
                return new DfTime(v.toString());
            case DF_STRING:
            case DF_UNDEFINED:
            default:
                return asText(v);
        }
    }

    /** the text form of a value */
    public static String asText(Object v)
    {
        if (v == null) return "";
        if (v instanceof IDfValue) return ((IDfValue)v).asString();
        if (v instanceof IDfTime) return ((IDfTime)v).isNullDate() ? "nulldate" : ((IDfTime)v).asString(IDfTime.DF_TIME_PATTERN);
        if (v instanceof java.util.Date) return new DfTime((java.util.Date)v).toString();
        if (v instanceof IDfId) return ((IDfId)v).getId();
        if (v instanceof Boolean) return ((Boolean)v).booleanValue() ? "T" : "F";
        if (v instanceof Double)
        {
            double d = ((Double)v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) return Long.toString((long)d);
        }
        return v.toString();
    }

    public int getDataType()
    {
        return m_type;
    }

    /** the value in its Java form */
    public Object getObject()
    {
        return m_value;
    }

    public String asString()
    {
        return asText(m_value);
    }

    public int asInteger()
    {
        return ((Integer)convert(m_value, DF_INTEGER)).intValue();
    }

    public double asDouble()
    {
        return ((Double)convert(m_value, DF_DOUBLE)).doubleValue();
    }

    public boolean asBoolean()
    {
        return ((Boolean)convert(m_value, DF_BOOLEAN)).booleanValue();
    }

    public IDfId asId()
    {
        return (IDfId)convert(m_value, DF_ID);
    }

    public IDfTime asTime()
    {
        return (IDfTime)convert(m_value, DF_TIME);
    }

    public String toString()
    {
        return asString();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof IDfValue))
            return false;
        return asString().equals(((IDfValue)o).asString());
    }

    public int hashCode()
    {
        return asString().hashCode();
    }
}
