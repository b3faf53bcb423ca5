// Stand-in for the data-list library: an attribute of an object type; equal when type and name are equal.
package com.seldevia.datalist.impl;

import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.IObjectType;

public class AttrDescriptor implements IAttrDescriptor
{
    private final IObjectType m_type;
    private final String m_attr;

    public AttrDescriptor(IObjectType type, String attr)
    {
        m_type = type;
        m_attr = attr;
    }

    public IObjectType getType()
    {
        return m_type;
    }

    public String getAttr()
    {
        return m_attr;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof AttrDescriptor))
            return false;
        AttrDescriptor other = (AttrDescriptor) obj;
        return (m_type == null ? other.m_type == null : m_type.equals(other.m_type))
            && (m_attr == null ? other.m_attr == null : m_attr.equals(other.m_attr));
    }

    public int hashCode()
    {
        return (m_type == null ? 0 : m_type.hashCode()) * 31 + (m_attr == null ? 0 : m_attr.hashCode());
    }

    public String toString()
    {
        return m_type + "." + m_attr;
    }
}
