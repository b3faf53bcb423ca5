// Stand-in for the repository client library (search): told of the progress of a query processor.
package com.seldevia.fc.client.search;

public interface IDfQueryListener
{
    /** Results nIndex to nIndex + nCount - 1 were added. */
    public void onResultChange(IDfQueryProcessor processor, int index, int count);

    public void onStatusChange(IDfQueryProcessor processor, IDfQueryEvent event);

    public void onQueryCompleted(IDfQueryProcessor processor);
}
