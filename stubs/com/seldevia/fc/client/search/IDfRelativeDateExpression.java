// Stand-in for the repository client library (search): a date attribute compared with a date relative to now.
package com.seldevia.fc.client.search;

public interface IDfRelativeDateExpression extends IDfAttrExpression
{
    /** The number of time units from now (negative in the past). */
    public int getRelativeTime();

    /** The unit, a java.util.Calendar field (1 year, 2 month, 4 week, 5 day ...). */
    public int getTimeUnit();
}
