// Stand-in for the data-list library: the attributes a list shows, in order, without duplicates.
package com.seldevia.datalist.impl;

import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.IViewSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ViewSpec implements IViewSpec
{
    private final List<IAttrDescriptor> m_attrs = new ArrayList<IAttrDescriptor>();

    public void addAttribute(IAttrDescriptor attr)
    {
        if (!m_attrs.contains(attr))
            m_attrs.add(attr);
    }

    public Collection<? extends IAttrDescriptor> getAvailableAttributes()
    {
        return new ArrayList<IAttrDescriptor>(m_attrs);
    }
}
