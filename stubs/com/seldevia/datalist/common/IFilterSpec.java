// Stand-in for the data-list library: a filter of a list, a group of conditions joined by AND or OR; a nested
// filter is itself one condition of its parent.
package com.seldevia.datalist.common;

import com.seldevia.fc.common.IDfTime;

import java.util.Collection;

public interface IFilterSpec extends IPredicate
{
    enum ComparisonOperation
    {
        EQUAL, NOT_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, GREATER_THAN, GREATER_THAN_OR_EQUAL
    }

    enum StringSearchOperation
    {
        CONTAINS, DOES_NOT_CONTAIN, BEGINS_WITH, ENDS_WITH
    }

    enum DateOperation
    {
        ON, BEFORE, AFTER, IN_LAST, IN_NEXT
    }

    enum DateUnit
    {
        MINUTE, HOUR, DAY, WEEK, MONTH, YEAR
    }

    /** True when the conditions are joined by AND, false for OR. */
    boolean isAnd();

    IPredicate addComparisonPredicate(IObjectType type, String attr, ComparisonOperation operation, boolean caseSensitive, Object value);

    IPredicate addStringSearchPredicate(IObjectType type, String attr, StringSearchOperation operation, boolean caseSensitive, Object value);

    /** For IN_LAST / IN_NEXT the time is the reference time and count the number of units. */
    IPredicate addDateSearchPredicate(IObjectType type, String attr, DateOperation operation, DateUnit unit, IDfTime time, int count);

    /** inList false makes it a NOT IN condition. */
    IPredicate addInPredicate(IObjectType type, String attr, boolean caseSensitive, boolean inList, Collection values);

    IFilterSpec addNestedFilter(boolean and);

    void removePredicate(IPredicate predicate);

    int getPredicateCount();
}
