package com.seldevia.web.common;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Binds the HTTP session of the request being served to the current thread, and reads and
 * writes its attributes. WDKController binds the session at the start of each request (or an
 * asynchronous job binds a stand-in session) and releases it at the end.
 */
public class HttpSessionState
{
    /**
     * Every thread reads and writes its own value through this one holder, so concurrent requests
     * each see only the session they bound.
     */
    private static ThreadLocalVariable s_session = new ThreadLocalVariable("HttpSessionState");

    /**
     * Binds the session to the current thread.
     */
    public static void bindHttpSession(HttpSession session)
    {
        s_session.setThreadValue(session);
    }

    /**
     * Releases the session bound to the current thread.
     */
    public static void releaseHttpSession(HttpSession session)
    {
        // The argument is not used: whatever session the thread holds is cleared, even if a
        // different one is passed.
        s_session.setThreadValue(null);
    }

    /**
     * @return the session bound to the current thread, or null if there is none
     */
    public static HttpSession getHttpSession()
    {
        return (HttpSession)s_session.getThreadValue();
    }

    /**
     * @return the named attribute of the bound session, or null (also when no session is bound)
     */
    public static Object getAttribute(String name)
    {
        HttpSession session = getHttpSession();
        if (session == null)
        {
            return null;
        }
        return session.getAttribute(name);
    }

    /**
     * Sets an attribute of the bound session; a null value removes it.
     */
    public static void setAttribute(String name, Object value)
    {
        // Unlike getAttribute and removeAttribute, which do nothing without a session, setting
        // throws IllegalStateException when no session is bound.
        HttpSession session = getBoundSession();
        if (value == null)
        {
            session.removeAttribute(name);
        }
        else
        {
            session.setAttribute(name, value);
        }
    }

    /**
     * Removes an attribute from the bound session.
     */
    public static void removeAttribute(String name)
    {
        HttpSession session = getHttpSession();
        if (session != null)
        {
            session.removeAttribute(name);
        }
    }

    /**
     * Copies all attributes of the bound session into the given map, so they can be read later
     * on a thread that has no HTTP session.
     */
    public static void copySessionStore(Map store)
    {
        // With no bound session the map is left unchanged.
        HttpSession session = getHttpSession();
        if (session == null)
        {
            return;
        }
        for (Enumeration names = session.getAttributeNames(); names.hasMoreElements();)
        {
            String name = (String)names.nextElement();
            // A name already in the map is overwritten. Other entries are kept.
            store.put(name, session.getAttribute(name));
        }
    }

    private static HttpSession getBoundSession()
    {
        HttpSession session = getHttpSession();
        if (session == null)
        {
            throw new IllegalStateException("No HTTP session is bound to the current thread");
        }
        return session;
    }
}
