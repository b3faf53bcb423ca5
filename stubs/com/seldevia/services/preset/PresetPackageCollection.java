// Stand-in for the preset service library: the preset packages listed by the preset service.
package com.seldevia.services.preset;

import com.seldevia.fc.common.DfException;

import java.util.List;

/**
 * Cursor over an in-memory list: next advances, getItem reads, close moves past the end.
 */
public class PresetPackageCollection
{
    public static final String[] DEFAULT_PACKAGE_ATTRIBUTES = {"r_object_id", "object_name", "title", "r_modifier", "r_modify_date"};

    private final List<PresetPackageCollectionItem> m_items;
    private int m_index = -1;

    PresetPackageCollection(List<PresetPackageCollectionItem> items)
    {
        m_items = items;
    }

    public boolean next() throws DfException
    {
        if (m_index + 1 >= m_items.size())
            return false;
        m_index++;
        return true;
    }

    public PresetPackageCollectionItem getItem()
    {
        return (m_index >= 0 && m_index < m_items.size()) ? m_items.get(m_index) : null;
    }

    public void close() throws DfException
    {
        m_index = m_items.size();
    }
}
