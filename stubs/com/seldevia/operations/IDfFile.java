// Stand-in for the repository client library (operations): a file on the client or on the server.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfEnumeration;

public interface IDfFile
{
    public String getFullPath();

    public boolean exists();

    public boolean isServerFileRemote();

    /** The places (as IDfAcsRequest) a remote server file can be read from; null when local. */
    public IDfEnumeration getRemoteLocations();
}
