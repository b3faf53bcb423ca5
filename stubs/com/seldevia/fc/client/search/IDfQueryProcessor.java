// Stand-in for the repository client library (search): runs a query definition on its sources and collects the results.
package com.seldevia.fc.client.search;

public interface IDfQueryProcessor
{
    public void addListener(IDfQueryListener listener);

    public void search();

    public void stop();

    /** All results so far. */
    public IDfResultsSet getResults();

    /** The results from index start to end (excluded). */
    public IDfResultsSet getResults(int start, int end);

    public int getResultsSize();

    public IDfQueryStatus getQueryStatus();
}
