package com.seldevia.web.contentxfer.ucf;

import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransportSupport;

/**
 * Transport of content through the UCF client runtime. The transfer itself is
 * done by the UCF processors of the service over the session this transport
 * holds: the session is obtained from the session manager of the HTTP session
 * before processing and handed back in cleanup().
 */
public class UcfContentTransport extends ContentTransportSupport
{
    public UcfContentTransport()
    {
    }

    public void preProcess() throws ContentTransferException
    {
        getUcfSession();
    }

    /**
     * Returns the UCF session of this transport, obtaining it on first use.
     *
     * @exception IllegalStateException if no UCF client is connected
     */
    public IServerSession getUcfSession()
    {
        if (m_session == null)
        {
            m_sessionManager = UcfTransportManager.getManager().getSessionManager();
            m_session = m_sessionManager.getSession();
        }
        return m_session;
    }

    public void cleanup()
    {
        if (m_session != null)
        {
            try
            {
                m_sessionManager.release(m_session);
            }
            finally
            {
                m_session = null;
                m_sessionManager = null;
            }
        }
    }

    private UcfSessionManager m_sessionManager;
    private IServerSession m_session;
}
