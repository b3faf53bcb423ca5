// Stand-in for the repository client library (search): the entry point of searching.
package com.seldevia.fc.client.search;

import com.seldevia.fc.common.DfException;

public interface IDfSearchService
{
    public IDfSearchSourceMap getSourceMap();

    public IDfQueryManager newQueryMgr();

    public IDfQueryProcessor newQueryProcessor(IDfQueryDefinition definition, boolean keepResults);

    public IDfResultsManipulator newResultsManipulator(IDfQueryDefinition definition);

    public IDfResultObjectManager newResultObjectManager(IDfQueryBuilder builder);
}
