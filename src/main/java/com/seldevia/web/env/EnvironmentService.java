package com.seldevia.web.env;

import com.seldevia.web.formext.config.ClientEnvQualifier;
import com.seldevia.web.formext.config.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Selects the environment for each request and hands it out.
 * <p>
 * The environment follows the client environment ("clientenv") of the session, which the
 * ClientEnvQualifier binds before this service: the bundle com.seldevia.web.env.EnvironmentService
 * maps a client environment to an environment class with keys
 * <code>Environment_&lt;clientenv&gt;</code>; a client environment without a key uses the class of
 * its parent client environment, and the application server environment is used when none is
 * configured. One instance of each environment class serves all requests.
 */
public class EnvironmentService
{
    private static final String CLIENTENV = "clientenv";
    private static final String ENVIRONMENT_KEY_PREFIX = "Environment_";
    private static final String DEFAULT_ENVIRONMENT = "com.seldevia.web.env.app.AppServerEnvironment";
    /**
     * The key is prefixed with the class name to keep it apart from the application's session
     * attributes.
     */
    private static final String SESSION_LIFECYCLE_ATTR = EnvironmentService.class.getName() + ".lifecycle";

    /**
     * These three are set by the bind methods and cleared together in releaseHttpRequest. A thread
     * that skips the release keeps reporting the old request.
     */
    private static final ThreadLocal s_environment = new ThreadLocal();
    private static final ThreadLocal s_request = new ThreadLocal();
    private static final ThreadLocal s_response = new ThreadLocal();
    /**
     * This maps a class name to its single shared instance. It is guarded by synchronizing on the
     * map.
     */
    private static final Map s_environments = new HashMap();
    private static final Object s_friend = new Object();
    private static ResourceBundle s_props = null;
    private static boolean s_bPropsLoaded = false;

    private EnvironmentService()
    {
    }

    /**
     * @return the environment of the request being served; outside requests the environment of
     *         the application's client environment
     */
    public static AbstractEnvironment getEnvironment()
    {
        AbstractEnvironment environment = (AbstractEnvironment)s_environment.get();
        if (environment == null)
        {
            environment = getEnvironmentFor(Context.getApplicationContext().get(CLIENTENV, s_friend));
        }
        return environment;
    }

    /**
     * Selects the environment for the request, binds both to the thread and starts the request
     * (and, for a new session, the session) in the environment.
     *
     * @param request the request; null binds the environment for work outside a request
     */
    public static void bindHttpRequest(HttpServletRequest request)
    {
        // The environment is bound even when request is null, so work outside a request still
        // finds it.
        AbstractEnvironment environment = getEnvironmentFor(Context.getSessionContext().get(CLIENTENV, s_friend));
        s_environment.set(environment);
        s_request.set(request);
        if (request != null && environment instanceof Environment)
        {
            // Passing false means no session is created here. A session created later in the
            // request gets its lifecycle on the next request that sees it.
            HttpSession session = request.getSession(false);
            if (session != null && session.getAttribute(SESSION_LIFECYCLE_ATTR) == null)
            {
                // Setting the attribute calls valueBound, so onSessionStart runs before
                // onRequestStart below. The null check makes this happen once per session.
                session.setAttribute(SESSION_LIFECYCLE_ATTR, new SessionLifecycle(environment.getClass().getName()));
            }
            ((Environment)environment).onRequestStart(request);
        }
    }

    /**
     * Binds the response of the request being served, for environments that need it.
     */
    public static void bindHttpResponse(HttpServletResponse response)
    {
        s_response.set(response);
    }

    /**
     * Finishes the request in its environment and releases the thread.
     */
    public static void releaseHttpRequest(HttpServletRequest request)
    {
        AbstractEnvironment environment = (AbstractEnvironment)s_environment.get();
        // The finally block clears the thread even when onRequestFinish throws.
        try
        {
            if (request != null && environment instanceof Environment)
            {
                ((Environment)environment).onRequestFinish(request);
            }
        }
        finally
        {
            // Attributes are cleared before the environment is unbound, because the environment
            // owns the map.
            if (environment instanceof Environment)
            {
                ((Environment)environment).clearAttributes();
            }
            s_environment.set(null);
            s_request.set(null);
            s_response.set(null);
        }
    }

    static HttpServletRequest getHttpRequest()
    {
        return (HttpServletRequest)s_request.get();
    }

    static HttpServletResponse getHttpResponse()
    {
        return (HttpServletResponse)s_response.get();
    }

    /**
     * @return the environment configured for the client environment (or its nearest parent)
     */
    private static AbstractEnvironment getEnvironmentFor(String strClientEnv)
    {
        String className = null;
        Set seen = new HashSet();
        // The walk ends at the first configured key, at a null parent, or when a client
        // environment repeats. For example, "a" with parent "b" whose parent is "a" stops after
        // two lookups.
        for (String clientEnv = strClientEnv; className == null && clientEnv != null && seen.add(clientEnv);
             clientEnv = ClientEnvQualifier.getParentEnvironment(clientEnv))
        {
            className = getProperty(ENVIRONMENT_KEY_PREFIX + clientEnv);
        }
        return getEnvironmentInstance((className != null) ? className : DEFAULT_ENVIRONMENT);
    }

    private static AbstractEnvironment getEnvironmentInstance(String strClassName)
    {
        // Creation runs inside the lock, so concurrent first requests share one instance.
        synchronized (s_environments)
        {
            AbstractEnvironment environment = (AbstractEnvironment)s_environments.get(strClassName);
            if (environment == null)
            {
                try
                {
                    environment = (AbstractEnvironment)Class.forName(strClassName).newInstance();
                }
                catch (Exception e)
                {
                    // Nothing is cached on failure, so the next request tries to create it again.
                    throw new IllegalStateException("Cannot create environment " + strClassName + ": " + e);
                }
                if (Trace.ENVIRONMENT)
                {
                    Trace.println("Environment Service: created environment " + strClassName);
                }
                s_environments.put(strClassName, environment);
            }
            return environment;
        }
    }

    private static synchronized String getProperty(String strKey)
    {
        if (!s_bPropsLoaded)
        {
            // The flag is set before loading, so a missing bundle is looked up only once and every
            // key then reads as unset.
            s_bPropsLoaded = true;
            try
            {
                s_props = ResourceBundle.getBundle(EnvironmentService.class.getName());
            }
            catch (MissingResourceException e)
            {
                s_props = null;
            }
        }
        if (s_props == null)
        {
            return null;
        }
        try
        {
            String value = s_props.getString(strKey).trim();
            // A blank value counts as unset, so the lookup moves on to the parent client
            // environment.
            return (value.length() > 0) ? value : null;
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }

    /**
     * Kept in each session; tells the session's environment when the session starts and finishes.
     */
    private static final class SessionLifecycle implements HttpSessionBindingListener, Serializable
    {
        private static final long serialVersionUID = 1L;

        /**
         * Only the class name is kept, so the listener serializes with the session and finds the
         * shared instance again after restore.
         */
        private final String m_strEnvironmentClass;

        SessionLifecycle(String strEnvironmentClass)
        {
            m_strEnvironmentClass = strEnvironmentClass;
        }

        public void valueBound(HttpSessionBindingEvent event)
        {
            AbstractEnvironment environment = getEnvironmentInstance(m_strEnvironmentClass);
            if (environment instanceof Environment)
            {
                ((Environment)environment).onSessionStart(event.getSession());
            }
        }

        public void valueUnbound(HttpSessionBindingEvent event)
        {
            // This runs when the attribute is removed or the session is invalidated.
            AbstractEnvironment environment = getEnvironmentInstance(m_strEnvironmentClass);
            if (environment instanceof Environment)
            {
                ((Environment)environment).onSessionFinish(event.getSession());
            }
        }
    }
}
