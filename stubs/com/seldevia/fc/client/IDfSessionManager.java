// Stand-in for the repository client library: holds the identities (credentials) per repository and hands out sessions.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfSessionManager
{
    public static final String ALL_DOCBASES = "*";

    public void setIdentity(String docbaseName, IDfLoginInfo identity) throws DfServiceException;

    public IDfLoginInfo getIdentity(String docbaseName);

    public boolean hasIdentity(String docbaseName);

    public void clearIdentity(String docbaseName);

    public void clearIdentities();

    /** checks the identity for the repository against it (a wrong password throws DfAuthenticationException) */
    public void authenticate(String docbaseName) throws DfIdentityException, DfAuthenticationException,
                                                        DfPrincipalException, DfServiceException;

    /** a shared session for the repository; give it back with release() */
    public IDfSession getSession(String docbaseName) throws DfIdentityException, DfAuthenticationException,
                                                            DfPrincipalException, DfServiceException;

    /** a new private session for the repository; give it back with release() */
    public IDfSession newSession(String docbaseName) throws DfIdentityException, DfAuthenticationException,
                                                            DfPrincipalException, DfServiceException;

    public void release(IDfSession session);

    public String getPrincipalName();

    public void setPrincipalName(String principalName);

    public void setLocale(String locale);

    public void beginTransaction() throws DfServiceException;

    public void commitTransaction() throws DfServiceException;

    public void abortTransaction() throws DfServiceException;

    public boolean isTransactionActive();

    public void beginClientControl();

    public void endClientControl() throws DfServiceException;
}
