package com.seldevia.web.env;

import com.seldevia.web.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the concrete environments. One instance of an environment serves all requests; the
 * request being served, and the attributes an environment keeps for it, belong to the current
 * thread. The environment service calls the lifecycle methods around every request and at the
 * start and end of every session.
 */
public class Environment extends AbstractEnvironment implements ISecurity
{
    /**
     * Each thread holds its own attribute map, created on the first setAttribute. It is dropped by
     * clearAttributes, so attributes never outlive the request.
     */
    private final ThreadLocal m_attributes = new ThreadLocal();

    public Environment()
    {
    }

    /**
     * Called when an HTTP session starts in this environment.
     */
    public void onSessionStart(HttpSession session)
    {
    }

    /**
     * Called when an HTTP session of this environment finishes.
     */
    public void onSessionFinish(HttpSession session)
    {
    }

    /**
     * Called when this environment starts serving a request.
     */
    public void onRequestStart(HttpServletRequest request)
    {
    }

    /**
     * Called when this environment has served a request; the request attributes are dropped
     * afterwards.
     */
    public void onRequestFinish(HttpServletRequest request)
    {
    }

    /**
     * @return the request being served on this thread, or null
     */
    protected HttpServletRequest getRequest()
    {
        return EnvironmentService.getHttpRequest();
    }

    /**
     * @return the response of the request being served on this thread, or null when it was not
     *         bound
     */
    protected HttpServletResponse getResponse()
    {
        return EnvironmentService.getHttpResponse();
    }

    /**
     * @return the session of the request being served (created if needed), or null before the
     *         environment service has bound the request (the client environment qualifier reads
     *         the cookie jar, and through it the locale, before that)
     */
    protected HttpSession getSession()
    {
        HttpServletRequest request = getRequest();
        return (request != null) ? request.getSession() : null;
    }

    /**
     * @return an attribute kept by this environment for the request being served
     */
    public Object getAttribute(String strName)
    {
        Map attributes = (Map)m_attributes.get();
        // A thread that never set an attribute has no map and gets null.
        return (attributes == null) ? null : attributes.get(strName);
    }

    /**
     * Keeps an attribute for the request being served; a null value removes it.
     */
    public void setAttribute(String strName, Object value)
    {
        // Null values are never stored, so a null from getAttribute always means the attribute is
        // absent.
        if (value == null)
        {
            removeAttribute(strName);
            return;
        }
        Map attributes = (Map)m_attributes.get();
        if (attributes == null)
        {
            attributes = new HashMap();
            m_attributes.set(attributes);
        }
        attributes.put(strName, value);
    }

    public void removeAttribute(String strName)
    {
        Map attributes = (Map)m_attributes.get();
        if (attributes != null)
        {
            attributes.remove(strName);
        }
    }

    /**
     * Drops the attributes kept for the request of this thread.
     */
    void clearAttributes()
    {
        // EnvironmentService calls this when it releases the thread, so a pooled thread does not
        // carry attributes into its next request.
        m_attributes.set(null);
    }

    /**
     * @return the settings bundle of the environment: the bundle named after its class, or after
     *         the nearest superclass that has one
     * @throws MissingResourceException when there is none
     */
    protected ResourceBundle getResourceBundle()
    {
        // The walk stops at Environment. For a class B extending A extending Environment, it tries
        // the bundles named after B, A and Environment, in that order.
        for (Class cls = getClass(); cls != null && Environment.class.isAssignableFrom(cls); cls = cls.getSuperclass())
        {
            try
            {
                return ResourceBundle.getBundle(cls.getName());
            }
            catch (MissingResourceException e)
            {
                // try the superclass
            }
        }
        // This is reached only when none of those classes has a bundle.
        throw new MissingResourceException("No settings bundle for environment " + getClass().getName(),
                                           getClass().getName(), "");
    }

    /**
     * Writes a message to the environment trace.
     */
    protected void log(String strMessage)
    {
        // The check avoids building the message when environment tracing is off.
        if (Trace.ENVIRONMENT)
        {
            Trace.println(getClass().getName() + ": " + strMessage);
        }
    }

    /**
     * Encodes a value (a password) for sending to the client: Base64 of its UTF-8 bytes.
     */
    public String encode(String strValue)
    {
        return Base64.encode(strValue);
    }

    /**
     * Decodes a value encoded by encode.
     */
    public String decode(String strValue)
    {
        return Base64.decode(strValue);
    }
}
