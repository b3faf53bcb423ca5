// Stand-in for the rights management (IRM) service library: the description of a rights management server (a repository object).
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IIRMServer extends IDfSysObject
{
    String getAccountPassword() throws DfException;

    void setAccountPassword(String password) throws DfException;

    void addTrustedFingerprint(String fingerprint) throws DfException;
}
