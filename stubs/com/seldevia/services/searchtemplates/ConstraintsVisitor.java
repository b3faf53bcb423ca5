// Stand-in for the search template service library: visits the constraints of a search template by kind.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.common.DfException;

public abstract class ConstraintsVisitor
{
    public void visit(IConstraint constraint) throws DfException
    {
    }

    public void visit(IFullTextConstraint constraint) throws DfException
    {
    }

    public void visit(IAttributeConstraint constraint) throws DfException
    {
    }

    public void visit(IValueListConstraint constraint) throws DfException
    {
    }

    public void visit(IRelativeDateConstraint constraint) throws DfException
    {
    }
}
