// Stand-in for the repository client library (search): a query definition with the attributes to display.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public class DfSmartListDefinition implements IDfSmartListDefinition
{
    private DfQueryDefinition m_definition;
    private final List m_displayAttributes = new ArrayList();

    public DfSmartListDefinition()
    {
    }

    public IDfQueryDefinition getQueryDefinition()
    {
        return m_definition;
    }

    public void setQueryDefinition(IDfQueryDefinition definition)
    {
        m_definition = (DfQueryDefinition) definition;
    }

    public IDfEnumeration getDisplayAttributes()
    {
        return new DfEnumeration(m_displayAttributes);
    }

    public List getDisplayAttributeList()
    {
        return m_displayAttributes;
    }

    public int getDisplayAttributeCount()
    {
        return m_displayAttributes.size();
    }

    public void addDisplayAttribute(String attrName)
    {
        if (attrName != null && !m_displayAttributes.contains(attrName))
            m_displayAttributes.add(attrName);
    }

    public void clearDisplayAttributes()
    {
        m_displayAttributes.clear();
    }

    public Object copy()
    {
        DfSmartListDefinition copy = new DfSmartListDefinition();
        copy.m_definition = m_definition != null ? m_definition.copyDefinition() : null;
        copy.m_displayAttributes.addAll(m_displayAttributes);
        return copy;
    }
}
