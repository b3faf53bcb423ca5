// Stand-in for the repository client library (search): the base of the expressions.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfExpression;

public abstract class DfExpression implements IDfExpression
{
    public static final int EXPR_SET = 1;
    public static final int EXPR_FULLTEXT = 2;
    public static final int EXPR_SIMPLE_ATTR = 3;
    public static final int EXPR_VALUE_RANGE_ATTR = 4;
    public static final int EXPR_VALUE_LIST_ATTR = 5;
    public static final int EXPR_RELATIVE_DATE = 6;

    /** A deep copy. */
    public abstract DfExpression copyExpression();
}
