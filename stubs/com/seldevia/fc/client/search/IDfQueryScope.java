// Stand-in for the repository client library (search): a restriction of a query.
package com.seldevia.fc.client.search;

public interface IDfQueryScope
{
    /** 1 for a location (folder) scope. */
    public int getScopeType();
}
