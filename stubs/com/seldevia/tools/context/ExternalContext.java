// Stand-in for the forms-engine tool library: named values the application hands to a form (user roles, ids...).
package com.seldevia.tools.context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExternalContext
{
    private final Map<String, Object> m_values = new LinkedHashMap<String, Object>();

    public Object get(String name)
    {
        return m_values.get(name);
    }

    public void set(String name, String value)
    {
        m_values.put(name, value);
    }

    public void set(String name, String[] values)
    {
        m_values.put(name, values);
    }

    public void set(String name, Object value)
    {
        m_values.put(name, value);
    }

    public void remove(String name)
    {
        m_values.remove(name);
    }

    public Iterator<String> getContextNames()
    {
        return new ArrayList<String>(m_values.keySet()).iterator();
    }
}
