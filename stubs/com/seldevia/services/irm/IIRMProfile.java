// Stand-in for the rights management (IRM) service library: a rights management profile (a repository object).
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IIRMProfile extends IDfSysObject
{
    IIRMServer getServer() throws DfException;

    void setServer(IDfId serverId) throws DfException;

    boolean getReplaceContent() throws DfException;

    boolean getProtectImmediately() throws DfException;

    boolean getDisableOldVersions() throws DfException;
}
