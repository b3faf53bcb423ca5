// Stand-in for the content-transfer framework: a server session whose client runtime is not connected. Requests
// are queued; execute() fails with TransportException (the caller reports it) and empties the queue.
package com.seldevia.ucf.server.transport.impl;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.configuration.IClientConfigurationService;
import com.seldevia.ucf.common.contentregistry.IRegistryService;
import com.seldevia.ucf.common.notification.INotificationMonitor;
import com.seldevia.ucf.common.os.IOSInfoService;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IRequestResponseIterator;
import com.seldevia.ucf.server.transport.IServerRequest;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.IClientProxyFactory;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerSession implements IServerSession
{
    static final String NOT_CONNECTED = "ucf.client.not.connected";

    private final String m_uid;
    private final List<IServerRequest> m_requests = new ArrayList<IServerRequest>();
    private INotificationMonitor m_monitor;
    private File m_tempDir;

    public ServerSession(String uid)
    {
        m_uid = uid;
    }

    public String getUID()
    {
        return m_uid;
    }

    public synchronized void addRequest(IServerRequest request)
    {
        m_requests.add(request);
    }

    public synchronized IRequestResponseIterator execute() throws TransportException
    {
        int count = m_requests.size();
        m_requests.clear();
        throw new TransportException(NOT_CONNECTED, "No content-transfer client runtime is connected to session " + m_uid
            + "; " + count + " request(s) not sent");
    }

    public IRequestFactory getRequestFactory()
    {
        return new RequestFactory(this);
    }

    public IClientProxyFactory getClientProxyFactory()
    {
        return new IClientProxyFactory()
        {
            private UCFException notConnected()
            {
                return new UCFException(NOT_CONNECTED, "No content-transfer client runtime is connected to session " + m_uid);
            }

            public IClientConfigurationService getClientConfigurationService() throws UCFException
            {
                throw notConnected();
            }

            public IRegistryService getRegistryService() throws UCFException
            {
                throw notConnected();
            }

            public void deinitRegistryService()
            {
            }

            public IOSInfoService getOSInfoService() throws UCFException
            {
                throw notConnected();
            }
        };
    }

    public INotificationMonitor getNotificationMonitor()
    {
        return m_monitor;
    }

    public void setNotificationMonitor(INotificationMonitor monitor)
    {
        m_monitor = monitor;
    }

    public synchronized File getTempWorkingDir()
    {
        if (m_tempDir == null)
        {
            m_tempDir = new File(System.getProperty("java.io.tmpdir"), "ucf-" + m_uid.replaceAll("[^A-Za-z0-9_-]", "_"));
            m_tempDir.mkdirs();
        }
        return m_tempDir;
    }
}
