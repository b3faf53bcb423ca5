// Stand-in for the repository client library: preferences for content transfer through content servers.
package com.seldevia.fc.client.acs;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfAcsTransferPreferences
{
    public void preferAcsTransfer(boolean prefer);

    public boolean isAcsTransferPreferred();

    public void allowSurrogateTransfer(boolean allow);

    public boolean isSurrogateTransferAllowed();

    public boolean isBocsTransferAllowed();

    public void setClientNetworkLocationId(String id);

    public String getClientNetworkLocationId();

    public IDfList getProtocols();

    public void setProtocols(IDfList protocols) throws DfException;

    public void setMacClient(boolean mac);

    public boolean isMacClient();

    public void setSynchronousBocsTransfer(boolean synchronous);

    public boolean isSynchronousBocsTransfer();
}
