// Stand-in for the repository client library (search): a search condition.
package com.seldevia.fc.client.search;

import com.seldevia.fc.common.DfException;

public interface IDfExpression
{
    /** Pattern of the date values of the expressions. */
    public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd'T'HH:mm:ss";

    /** 1 set, 2 full text, 3 simple attribute, 4 value range, 5 value list, 6 relative date. */
    public int getExpressionType();

    /** Calls the visit method of the visitor that matches this expression. */
    public void acceptVisitor(DfExpressionVisitor visitor) throws DfException;
}
