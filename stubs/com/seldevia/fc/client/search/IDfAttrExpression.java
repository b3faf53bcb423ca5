// Stand-in for the repository client library (search): a condition on an attribute.
package com.seldevia.fc.client.search;

public interface IDfAttrExpression extends IDfExpression
{
    public String getAttrName();

    /** The data type of the values (the repository data types: 0 boolean ... 5 double). */
    public int getValueDataType();

    /**
     * 1 =, 2 <>, 3 >, 4 <, 5 >=, 6 <=, 7 begins with, 8 contains, 9 does not contain, 10 ends with,
     * 11 in, 12 not in, 13 between, 14 is null, 15 is not null.
     */
    public int getSearchOperationCode();

    /** The search operation code as a string. */
    public String getSearchOperation();

    public boolean isCaseSensitive();

    public String getDateFormat();

    public void setDateFormat(String dateFormat);
}
