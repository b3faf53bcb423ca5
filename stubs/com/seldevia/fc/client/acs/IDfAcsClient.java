// Stand-in for the repository client library: the client of content servers (none can be had).
package com.seldevia.fc.client.acs;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface IDfAcsClient
{
    public boolean isContentTransferCapabilityEnabled(IDfSession session, String networkLocationId, int capability) throws DfException;
}
