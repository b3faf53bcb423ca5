// Stand-in for the data-list library: the sort keys of a list.
package com.seldevia.datalist.impl;

import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.ISortSpec;

import java.util.ArrayList;
import java.util.List;

public class SortSpec implements ISortSpec
{
    private final List<IAttrDescriptor> m_attrs = new ArrayList<IAttrDescriptor>();
    private final List<Boolean> m_ascending = new ArrayList<Boolean>();
    private final List<Boolean> m_caseSensitive = new ArrayList<Boolean>();

    public void addSortAttribute(IAttrDescriptor attr, boolean ascending, boolean caseSensitive)
    {
        m_attrs.add(attr);
        m_ascending.add(Boolean.valueOf(ascending));
        m_caseSensitive.add(Boolean.valueOf(caseSensitive));
    }

    public List<IAttrDescriptor> getSortAttributes()
    {
        return new ArrayList<IAttrDescriptor>(m_attrs);
    }

    public boolean isAscending(int index)
    {
        return m_ascending.get(index).booleanValue();
    }

    public boolean isCaseSensitive(int index)
    {
        return m_caseSensitive.get(index).booleanValue();
    }
}
