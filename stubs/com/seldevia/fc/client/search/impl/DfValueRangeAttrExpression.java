// Stand-in for the repository client library (search): an attribute between two values.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.DfExpressionVisitor;
import com.seldevia.fc.client.search.IDfValueRangeAttrExpression;
import com.seldevia.fc.common.DfException;

public class DfValueRangeAttrExpression extends DfAttrExpression implements IDfValueRangeAttrExpression
{
    private final String m_from;
    private final String m_to;

    public DfValueRangeAttrExpression(String attrName, int dataType, int operation, boolean caseSensitive, boolean repeated,
                                      String from, String to)
    {
        super(attrName, dataType, operation, caseSensitive, repeated);
        m_from = from;
        m_to = to;
    }

    public String getFromValue()
    {
        return m_from;
    }

    public String getToValue()
    {
        return m_to;
    }

    public int getExpressionType()
    {
        return EXPR_VALUE_RANGE_ATTR;
    }

    public void acceptVisitor(DfExpressionVisitor visitor) throws DfException
    {
        visitor.visit(this);
    }

    public DfExpression copyExpression()
    {
        DfValueRangeAttrExpression copy = new DfValueRangeAttrExpression(getAttrName(), getValueDataType(),
            getSearchOperationCode(), isCaseSensitive(), isRepeated(), m_from, m_to);
        copySettingsTo(copy);
        return copy;
    }
}
