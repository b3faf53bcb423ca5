// Stand-in for the repository client library (search): a query statement run as it is on each repository source.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfPassThroughQuery;

public class DfPassThroughQuery extends DfQueryDefinition implements IDfPassThroughQuery
{
    private final String m_query;

    public DfPassThroughQuery(DfSearchService service, String query)
    {
        super(service);
        m_query = query;
    }

    public String getQuery()
    {
        return m_query;
    }

    public boolean isQueryBuilder()
    {
        return false;
    }

    public DfQueryDefinition copyDefinition()
    {
        DfPassThroughQuery copy = new DfPassThroughQuery(getService(), m_query);
        copySourcesTo(copy);
        return copy;
    }
}
