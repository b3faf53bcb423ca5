// Stand-in for the repository client library (search): a query given as a query language statement, run as it is on each source.
package com.seldevia.fc.client.search;

public interface IDfPassThroughQuery extends IDfQueryDefinition
{
}
