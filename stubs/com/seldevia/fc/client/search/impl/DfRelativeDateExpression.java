// Stand-in for the repository client library (search): a date attribute compared with a date relative to now.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.DfExpressionVisitor;
import com.seldevia.fc.client.search.IDfRelativeDateExpression;
import com.seldevia.fc.common.DfException;

public class DfRelativeDateExpression extends DfAttrExpression implements IDfRelativeDateExpression
{
    private final int m_relativeTime;
    private final int m_timeUnit;

    public DfRelativeDateExpression(String attrName, int operation, boolean repeated, int relativeTime, int timeUnit)
    {
        super(attrName, IDfType.DF_TIME, operation, false, repeated);
        m_relativeTime = relativeTime;
        m_timeUnit = timeUnit;
    }

    public int getRelativeTime()
    {
        return m_relativeTime;
    }

    public int getTimeUnit()
    {
        return m_timeUnit;
    }

    public int getExpressionType()
    {
        return EXPR_RELATIVE_DATE;
    }

    public void acceptVisitor(DfExpressionVisitor visitor) throws DfException
    {
        visitor.visit(this);
    }

    public DfExpression copyExpression()
    {
        DfRelativeDateExpression copy = new DfRelativeDateExpression(getAttrName(), getSearchOperationCode(), isRepeated(),
            m_relativeTime, m_timeUnit);
        copySettingsTo(copy);
        return copy;
    }
}
