// Stand-in for the repository client library (search): an attribute compared with a list of values (in / not in).
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;

public interface IDfValueListAttrExpression extends IDfAttrExpression
{
    /** The values (String). */
    public IDfEnumeration getValues();

    public void addValue(String value);
}
