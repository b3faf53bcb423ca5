// Stand-in for the repository client library: the client seen as the user of connection brokers.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfDocbrokerClient extends IDfClient
{
    /** the repositories one given broker knows */
    public IDfDocbaseMap getDocbaseMapFromSpecificDocbroker(String protocol, String docbrokerHost, String docbrokerPort) throws DfException;

    public void addDocbroker(String host, int port) throws DfException;

    public void removeDocbroker(String host, int port) throws DfException;

    public boolean isDocbrokerModificationEnabled();

    public void setDocbrokerModificationEnabled(boolean enabled, IDfSession session) throws DfException;
}
