// Stand-in for the repository client library (search): words to find in the objects.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.DfExpressionVisitor;
import com.seldevia.fc.client.search.IDfFullTextExpression;
import com.seldevia.fc.common.DfException;

public class DfFullTextExpression extends DfExpression implements IDfFullTextExpression
{
    private final String m_value;

    public DfFullTextExpression(String value)
    {
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }

    public int getExpressionType()
    {
        return EXPR_FULLTEXT;
    }

    public void acceptVisitor(DfExpressionVisitor visitor) throws DfException
    {
        visitor.visit(this);
    }

    public DfExpression copyExpression()
    {
        return new DfFullTextExpression(m_value);
    }
}
