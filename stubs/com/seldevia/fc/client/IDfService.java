// Stand-in for the repository client library: a business service bound to a session manager.
package com.seldevia.fc.client;

public interface IDfService
{
    public String getVersion();

    public String getVendorString();

    public boolean isCompatible(String version);

    public IDfSessionManager getSessionManager();
}
