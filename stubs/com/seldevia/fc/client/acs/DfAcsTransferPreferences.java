// Stand-in for the repository client library: content transfer preferences (kept; no content server uses them).
package com.seldevia.fc.client.acs;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;

public class DfAcsTransferPreferences implements IDfAcsTransferPreferences
{
    private boolean m_prefer;
    private boolean m_surrogate;
    private String m_location;
    private boolean m_mac;
    private boolean m_sync;
    private final DfList m_protocols = new DfList(2);

    public DfAcsTransferPreferences()
    {
        m_protocols.appendString("http");
    }

    public void preferAcsTransfer(boolean prefer) { m_prefer = prefer; }

    public boolean isAcsTransferPreferred() { return m_prefer; }

    public void allowSurrogateTransfer(boolean allow) { m_surrogate = allow; }

    public boolean isSurrogateTransferAllowed() { return m_surrogate; }

    public boolean isBocsTransferAllowed() { return false; }

    public void setClientNetworkLocationId(String id) { m_location = id; }

    public String getClientNetworkLocationId() { return m_location; }

    public IDfList getProtocols() { return m_protocols; }

    public void setProtocols(IDfList protocols) throws DfException
    {
        m_protocols.removeAll();
        for (int i = 0; protocols != null && i < protocols.getCount(); i++)
            m_protocols.appendString(protocols.getString(i));
    }

    public void setMacClient(boolean mac) { m_mac = mac; }

    public boolean isMacClient() { return m_mac; }

    public void setSynchronousBocsTransfer(boolean synchronous) { m_sync = synchronous; }

    public boolean isSynchronousBocsTransfer() { return m_sync; }
}
