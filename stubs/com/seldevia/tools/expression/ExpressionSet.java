// Stand-in for the forms-engine tool library: a set of form expressions joined by AND (logical operator 1) or OR (0).
package com.seldevia.tools.expression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpressionSet implements IExpressionSet
{
    public static final int OR = 0;
    public static final int AND = 1;

    private int m_logicalOperator = AND;
    private final List<IExpressionSet> m_expressions = new ArrayList<IExpressionSet>();

    public ExpressionSet()
    {
    }

    public ExpressionSet(int logicalOperator)
    {
        m_logicalOperator = logicalOperator;
    }

    public int getLogicalOperator()
    {
        return m_logicalOperator;
    }

    public void setLogicalOperator(int logicalOperator)
    {
        m_logicalOperator = logicalOperator;
    }

    public void addExpressionSet(IExpressionSet expression)
    {
        m_expressions.add(expression);
    }

    public void removeExpressionSet(IExpressionSet expression)
    {
        m_expressions.remove(expression);
    }

    public Iterator<IExpressionSet> getExpressions()
    {
        return new ArrayList<IExpressionSet>(m_expressions).iterator();
    }

    /** The first single expression of the name in this set or its nested sets, or null. */
    public SingleExpression getSingleExpressionByName(String name)
    {
        for (IExpressionSet e : m_expressions)
        {
            if (e instanceof SingleExpression && name.equals(((SingleExpression) e).getName()))
                return (SingleExpression) e;
            if (e instanceof ExpressionSet)
            {
                SingleExpression found = ((ExpressionSet) e).getSingleExpressionByName(name);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** An empty set holds. */
    public boolean evaluate(Map context)
    {
        if (m_expressions.isEmpty())
            return true;
        for (IExpressionSet e : m_expressions)
        {
            boolean ok = e.evaluate(context);
            if (m_logicalOperator == AND && !ok)
                return false;
            if (m_logicalOperator != AND && ok)
                return true;
        }
        return m_logicalOperator == AND;
    }
}
