// Stand-in for the repository client library: named properties kept in insertion order.
package com.seldevia.fc.common;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DfProperties implements IDfProperties, Serializable
{
    private final LinkedHashMap m_values = new LinkedHashMap();

    public DfProperties()
    {
    }

    public int getCount()
    {
        return m_values.size();
    }

    public IDfList getProperties()
    {
        DfList names = new DfList(IDfValue.DF_STRING);
        for (Iterator it = m_values.keySet().iterator(); it.hasNext();)
            names.appendString((String)it.next());
        return names;
    }

    public boolean containsProperty(String name)
    {
        return m_values.containsKey(name);
    }

    public Object get(String name)
    {
        return m_values.get(name);
    }

    public String getString(String name)
    {
        Object v = m_values.get(name);
        return v == null ? null : DfValue.asText(v);
    }

    public int getInt(String name)
    {
        return ((Integer)DfValue.convert(m_values.get(name), IDfValue.DF_INTEGER)).intValue();
    }

    public boolean getBoolean(String name)
    {
        return ((Boolean)DfValue.convert(m_values.get(name), IDfValue.DF_BOOLEAN)).booleanValue();
    }

    public double getDouble(String name)
    {
        return ((Double)DfValue.convert(m_values.get(name), IDfValue.DF_DOUBLE)).doubleValue();
    }

    public IDfId getId(String name)
    {
        return (IDfId)DfValue.convert(m_values.get(name), IDfValue.DF_ID);
    }

    public IDfTime getTime(String name)
    {
        return (IDfTime)DfValue.convert(m_values.get(name), IDfValue.DF_TIME);
    }

    public IDfList getList(String name)
    {
        Object v = m_values.get(name);
        return v instanceof IDfList ? (IDfList)v : null;
    }

    public void put(String name, Object value)
    {
        m_values.put(name, value);
    }

    public void putString(String name, String value)
    {
        m_values.put(name, value);
    }

    public void putInt(String name, int value)
    {
        m_values.put(name, Integer.valueOf(value));
    }

    public void putBoolean(String name, boolean value)
    {
        m_values.put(name, Boolean.valueOf(value));
    }

    public void putDouble(String name, double value)
    {
        m_values.put(name, Double.valueOf(value));
    }

    public void putId(String name, IDfId value)
    {
        m_values.put(name, value);
    }

    public void putTime(String name, IDfTime value)
    {
        m_values.put(name, value);
    }

    public void putList(String name, IDfList value)
    {
        m_values.put(name, value);
    }

    public void remove(String name)
    {
        m_values.remove(name);
    }

    public String toString()
    {
        return m_values.toString();
    }
}
