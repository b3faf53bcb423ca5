// Stand-in for the process-reporting client library: one node of a report filter tree.
package com.emc.documentum.bpm.common.domain.filter;

import com.emc.documentum.bpm.common.domain.RootDO;

import java.util.ArrayList;
import java.util.List;

public class FilterTreeItemDO extends RootDO
{
    private FilterItemDataType m_itemDataType;
    private SingleFilterExpressionDO m_singleFilterExpression;
    private List m_subtreeElements = new ArrayList();
    private Object m_value;

    public FilterItemDataType getItemDataType()
    {
        return m_itemDataType;
    }

    public void setItemDataType(FilterItemDataType itemDataType)
    {
        m_itemDataType = itemDataType;
    }

    public SingleFilterExpressionDO getSingleFilterExpression()
    {
        return m_singleFilterExpression;
    }

    public void setSingleFilterExpression(SingleFilterExpressionDO expression)
    {
        m_singleFilterExpression = expression;
    }

    public List getSubtreeElements()
    {
        return m_subtreeElements;
    }

    public void setSubtreeElements(List subtreeElements)
    {
        m_subtreeElements = subtreeElements;
    }

    public Object getValue()
    {
        return m_value;
    }

    public void setValue(Object value)
    {
        m_value = value;
    }
}
