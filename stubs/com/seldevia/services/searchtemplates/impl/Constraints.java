// Stand-in for the search template service library: the constraints of a search template (its search conditions).
package com.seldevia.services.searchtemplates.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfAttrExpression;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfFullTextExpression;
import com.seldevia.fc.client.search.IDfRelativeDateExpression;
import com.seldevia.fc.client.search.IDfSimpleAttrExpression;
import com.seldevia.fc.client.search.IDfValueListAttrExpression;
import com.seldevia.fc.client.search.IDfValueRangeAttrExpression;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.impl.ListEnumeration;
import com.seldevia.services.searchtemplates.ConstraintsVisitor;
import com.seldevia.services.searchtemplates.IAttributeConstraint;
import com.seldevia.services.searchtemplates.IConstraint;
import com.seldevia.services.searchtemplates.IFullTextConstraint;
import com.seldevia.services.searchtemplates.IRelativeDateConstraint;
import com.seldevia.services.searchtemplates.IValueListConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Each condition of a search definition (not the groups) is a constraint; its id is its position in the tree of
 * groups, e.g. "c0.2".
 */
final class Constraints
{
    private Constraints()
    {
    }

    /** The constraints of a group, depth first. */
    static void collect(IDfExpressionSet set, String prefix, List<IConstraint> out) throws DfException
    {
        IDfEnumeration e = set.getExpressions();
        int i = 0;
        while (e.hasMoreElements())
        {
            IDfExpression x = (IDfExpression) e.nextElement();
            String id = prefix + i++;
            if (x instanceof IDfExpressionSet)
                collect((IDfExpressionSet) x, id + ".", out);
            else if (x instanceof IDfFullTextExpression)
                out.add(new FullText(id, (IDfFullTextExpression) x));
            else if (x instanceof IDfRelativeDateExpression)
                out.add(new RelativeDate(id, (IDfRelativeDateExpression) x));
            else if (x instanceof IDfValueListAttrExpression)
                out.add(new ValueList(id, (IDfValueListAttrExpression) x));
            else if (x instanceof IDfAttrExpression)
                out.add(new Attribute(id, (IDfAttrExpression) x));
        }
    }

    static abstract class Base implements IConstraint
    {
        final String m_id;
        final IDfExpression m_expr;

        Base(String id, IDfExpression expr)
        {
            m_id = id;
            m_expr = expr;
        }

        public String getId()
        {
            return m_id;
        }
    }

    static class FullText extends Base implements IFullTextConstraint
    {
        FullText(String id, IDfFullTextExpression expr)
        {
            super(id, expr);
        }

        public String getOriginalValue()
        {
            return ((IDfFullTextExpression) m_expr).getValue();
        }

        public int getDataType()
        {
            return 2;
        }

        public void accept(ConstraintsVisitor visitor) throws DfException
        {
            visitor.visit((IFullTextConstraint) this);
        }
    }

    static class Attribute extends Base implements IAttributeConstraint
    {
        Attribute(String id, IDfAttrExpression expr)
        {
            super(id, expr);
        }

        IDfAttrExpression attr()
        {
            return (IDfAttrExpression) m_expr;
        }

        public String getName()
        {
            return attr().getAttrName();
        }

        public int getDataType()
        {
            return attr().getValueDataType();
        }

        public int getSearchOperationCode()
        {
            return attr().getSearchOperationCode();
        }

        /** The value of a simple condition; "from,to" for a range. */
        public String getOriginalValue()
        {
            if (m_expr instanceof IDfSimpleAttrExpression)
                return ((IDfSimpleAttrExpression) m_expr).getValue();
            if (m_expr instanceof IDfValueRangeAttrExpression)
                return ((IDfValueRangeAttrExpression) m_expr).getFromValue() + "," + ((IDfValueRangeAttrExpression) m_expr).getToValue();
            return null;
        }

        public void accept(ConstraintsVisitor visitor) throws DfException
        {
            visitor.visit((IAttributeConstraint) this);
        }
    }

    static class ValueList extends Attribute implements IValueListConstraint
    {
        ValueList(String id, IDfValueListAttrExpression expr)
        {
            super(id, expr);
        }

        public IDfEnumeration getOriginalValues()
        {
            List<Object> values = new ArrayList<Object>();
            IDfEnumeration e = ((IDfValueListAttrExpression) m_expr).getValues();
            while (e.hasMoreElements())
                values.add(e.nextElement());
            return new ListEnumeration(values);
        }

        public String getOriginalValue()
        {
            return null;
        }

        public void accept(ConstraintsVisitor visitor) throws DfException
        {
            visitor.visit((IValueListConstraint) this);
        }
    }

    static class RelativeDate extends Base implements IRelativeDateConstraint
    {
        RelativeDate(String id, IDfRelativeDateExpression expr)
        {
            super(id, expr);
        }

        public String getName()
        {
            return ((IDfRelativeDateExpression) m_expr).getAttrName();
        }

        public int getRelativeTime()
        {
            return ((IDfRelativeDateExpression) m_expr).getRelativeTime();
        }

        public int getTimeUnit()
        {
            return ((IDfRelativeDateExpression) m_expr).getTimeUnit();
        }

        public void accept(ConstraintsVisitor visitor) throws DfException
        {
            visitor.visit((IRelativeDateConstraint) this);
        }
    }
}
