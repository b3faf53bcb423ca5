// Stand-in for the repository client library: a list of values or objects kept in an ArrayList.
package com.seldevia.fc.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DfList implements IDfList, Serializable
{
    private final ArrayList m_items;
    private int m_elementType = IDfValue.DF_UNDEFINED;

    public DfList()
    {
        m_items = new ArrayList();
    }

    /**
     * @param typeOrIncrement an element type (IDfValue.DF_BOOLEAN .. DF_UNDEFINED) or, if larger, a growth increment
     */
    public DfList(int typeOrIncrement)
    {
        m_items = new ArrayList();
        if (typeOrIncrement >= 0 && typeOrIncrement <= IDfValue.DF_UNDEFINED)
            m_elementType = typeOrIncrement;
    }

    /**
     * @param increment growth increment (or element type when 0..6)
     * @param size the initial capacity
     */
    public DfList(int increment, int size)
    {
        m_items = new ArrayList(Math.max(size, 0));
        if (increment >= 0 && increment <= IDfValue.DF_UNDEFINED)
            m_elementType = increment;
    }

    public DfList(Object[] values)
    {
        m_items = new ArrayList();
        if (values != null)
            for (int i = 0; i < values.length; i++)
                m_items.add(values[i]);
    }

    public DfList(Collection values)
    {
        m_items = values == null ? new ArrayList() : new ArrayList(values);
    }

    private void check(int index) throws DfException
    {
        if (index < 0 || index >= m_items.size())
            throw new DfException("DM_API_E_BADINDEX", "List index " + index + " out of range (count " + m_items.size() + ")");
    }

    public int getCount()
    {
        return m_items.size();
    }

    public Object get(int index) throws DfException
    {
        check(index);
        return m_items.get(index);
    }

    public String getString(int index) throws DfException
    {
        return DfValue.asText(get(index));
    }

    public IDfId getId(int index) throws DfException
    {
        return (IDfId)DfValue.convert(get(index), IDfValue.DF_ID);
    }

    public int getInt(int index) throws DfException
    {
        return ((Integer)DfValue.convert(get(index), IDfValue.DF_INTEGER)).intValue();
    }

    public boolean getBoolean(int index) throws DfException
    {
        return ((Boolean)DfValue.convert(get(index), IDfValue.DF_BOOLEAN)).booleanValue();
    }

    public double getDouble(int index) throws DfException
    {
        return ((Double)DfValue.convert(get(index), IDfValue.DF_DOUBLE)).doubleValue();
    }

    public IDfTime getTime(int index) throws DfException
    {
        return (IDfTime)DfValue.convert(get(index), IDfValue.DF_TIME);
    }

    public void append(Object value)
    {
        m_items.add(value);
    }

    public void appendString(String value)
    {
        m_items.add(value);
    }

    public void appendId(IDfId value)
    {
        m_items.add(value);
    }

    public void appendInt(int value)
    {
        m_items.add(Integer.valueOf(value));
    }

    public void appendBoolean(boolean value)
    {
        m_items.add(Boolean.valueOf(value));
    }

    public void appendDouble(double value)
    {
        m_items.add(Double.valueOf(value));
    }

    public void appendTime(IDfTime value)
    {
        m_items.add(value);
    }

    public void set(int index, Object value) throws DfException
    {
        if (index == m_items.size())
        {
            m_items.add(value);
            return;
        }
        check(index);
        m_items.set(index, value);
    }

    public void setString(int index, String value) throws DfException
    {
        set(index, value);
    }

    public void insert(int index, Object value) throws DfException
    {
        if (index < 0 || index > m_items.size())
            check(index);
        m_items.add(index, value);
    }

    public void remove(int index) throws DfException
    {
        check(index);
        m_items.remove(index);
    }

    public void removeAll()
    {
        m_items.clear();
    }

    public int findStringIndex(String value)
    {
        for (int i = 0; i < m_items.size(); i++)
        {
            if (DfValue.asText(m_items.get(i)).equals(value))
                return i;
        }
        return -1;
    }

    public int findIndex(Object value)
    {
        for (int i = 0; i < m_items.size(); i++)
        {
            Object o = m_items.get(i);
            if (o == null ? value == null : o.equals(value))
                return i;
        }
        return -1;
    }

    public int getElementType()
    {
        return m_elementType;
    }

    public void setElementType(int type)
    {
        m_elementType = type;
    }

    /** the items as a java.util.List (a copy) */
    public List toList()
    {
        return new ArrayList(m_items);
    }

    public String toString()
    {
        return m_items.toString();
    }

    public boolean equals(Object o)
    {
        return (o instanceof DfList) && m_items.equals(((DfList)o).m_items);
    }

    public int hashCode()
    {
        return m_items.hashCode();
    }
}
