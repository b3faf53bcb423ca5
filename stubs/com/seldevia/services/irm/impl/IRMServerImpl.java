// Stand-in for the rights management (IRM) service library: the service side of a rights management server object (irm_server).
package com.seldevia.services.irm.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.impl.TypedObjectImpl;

/**
 * The object (name, ACL) is the repository's; its service account and the trusted certificates are the rights
 * management server's, which can't be reached from the stand-in: they throw DfException.
 */
public class IRMServerImpl extends TypedObjectImpl
{
    public String getAccountPassword() throws DfException
    {
        throw new DfException(IRMService.NO_SERVER);
    }

    public void setAccountPassword(String password) throws DfException
    {
        throw new DfException(IRMService.NO_SERVER);
    }

    public void addTrustedFingerprint(String fingerprint) throws DfException
    {
        throw new DfException(IRMService.NO_SERVER);
    }
}
