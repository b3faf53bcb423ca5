// Stand-in for the repository client library: a network location (for content transfer routing).
package com.seldevia.fc.client;

public interface IDfNetworkLocationEntry
{
    public String getId();

    public String getName();
}
