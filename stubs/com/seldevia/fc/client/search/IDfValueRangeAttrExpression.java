// Stand-in for the repository client library (search): an attribute between two values.
package com.seldevia.fc.client.search;

public interface IDfValueRangeAttrExpression extends IDfAttrExpression
{
    public String getFromValue();

    public String getToValue();
}
