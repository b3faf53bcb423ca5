// Stand-in for the content-transfer framework: a communication manager without a client runtime. Sessions are
// made on request; since no runtime is ever connected, executing requests on them fails with TransportException.
package com.seldevia.ucf.server.transport.impl;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.server.transport.ICommManager;
import com.seldevia.ucf.server.transport.IServerSession;

import java.util.HashMap;
import java.util.Map;

public class CommManager implements ICommManager
{
    private final Map<String, IServerSession> m_sessions = new HashMap<String, IServerSession>();

    public synchronized IServerSession getSession(String uid) throws UCFException
    {
        if (uid == null || uid.length() == 0 || uid.charAt(0) == '-')
            throw new UCFException("ucf.session.invalid", "No content-transfer client runtime session id");
        IServerSession session = m_sessions.get(uid);
        if (session == null)
            m_sessions.put(uid, session = new ServerSession(uid));
        return session;
    }

    public synchronized void release(IServerSession session)
    {
        // sessions stay until the web session ends
    }
}
