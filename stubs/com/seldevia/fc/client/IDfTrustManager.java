// Stand-in for the repository client library: decides whether a principal may be trusted and with which credentials.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfTrustManager
{
    /** the credentials of a trusted authenticator for the repository, or null */
    public IDfLoginInfo getTrustedCredentials(String docbaseName) throws DfException;
}
