// Stand-in for the data-list library: a filter, a group of conditions joined by AND or OR, tested on rows.
package com.seldevia.datalist.impl;

import com.seldevia.datalist.common.IFilterSpec;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.IPredicate;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilterSpec implements IFilterSpec
{
    private final boolean m_and;
    private final List<IPredicate> m_predicates = new ArrayList<IPredicate>();

    public FilterSpec(boolean and)
    {
        m_and = and;
    }

    public boolean isAnd()
    {
        return m_and;
    }

    /** Adds a condition made elsewhere (e.g. one of a list's own kinds). */
    public IPredicate addPredicate(IPredicate predicate)
    {
        m_predicates.add(predicate);
        return predicate;
    }

    public List<IPredicate> getPredicates()
    {
        return new ArrayList<IPredicate>(m_predicates);
    }

    public IPredicate addComparisonPredicate(IObjectType type, String attr, ComparisonOperation operation, boolean caseSensitive, Object value)
    {
        return addPredicate(new Predicate.Comparison(type, attr, operation, caseSensitive, value));
    }

    public IPredicate addStringSearchPredicate(IObjectType type, String attr, StringSearchOperation operation, boolean caseSensitive, Object value)
    {
        return addPredicate(new Predicate.StringSearch(type, attr, operation, caseSensitive, value));
    }

    public IPredicate addDateSearchPredicate(IObjectType type, String attr, DateOperation operation, DateUnit unit, IDfTime time, int count)
    {
        return addPredicate(new Predicate.DateSearch(type, attr, operation, unit, time, count));
    }

    public IPredicate addInPredicate(IObjectType type, String attr, boolean caseSensitive, boolean inList, Collection values)
    {
        return addPredicate(new Predicate.In(type, attr, caseSensitive, inList, values));
    }

    public IFilterSpec addNestedFilter(boolean and)
    {
        FilterSpec nested = new FilterSpec(and);
        m_predicates.add(nested);
        return nested;
    }

    public void removePredicate(IPredicate predicate)
    {
        m_predicates.remove(predicate);
    }

    public int getPredicateCount()
    {
        return m_predicates.size();
    }

    /** Whether a row passes the filter; an empty filter passes every row. */
    public boolean matches(DataRow row, Predicate.Evaluator evaluator)
    {
        if (m_predicates.isEmpty())
            return true;
        for (IPredicate p : m_predicates)
        {
            boolean ok;
            if (p instanceof FilterSpec)
                ok = ((FilterSpec) p).matches(row, evaluator);
            else if (p instanceof Predicate)
                ok = ((Predicate) p).matches(row, evaluator);
            else
                throw new IllegalArgumentException("Unknown kind of condition: " + p.getClass().getName());
            if (m_and && !ok)
                return false;
            if (!m_and && ok)
                return true;
        }
        return m_and;
    }
}
