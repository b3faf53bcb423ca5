// Stand-in for the repository client library (search): the state of a query and of each of its sources.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;

public interface IDfQueryStatus
{
    /** 0 not started, 1 running, 6 done, 7 failed, 8 stopped. */
    public int getStatus();

    /** The source names (String). */
    public IDfEnumeration getSources();

    public IDfSourceStatus getSourceStatus(String sourceName);
}
