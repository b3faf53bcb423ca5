// Stand-in for the repository client library (search): an attribute compared with one value.
package com.seldevia.fc.client.search;

public interface IDfSimpleAttrExpression extends IDfAttrExpression
{
    /** The value; null for the operations that take none. */
    public String getValue();
}
