package com.seldevia.web.contentxfer.ucf;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.server.transport.ICommManager;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps, for one HTTP session, the UCF client runtimes that connected to it
 * and hands out their server sessions.
 *
 * <p>
 * The client reports its id with each request it makes (see
 * SessionInitListener). The id has the form <code>&lt;runtime id&gt;;&lt;request key&gt;</code>,
 * the request key being the one rendered into the page the client was
 * launched from. A request carrying a request key reserves the client bound to
 * that key for the thread processing it; otherwise the client that connected
 * last is used.
 * </p>
 */
public class UcfSessionManager
{
    /**
     * @param contentLocation the server directory where content of this
     *        session is kept
     */
    public UcfSessionManager(File contentLocation)
    {
        m_contentLocation = contentLocation;
    }

    public ICommManager getCommMgr()
    {
        return m_commMgr;
    }

    public void setCommMgr(ICommManager commMgr)
    {
        m_commMgr = commMgr;
    }

    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    public String getLauncherCookie()
    {
        return m_launcherCookie;
    }

    public void setLauncherCookie(String launcherCookie)
    {
        m_launcherCookie = launcherCookie;
    }

    /**
     * Marks the start (true) or the end (false) of the processing of a request
     * of this session.
     */
    public synchronized void setInRequest(boolean inRequest)
    {
        // An end without a matching start never takes the count below zero, so cleanup() can still
        // run once every request has ended.
        if (inRequest)
            m_requestCount++;
        else if (m_requestCount > 0)
            m_requestCount--;
    }

    /**
     * Registers a client id reported by the client runtime.
     *
     * @param clientId the id, <code>&lt;runtime id&gt;;&lt;request key&gt;</code>
     * @param errorMessage the error the client met, or null
     */
    public synchronized void addNewId(String clientId, String errorMessage)
    {
        // A later id with the same request key replaces the earlier one. An id without ';' is
        // keyed by the whole id.
        m_idsByKey.put(getRequestKey(clientId), clientId);
        // An empty message counts as no error, so a later error-free report clears an error stored
        // for the same id.
        if (errorMessage != null && errorMessage.length() > 0)
            m_errors.put(clientId, errorMessage);
        else
            m_errors.remove(clientId);
        // The id registered last is the fallback for requests whose key has no id and for requests
        // with no reserved key.
        m_lastId = clientId;
    }

    /**
     * Makes the client bound to the request key the one used by the current
     * thread, until unreserveSession().
     */
    public void reserveSession(String requestKey)
    {
        // The key is held per thread, so this needs no lock. A thread that skips
        // unreserveSession() keeps the key for whatever it runs next.
        m_reservedKey.set(requestKey);
    }

    public void unreserveSession()
    {
        m_reservedKey.set(null);
    }

    /**
     * @return whether a client runtime is connected for the current request
     */
    public synchronized boolean isSessionAvailable()
    {
        String clientId = getCurrentClientId();
        // A client that reported an error counts as unavailable, just as getSession() refuses it.
        return m_commMgr != null && clientId != null && !m_errors.containsKey(clientId);
    }

    /**
     * Returns the server session with the client runtime of the current
     * request, or null when no client runtime is connected; it must be handed
     * back with release().
     *
     * @exception IllegalStateException if the client runtime reported an error
     */
    public synchronized IServerSession getSession()
    {
        String clientId = getCurrentClientId();
        if (clientId == null)
            return null;
        // The client's error is checked before the manager, so a failing client is reported even
        // when no manager is set.
        String error = (String) m_errors.get(clientId);
        if (error != null)
            throw new IllegalStateException("The UCF client reported an error: " + error);
        if (m_commMgr == null)
            throw new IllegalStateException("The UCF communication manager is not available");
        try
        {
            IServerSession session = m_commMgr.getSession(clientId);
            // Kept so that shutdown() can release sessions that were never handed back.
            m_sessions.add(session);
            if (Trace.UCF_MANAGER)
                Trace.println("UCF session obtained for client id: " + clientId);
            return session;
        }
        catch (UCFException e)
        {
            throw new WrapperRuntimeException("Failed to obtain the UCF session of client " + clientId, e);
        }
    }

    /**
     * Hands back a session obtained by getSession().
     */
    public synchronized void release(IServerSession session)
    {
        // A session that is not in the list is still released through the manager.
        m_sessions.remove(session);
        if (m_commMgr != null)
            m_commMgr.release(session);
    }

    /**
     * Called at the end of each request: once no request of the session is in
     * progress, the ids bound to the request keys of earlier pages are dropped;
     * the client that connected last is kept.
     */
    public synchronized void cleanup()
    {
        // While any request is in progress, every id is kept, because another thread may have
        // reserved one of them.
        if (m_requestCount > 0)
            return;
        for (Iterator it = m_idsByKey.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String clientId = (String) entry.getValue();
            // Entries holding the last id survive, so a later reservation of that key still finds
            // its client.
            if (!clientId.equals(m_lastId))
            {
                m_errors.remove(clientId);
                it.remove();
            }
        }
    }

    /**
     * Called when the HTTP session ends: hands back the sessions still held and
     * forgets the clients.
     */
    public synchronized void shutdown()
    {
        if (m_commMgr != null)
        {
            // Each held session is released straight through the manager, not through release(),
            // and the list is cleared afterwards.
            for (Iterator it = new ArrayList(m_sessions).iterator(); it.hasNext();)
                m_commMgr.release((IServerSession) it.next());
        }
        m_sessions.clear();
        m_idsByKey.clear();
        m_errors.clear();
        m_lastId = null;
        m_launcherCookie = null;
    }

    private String getCurrentClientId()
    {
        // A reserved key with no registered id falls back to the last id, not to null.
        String key = (String) m_reservedKey.get();
        if (key != null)
        {
            String clientId = (String) m_idsByKey.get(key);
            if (clientId != null)
                return clientId;
        }
        return m_lastId;
    }

    /**
     * @return the part of the client id after the last separator (the whole id
     *         when there is none)
     */
    private static String getRequestKey(String clientId)
    {
        int i = clientId.lastIndexOf(KEY_SEPARATOR);
        // Examples: "r1;k7" gives "k7", "a;b;c" gives "c", and "r1" gives "r1".
        return i == -1 ? clientId : clientId.substring(i + 1);
    }

    private static final char KEY_SEPARATOR = ';';

    private final File m_contentLocation;
    private ICommManager m_commMgr;
    private Locale m_locale;
    private String m_launcherCookie;

    /** Number of requests of the session in progress. */
    private int m_requestCount = 0;

    /** Client ids by request key. */
    private final Map m_idsByKey = new HashMap();

    /** Errors reported by clients, by client id. */
    private final Map m_errors = new HashMap();

    /** The client id registered last. */
    private String m_lastId;

    /** The request key reserved by the current thread. */
    private final ThreadLocal m_reservedKey = new ThreadLocal();

    /** Sessions handed out and not yet released. */
    private final List m_sessions = new ArrayList();
}
