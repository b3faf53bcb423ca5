// Stand-in for the repository client library: principal support that logs a principal in with a login ticket
// issued under the trusted authenticator's credentials.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

public class DfDefaultPrincipalSupport implements IDfPrincipalSupport
{
    private final IDfClient m_client;
    private final IDfTrustManager m_trustManager;

    public DfDefaultPrincipalSupport(IDfClient client, IDfTrustManager trustManager)
    {
        m_client = client;
        m_trustManager = trustManager;
    }

    public IDfLoginInfo getLoginInfo(String principalName, String docbaseName) throws DfException
    {
        if (m_trustManager == null)
            throw new DfPrincipalException("No trust manager for principal " + principalName);
        IDfLoginInfo trusted = m_trustManager.getTrustedCredentials(docbaseName);
        if (trusted == null)
            throw new DfPrincipalException("No trusted credentials for repository " + docbaseName);
        IDfSession session = m_client.newSession(docbaseName, trusted);
        try
        {
            String ticket = session.getLoginTicketForUser(principalName);
            return new DfLoginInfo(principalName, ticket);
        }
        finally
        {
            session.disconnect();
        }
    }
}
