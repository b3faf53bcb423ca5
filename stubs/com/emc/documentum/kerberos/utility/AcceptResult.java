// Stand-in for the Kerberos single-sign-on utility: what accepting a client's service token gave (the delegated
// credential and the reply token for the browser).
package com.emc.documentum.kerberos.utility;

import org.ietf.jgss.GSSCredential;

public class AcceptResult
{
    private final GSSCredential m_delegatedCred;
    private final byte[] m_replyToken;
    private final String m_clientName;

    public AcceptResult(GSSCredential delegatedCred, byte[] replyToken, String clientName)
    {
        m_delegatedCred = delegatedCred;
        m_replyToken = replyToken;
        m_clientName = clientName;
    }

    public GSSCredential getDelegatedCred()
    {
        return m_delegatedCred;
    }

    public byte[] getReplyToken()
    {
        return m_replyToken;
    }

    public String getClientName()
    {
        return m_clientName;
    }
}
