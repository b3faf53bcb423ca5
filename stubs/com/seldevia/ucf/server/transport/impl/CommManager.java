// Stand-in for the content-transfer framework: the communication manager of one web session. ClientConnector puts it
// into the web session (attribute "com.seldevia.ucf") when a client runtime connects; it hands out the sessions of
// the runtimes by their id (the id the runtime got, optionally followed by ";" and the page's request key). A session
// whose runtime is not (or no longer) connected fails to execute requests with TransportException.
package com.seldevia.ucf.server.transport.impl;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.server.transport.ICommManager;
import com.seldevia.ucf.server.transport.IServerSession;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommManager implements ICommManager
{
    /** The web session attribute that holds the communication manager. */
    public static final String SESSION_ATTRIBUTE = "com.seldevia.ucf";

    private final Map<String, ServerSession> m_sessions = new HashMap<String, ServerSession>();

    public synchronized IServerSession getSession(String uid) throws UCFException
    {
        if (uid == null || uid.length() == 0 || uid.charAt(0) == '-')
            throw new UCFException("ucf.session.invalid", "No content-transfer client runtime session id");
        int key = uid.indexOf(';');
        if (key > 0)
            uid = uid.substring(0, key);
        ServerSession session = m_sessions.get(uid);
        if (session == null)
            m_sessions.put(uid, session = new ServerSession(uid));
        return session;
    }

    public synchronized void release(IServerSession session)
    {
        // sessions stay until the web session ends
    }

    /** A client runtime connects, writing the files named without a folder to userLocation: returns its new id. */
    synchronized String connect(String userLocation)
    {
        String uid = UUID.randomUUID().toString().replace("-", "");
        ServerSession session = new ServerSession(uid);
        session.setUserLocation(userLocation);
        session.setConnected(true);
        m_sessions.put(uid, session);
        return uid;
    }

    /** The session of a connected runtime, null when the id is unknown. */
    synchronized ServerSession getConnected(String uid)
    {
        return uid != null ? m_sessions.get(uid) : null;
    }

    /** The runtime left: its session no longer executes requests. */
    synchronized void disconnect(String uid)
    {
        ServerSession session = m_sessions.get(uid);
        if (session != null)
            session.setConnected(false);
    }
}
