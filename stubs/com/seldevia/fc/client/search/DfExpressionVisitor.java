// Stand-in for the repository client library (search): walks expressions; subclasses override the visit methods they need.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;

public class DfExpressionVisitor
{
    public DfExpressionVisitor()
    {
    }

    /** Visits the expression through the visit method matching its kind. */
    public void visitDefault(IDfExpression expression) throws DfException
    {
        expression.acceptVisitor(this);
    }

    /** Visits each expression of the set. */
    public void visit(IDfExpressionSet expressionSet) throws DfException
    {
        for (IDfEnumeration e = expressionSet.getExpressions(); e.hasMoreElements();)
            visitDefault((IDfExpression) e.nextElement());
    }

    public void visit(IDfFullTextExpression expression) throws DfException
    {
    }

    public void visit(IDfSimpleAttrExpression expression) throws DfException
    {
    }

    public void visit(IDfValueListAttrExpression expression) throws DfException
    {
    }

    public void visit(IDfValueRangeAttrExpression expression) throws DfException
    {
    }

    public void visit(IDfRelativeDateExpression expression) throws DfException
    {
    }
}
