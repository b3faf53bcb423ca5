// Stand-in for the rights management (IRM) service library: the service side of a rights management profile object (irm_profile).
package com.seldevia.services.irm.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.irm.IIRMServer;
import com.seldevia.services.impl.TypedObjectImpl;

/**
 * The profile names its server (irm_server_id); choosing the server and saving the profile ask that rights management
 * server, which can't be reached from the stand-in: setServer and save throw DfException. Its options (replace
 * content, protect at once, disable old versions) are the server's template's; none is set here.
 */
public class IRMProfileImpl extends TypedObjectImpl
{
    public IIRMServer getServer() throws DfException
    {
        IDfId id = obj().getId("irm_server_id");
        return (id == null || id.isNull()) ? null : (IIRMServer) objSession().getObject(id);
    }

    public void setServer(IDfId serverId) throws DfException
    {
        throw new DfException(IRMService.NO_SERVER);
    }

    public void save() throws DfException
    {
        throw new DfException(IRMService.NO_SERVER);
    }

    public boolean getReplaceContent()
    {
        return false;
    }

    public boolean getProtectImmediately()
    {
        return false;
    }

    public boolean getDisableOldVersions()
    {
        return false;
    }
}
