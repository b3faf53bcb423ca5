// Stand-in for the repository client library (search): a place to search: a repository named by the connection broker.
package com.seldevia.fc.client.search;

import java.net.URL;

public interface IDfSearchSource
{
    public String getName();

    /** 1 for a repository, 100 for an external source. */
    public int getType();

    /** The home page of an external source; null for a repository. */
    public URL getHomeURL();

    public boolean hasCapability(String capability);
}
