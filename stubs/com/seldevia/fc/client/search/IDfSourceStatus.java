// Stand-in for the repository client library (search): the state of the search of one source.
package com.seldevia.fc.client.search;

import com.seldevia.fc.client.IDfEnumeration;

public interface IDfSourceStatus
{
    /** Same codes as IDfQueryStatus.getStatus(). */
    public int getStatus();

    /** 0, or the reason of a failure. */
    public int getStatusInfo();

    /** The events (IDfQueryEvent) of the source. */
    public IDfEnumeration getEvents();

    public int getHitCount();

    public int getCollected();

    public int getValid();
}
