// Stand-in for the repository client library: an enumeration over a list.
package com.seldevia.fc.client.impl;

import java.util.List;

import com.seldevia.fc.client.IDfEnumeration;

public class DfEnumeration implements IDfEnumeration
{
    private final List m_items;
    private int m_next;

    public DfEnumeration(List items)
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
            throw new java.util.NoSuchElementException();
        return m_items.get(m_next++);
    }
}
