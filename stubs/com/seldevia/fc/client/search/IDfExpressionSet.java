// Stand-in for the repository client library (search): conditions joined by AND (0) or OR (1).
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;

public interface IDfExpressionSet extends IDfExpression
{
    /** 0 AND, 1 OR. */
    public int getLogicalOperator();

    /** The expressions (IDfExpression) of the set. */
    public IDfEnumeration getExpressions();

    public int getExpressionCount();

    public IDfExpressionSet addExpressionSet(int logicalOperator);

    public IDfFullTextExpression addFullTextExpression(String value);

    public IDfSimpleAttrExpression addSimpleAttrExpression(String attrName, int dataType, int searchOperation,
                                                           boolean caseSensitive, boolean repeated, String value);

    public IDfValueListAttrExpression addValueListAttrExpression(String attrName, int dataType, int searchOperation,
                                                                 boolean caseSensitive, boolean repeated);

    public IDfValueRangeAttrExpression addValueRangeAttrExpression(String attrName, int dataType, int searchOperation,
                                                                   boolean caseSensitive, boolean repeated,
                                                                   String fromValue, String toValue);

    /** A date relative to now: relativeTime units (Calendar field timeUnit) from now. */
    public IDfRelativeDateExpression addRelativeDateExpression(String attrName, int searchOperation, boolean repeated,
                                                               int relativeTime, int timeUnit);
}
