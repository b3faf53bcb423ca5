// Stand-in for the rights management (IRM) service library: a rights management profile (a repository object).
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IIRMProfile extends IDfSysObject
{
    IIRMServer getServer() throws DfException;

    boolean getReplaceContent() throws DfException;

    boolean getProtectImmediately() throws DfException;

    boolean getDisableOldVersions() throws DfException;
}
