// Stand-in for the repository client library (operations): an enumeration over a snapshot of a list.
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfEnumeration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

public class DfEnumeration implements IDfEnumeration
{
    private final List m_items;
    private int m_index;

    public DfEnumeration(Collection items)
    {
        m_items = new ArrayList(items);
    }

    public boolean hasMoreElements()
    {
        return m_index < m_items.size();
    }

    public Object nextElement()
    {
        if (m_index >= m_items.size())
            throw new NoSuchElementException();
        return m_items.get(m_index++);
    }
}
