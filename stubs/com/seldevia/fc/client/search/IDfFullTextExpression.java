// Stand-in for the repository client library (search): words to find in the objects.
package com.seldevia.fc.client.search;

public interface IDfFullTextExpression extends IDfExpression
{
    public String getValue();
}
