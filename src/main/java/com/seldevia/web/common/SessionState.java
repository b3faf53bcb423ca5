/*
 * Static facade over HttpSessionState for the calling thread's session. Plain attributes pass
 * straight through, with a trace line for each set and remove when Trace.SESSIONSTATE is on.
 * Transient attributes are ordinary attributes wrapped in a TransientObjectWrapper, so
 * getAttribute on a transient name returns the wrapper rather than the value.
 */
package com.seldevia.web.common;

import com.seldevia.web.failover.TransientObjectWrapper;

import javax.servlet.http.HttpSession;

/**
 * Per-user state of the web application. The attributes are kept in the HTTP session of the
 * request being served (bound to the thread by HttpSessionState), so they last as long as the
 * session. Transient attributes are kept too, but are not carried over when the session is
 * replicated to another server.
 */
public class SessionState
{
    /**
     * @return the named attribute, or null if it is not set or no session is bound
     */
    public static Object getAttribute(String name)
    {
        return HttpSessionState.getAttribute(name);
    }

    /**
     * Sets an attribute of the current session; a null value removes it.
     */
    public static void setAttribute(String name, Object value)
    {
        if (Trace.SESSIONSTATE)
        {
            Trace.println("SessionState: set " + name);
        }
        HttpSessionState.setAttribute(name, value);
    }

    /**
     * Removes an attribute of the current session.
     */
    public static void removeAttribute(String name)
    {
        if (Trace.SESSIONSTATE)
        {
            Trace.println("SessionState: remove " + name);
        }
        HttpSessionState.removeAttribute(name);
    }

    /**
     * @return the named transient attribute, or null if it is not set or was lost when the
     *         session was replicated
     */
    public static Object getTransientAttribute(String name)
    {
        Object stored = getAttribute(name);
        // Only a wrapper is unwrapped, so a value stored under the name by setAttribute reads as
        // null here.
        if (stored instanceof TransientObjectWrapper)
        {
            return ((TransientObjectWrapper)stored).get();
        }
        return null;
    }

    /**
     * Sets an attribute that is not replicated with the session; a null value removes it.
     */
    public static void setTransientAttribute(String name, Object value)
    {
        // Null is passed on unwrapped so that setAttribute removes the name instead of storing a
        // wrapper around nothing.
        setAttribute(name, value == null ? null : new TransientObjectWrapper(value));
    }

    /**
     * @return the id of the current session, or null if no session is bound
     */
    public static String getSessionId()
    {
        HttpSession session = HttpSessionState.getHttpSession();
        // The id is not kept between calls; each call reads the session bound at that moment.
        return session == null ? null : session.getId();
    }
}
