// Stand-in for the repository client library (search): results in order, with a cursor and a look-up by key.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfResultsSet;

import java.util.ArrayList;
import java.util.List;

public class DfResultsSet implements IDfResultsSet
{
    private final List m_entries;
    private int m_cursor = -1;

    public DfResultsSet(List entries)
    {
        m_entries = new ArrayList(entries);
    }

    public List getEntries()
    {
        return m_entries;
    }

    public int size()
    {
        return m_entries.size();
    }

    public IDfResultEntry getResultAt(int index)
    {
        return (IDfResultEntry) m_entries.get(index);
    }

    public IDfResultEntry getResultByKey(String key)
    {
        for (int i = 0; i < m_entries.size(); i++)
        {
            IDfResultEntry entry = (IDfResultEntry) m_entries.get(i);
            if (key != null && key.equals(entry.getKey()))
                return entry;
        }
        return null;
    }

    public void reset()
    {
        m_cursor = -1;
    }

    public boolean next()
    {
        if (m_cursor + 1 >= m_entries.size())
            return false;
        m_cursor++;
        return true;
    }

    public IDfResultEntry getResult()
    {
        return (m_cursor >= 0 && m_cursor < m_entries.size()) ? (IDfResultEntry) m_entries.get(m_cursor) : null;
    }
}
