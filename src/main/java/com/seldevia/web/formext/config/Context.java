package com.seldevia.web.formext.config;

import com.seldevia.web.common.SessionState;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The run-time context of a configuration lookup: named values (e.g. "type", "objectId",
 * "clientenv") that the qualifiers read to select the configuration that applies.
 * <p>
 * Besides the contexts created by callers there are two shared contexts: the session context
 * (one per HTTP session) and the application context (one per web application). Reading a value
 * from a context looks first at its own values, then at the session context and then at the
 * application context, so values set there apply to every lookup that does not set them itself.
 * <p>
 * Values can only be read by code that passes a friend object, so the context is not used as a
 * general-purpose value store.
 */
public class Context implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final int LOCAL = 0;
    private static final int SESSION = 1;
    private static final int APPLICATION = 2;

    private static final String SESSION_CONTEXT_ATTR = Context.class.getName() + ".session";

    private static final Context s_applicationContext = new Context(APPLICATION);

    private final Map m_values = new LinkedHashMap(7);
    private final int m_nKind;

    /**
     * Creates an empty context.
     */
    public Context()
    {
        m_nKind = LOCAL;
    }

    /**
     * Creates a context holding a copy of the values set on the given context.
     */
    public Context(Context context)
    {
        m_nKind = LOCAL;
        if (context != null)
        {
            // Locks the source so it does not change while its values are copied.
            synchronized (context.m_values)
            {
                m_values.putAll(context.m_values);
            }
        }
    }

    private Context(int nKind)
    {
        m_nKind = nKind;
    }

    /**
     * @return the context shared by the whole application
     */
    public static Context getApplicationContext()
    {
        return s_applicationContext;
    }

    /**
     * @return the context of the current HTTP session; when no session is bound to the thread a
     *         new context that is not kept is returned
     */
    public static Context getSessionContext()
    {
        Context context = (Context)SessionState.getAttribute(SESSION_CONTEXT_ATTR);
        if (context == null)
        {
            context = new Context(SESSION);
            // Without a session id the new context is not stored, so each call returns a fresh
            // context and values set on it are lost.
            if (SessionState.getSessionId() != null)
            {
                SessionState.setAttribute(SESSION_CONTEXT_ATTR, context);
            }
        }
        return context;
    }

    /**
     * Sets a value; a null value removes it.
     */
    public void set(String strName, String strValue)
    {
        synchronized (m_values)
        {
            if (strValue == null)
            {
                m_values.remove(strName);
            }
            else
            {
                m_values.put(strName, strValue);
            }
        }
    }

    /**
     * Removes a value set on this context.
     */
    public void remove(String strName)
    {
        synchronized (m_values)
        {
            m_values.remove(strName);
        }
    }

    /**
     * Reads a value: the value set on this context, else the session context value, else the
     * application context value.
     *
     * @param strName the value name
     * @param friend any object of the calling class; reading is refused without one
     */
    public String get(String strName, Object friend)
    {
        if (friend == null)
        {
            // A null friend is always refused, even for names that hold no value.
            throw new IllegalArgumentException("Context values can only be read with a friend object");
        }
        String value = getLocal(strName);
        // Only local contexts fall back to the session context. A session context falls back only
        // to the application context, and the application context reads only its own values.
        if (value == null && m_nKind == LOCAL)
        {
            value = getSessionContext().getLocal(strName);
        }
        if (value == null && m_nKind != APPLICATION)
        {
            value = s_applicationContext.getLocal(strName);
        }
        return value;
    }

    /**
     * @return the value set on this context only
     */
    String getLocal(String strName)
    {
        synchronized (m_values)
        {
            return (String)m_values.get(strName);
        }
    }

    /**
     * @return a copy of the values set on this context
     */
    Map getValues()
    {
        synchronized (m_values)
        {
            // Returns a copy, so callers can iterate it without holding the lock.
            return new LinkedHashMap(m_values);
        }
    }

    /**
     * Writes a context as text, e.g. "type=dm_document&objectId=0900..."; read it back with
     * deserialize.
     */
    public static String serialize(Context context)
    {
        StringBuffer buf = new StringBuffer(64);
        if (context != null)
        {
            for (Iterator it = context.getValues().entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry)it.next();
                if (buf.length() > 0)
                {
                    buf.append('&');
                }
                // Names and values are URL-encoded so '&' and '=' inside them cannot split a pair.
                buf.append(encode((String)entry.getKey())).append('=').append(encode((String)entry.getValue()));
            }
        }
        return buf.toString();
    }

    /**
     * Reads a context written by serialize.
     */
    public static Context deserialize(String strContext)
    {
        Context context = new Context();
        if (strContext != null && strContext.length() > 0)
        {
            String[] pairs = strContext.split("&");
            for (int i = 0; i < pairs.length; i++)
            {
                int eq = pairs[i].indexOf('=');
                // eq > 0 skips pairs without '=' or with an empty name. "a=" sets a to an empty
                // string, since only a null value removes a name.
                if (eq > 0)
                {
                    context.set(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
                }
            }
        }
        return context;
    }

    private static String encode(String strValue)
    {
        try
        {
            return URLEncoder.encode(strValue, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Java requires UTF-8 support, so this is not expected to be reached.
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static String decode(String strValue)
    {
        try
        {
            return URLDecoder.decode(strValue, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Context))
        {
            return false;
        }
        Context other = (Context)obj;
        // The kind is part of equality, so a session context never equals a local one with the
        // same values. hashCode ignores the kind, which stays consistent with equals.
        return m_nKind == other.m_nKind && getValues().equals(other.getValues());
    }

    public int hashCode()
    {
        return getValues().hashCode();
    }

    /**
     * @return the values as "REQUEST(name=value,name=value)" ("SESSION(...)", "APPLICATION(...)")
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer(m_nKind == LOCAL ? "REQUEST(" : m_nKind == SESSION ? "SESSION(" : "APPLICATION(");
        for (Iterator it = getValues().entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            buf.append(entry.getKey()).append('=').append(entry.getValue());
            if (it.hasNext())
            {
                buf.append(',');
            }
        }
        return buf.append(')').toString();
    }
}
