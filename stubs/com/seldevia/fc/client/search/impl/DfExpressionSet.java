// Stand-in for the repository client library (search): conditions joined by AND (0) or OR (1).
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.DfExpressionVisitor;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfFullTextExpression;
import com.seldevia.fc.client.search.IDfRelativeDateExpression;
import com.seldevia.fc.client.search.IDfSimpleAttrExpression;
import com.seldevia.fc.client.search.IDfValueListAttrExpression;
import com.seldevia.fc.client.search.IDfValueRangeAttrExpression;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public class DfExpressionSet extends DfExpression implements IDfExpressionSet
{
    public static final int AND = 0;
    public static final int OR = 1;

    private final int m_logicalOperator;
    private final List m_expressions = new ArrayList();

    public DfExpressionSet(int logicalOperator)
    {
        m_logicalOperator = logicalOperator;
    }

    public int getLogicalOperator()
    {
        return m_logicalOperator;
    }

    public IDfEnumeration getExpressions()
    {
        return new DfEnumeration(m_expressions);
    }

    public List getExpressionList()
    {
        return m_expressions;
    }

    public int getExpressionCount()
    {
        return m_expressions.size();
    }

    public void add(DfExpression expression)
    {
        m_expressions.add(expression);
    }

    public IDfExpressionSet addExpressionSet(int logicalOperator)
    {
        DfExpressionSet set = new DfExpressionSet(logicalOperator);
        m_expressions.add(set);
        return set;
    }

    public IDfFullTextExpression addFullTextExpression(String value)
    {
        DfFullTextExpression e = new DfFullTextExpression(value);
        m_expressions.add(e);
        return e;
    }

    public IDfSimpleAttrExpression addSimpleAttrExpression(String attrName, int dataType, int searchOperation,
                                                           boolean caseSensitive, boolean repeated, String value)
    {
        DfSimpleAttrExpression e = new DfSimpleAttrExpression(attrName, dataType, searchOperation, caseSensitive, repeated, value);
        m_expressions.add(e);
        return e;
    }

    public IDfValueListAttrExpression addValueListAttrExpression(String attrName, int dataType, int searchOperation,
                                                                 boolean caseSensitive, boolean repeated)
    {
        DfValueListAttrExpression e = new DfValueListAttrExpression(attrName, dataType, searchOperation, caseSensitive, repeated);
        m_expressions.add(e);
        return e;
    }

    public IDfValueRangeAttrExpression addValueRangeAttrExpression(String attrName, int dataType, int searchOperation,
                                                                   boolean caseSensitive, boolean repeated,
                                                                   String fromValue, String toValue)
    {
        DfValueRangeAttrExpression e = new DfValueRangeAttrExpression(attrName, dataType, searchOperation, caseSensitive,
            repeated, fromValue, toValue);
        m_expressions.add(e);
        return e;
    }

    public IDfRelativeDateExpression addRelativeDateExpression(String attrName, int searchOperation, boolean repeated,
                                                               int relativeTime, int timeUnit)
    {
        DfRelativeDateExpression e = new DfRelativeDateExpression(attrName, searchOperation, repeated, relativeTime, timeUnit);
        m_expressions.add(e);
        return e;
    }

    public int getExpressionType()
    {
        return EXPR_SET;
    }

    public void acceptVisitor(DfExpressionVisitor visitor) throws DfException
    {
        visitor.visit(this);
    }

    public DfExpression copyExpression()
    {
        DfExpressionSet copy = new DfExpressionSet(m_logicalOperator);
        for (int i = 0; i < m_expressions.size(); i++)
            copy.m_expressions.add(((DfExpression) m_expressions.get(i)).copyExpression());
        return copy;
    }
}
