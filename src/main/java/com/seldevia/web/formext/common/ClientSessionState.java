package com.seldevia.web.formext.common;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.ThreadLocalVariable;
import com.seldevia.web.formext.Trace;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * State of one client (one browser window) inside the HTTP session. Every window of a session has
 * its own client id, sent with each request as the "__dmfClientId" parameter (or cookie), and its
 * own set of attributes, kept in the session state under that id. WDKController binds the request
 * to the thread at the start of each request and releases it at the end.
 */
public class ClientSessionState
{
    /**
     * Name of the request parameter and cookie holding the client id.
     */
    public static final String CLIENT_ID = "__dmfClientId";

    /**
     * Session attribute holding the map of client id to the attributes of that client.
     */
    private static final String CLIENT_STATES = "__dmfClientSessionStates";

    /**
     * Key of the attributes used when the request carries no client id.
     */
    private static final String NO_CLIENT_ID = "";

    /**
     * Thread-local because the static methods take no request; each serving thread sees only the
     * request it bound.
     */
    private static ThreadLocalVariable s_request = new ThreadLocalVariable("ClientSessionState.request");

    /**
     * Binds the request being served to the current thread.
     */
    public static void bindHttpRequest(HttpServletRequest request)
    {
        s_request.setThreadValue(request);
    }

    /**
     * Releases the request bound to the current thread.
     */
    public static void releaseHttpRequest(HttpServletRequest request)
    {
        // The argument is not used; whatever request is bound to the thread is cleared. Without
        // this, a pooled thread would keep the request into its next use.
        s_request.setThreadValue(null);
    }

    /**
     * Returns the client id of the request being served: the "__dmfClientId" parameter, else the
     * cookie of that name; null when there is none or no request is bound.
     */
    public static String getClientId()
    {
        HttpServletRequest request = (HttpServletRequest)s_request.getThreadValue();
        String clientId = null;
        if (request != null)
        {
            // The parameter wins over the cookie; an empty parameter counts as absent.
            clientId = request.getParameter(CLIENT_ID);
            if (clientId == null || clientId.length() == 0)
            {
                // Reset so that an empty parameter is not returned when no cookie matches.
                clientId = null;
                Cookie[] cookies = request.getCookies();
                // getCookies returns null when the request has no cookies.
                if (cookies != null)
                {
                    for (int i = 0; i < cookies.length; i++)
                    {
                        if (CLIENT_ID.equals(cookies[i].getName()))
                        {
                            clientId = cookies[i].getValue();
                            // The first cookie of that name wins.
                            break;
                        }
                    }
                }
            }
        }
        return clientId;
    }

    /**
     * Returns the id of the HTTP session.
     */
    public static String getSessionId()
    {
        return SessionState.getSessionId();
    }

    /**
     * Returns an attribute of the current client.
     */
    public static Object getAttribute(String name)
    {
        return getAttribute(getClientId(), name);
    }

    /**
     * Returns an attribute of the given client.
     */
    public static Object getAttribute(String clientId, String name)
    {
        Map attributes = getClientAttributes(clientId, false);
        return attributes != null ? attributes.get(name) : null;
    }

    /**
     * Sets an attribute of the current client; a null value removes it.
     */
    public static void setAttribute(String name, Object value)
    {
        setAttribute(getClientId(), name, value);
    }

    /**
     * Sets an attribute of the given client; a null value removes it.
     */
    public static void setAttribute(String clientId, String name, Object value)
    {
        // A null value removes the attribute, so a stored value is never null.
        if (value == null)
        {
            removeAttribute(clientId, name);
            return;
        }
        if (Trace.CLIENTSESSIONSTATE)
            Trace.println("ClientSessionState: set " + name + " for client " + clientId);
        Map attributes = getClientAttributes(clientId, true);
        if (attributes != null)
        {
            // Each client's map has its own lock, so windows of one session can write at once
            // without corrupting it.
            synchronized (attributes)
            {
                attributes.put(name, value);
            }
        }
    }

    /**
     * Removes an attribute of the current client.
     */
    public static void removeAttribute(String name)
    {
        removeAttribute(getClientId(), name);
    }

    private static void removeAttribute(String clientId, String name)
    {
        if (Trace.CLIENTSESSIONSTATE)
            Trace.println("ClientSessionState: remove " + name + " for client " + clientId);
        Map attributes = getClientAttributes(clientId, false);
        if (attributes != null)
        {
            synchronized (attributes)
            {
                attributes.remove(name);
            }
        }
    }

    /**
     * Returns the attribute map of a client, creating it (and the map of clients) when asked to;
     * null when there is none or no session is bound.
     */
    private static Map getClientAttributes(String clientId, boolean bCreate)
    {
        // Requests without a client id all share the one map kept under NO_CLIENT_ID.
        String key = clientId != null ? clientId : NO_CLIENT_ID;
        Map clients = (Map)SessionState.getAttribute(CLIENT_STATES);
        if (clients == null)
        {
            // Reads never create the maps; a write with no session id returns null, so
            // setAttribute then stores nothing.
            if (!bCreate || SessionState.getSessionId() == null)
                return null;
            clients = new HashMap();
            SessionState.setAttribute(CLIENT_STATES, clients);
        }
        Map attributes;
        // Locked because requests from several windows of one session can reach the map of clients
        // at the same time.
        synchronized (clients)
        {
            attributes = (Map)clients.get(key);
            if (attributes == null && bCreate)
            {
                attributes = new HashMap();
                clients.put(key, attributes);
            }
        }
        return attributes;
    }
}
