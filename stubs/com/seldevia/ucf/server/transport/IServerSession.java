// Stand-in for the content-transfer framework: the server side of a session with a client runtime. Requests are
// queued and sent as one batch by execute().
package com.seldevia.ucf.server.transport;

import com.seldevia.ucf.common.notification.INotificationMonitor;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.spi.IClientProxyFactory;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;

import java.io.File;

public interface IServerSession
{
    String getUID();

    void addRequest(IServerRequest request);

    IRequestResponseIterator execute() throws TransportException;

    IRequestFactory getRequestFactory();

    IClientProxyFactory getClientProxyFactory();

    INotificationMonitor getNotificationMonitor();

    void setNotificationMonitor(INotificationMonitor monitor);

    /** A server folder for the files of this session. */
    File getTempWorkingDir();
}
