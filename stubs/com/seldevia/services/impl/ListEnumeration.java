// Stand-in for the service libraries: an enumeration over a list, as the services hand out.
package com.seldevia.services.impl;

import com.seldevia.fc.client.IDfEnumeration;

import java.util.List;
import java.util.NoSuchElementException;

public class ListEnumeration implements IDfEnumeration
{
    private final List<Object> m_items;
    private int m_next;

    public ListEnumeration(List<Object> items)
    {
        m_items = items;
    }

    public boolean hasMoreElements()
    {
        return m_next < m_items.size();
    }

    public Object nextElement()
    {
        if (m_next >= m_items.size())
            throw new NoSuchElementException();
        return m_items.get(m_next++);
    }
}
