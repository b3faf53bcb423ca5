// Stand-in for the data-list library: a row of a list; values are asked of the list's resolver once and kept.
package com.seldevia.datalist.impl;

import com.seldevia.datalist.common.IDataRow;
import com.seldevia.datalist.common.IObjectType;

import java.util.HashMap;
import java.util.Map;

public class DataRow implements IDataRow
{
    /** Gives the value of an attribute of an object type for a row. */
    public interface Resolver
    {
        Object resolve(DataRow row, IObjectType type, String attr);
    }

    private final Resolver m_resolver;
    private final Map<String, Object> m_values = new HashMap<String, Object>();
    private final Map<String, Object> m_context = new HashMap<String, Object>();

    public DataRow(Resolver resolver)
    {
        m_resolver = resolver;
    }

    public Object getValue(IObjectType type, String attr)
    {
        String key = (type == null ? "" : type.getTableName()) + "|" + attr;
        if (!m_values.containsKey(key))
            m_values.put(key, m_resolver.resolve(this, type, attr));
        return m_values.get(key);
    }

    /** Row data of the list itself (e.g. the repository objects the row is made of). */
    public Object getContext(String name)
    {
        return m_context.get(name);
    }

    public void setContext(String name, Object value)
    {
        m_context.put(name, value);
    }
}
