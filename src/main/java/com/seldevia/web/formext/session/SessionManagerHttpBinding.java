package com.seldevia.web.formext.session;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.ThreadLocalVariable;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.repository.ConnectionBroker;
import com.seldevia.web.formext.repository.Repository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Binds the repository client's session manager to the HTTP session: each HTTP session has one
 * session manager, which holds the user's identities for the repositories (docbases) the user
 * is connected to, and hands out repository sessions. The binding also keeps the current
 * docbase (the one the component being served works in), the docbases the user is connected to,
 * and the docbase chosen by each client (browser window).
 * <p>
 * WDKController binds the request to the thread at the start of each request and releases it at
 * the end. The current docbase set while serving a request is also kept for the thread, so that
 * threads without an HTTP session (asynchronous jobs) have one too.
 */
public class SessionManagerHttpBinding
{
    /**
     * Session attribute holding the binding of the session.
     */
    private static final String SESSION_BINDING = "__dmfSessionManagerHttpBinding";

    /**
     * Client attribute holding the docbase chosen by the client.
     */
    private static final String CLIENT_DOCBASE = "__dmfClientDocbase";

    /**
     * Attributes of the docbroker map and of the client configuration.
     */
    private static final String DOCBROKER_HOST = "host_name";
    private static final String DOCBROKER_PORT = "port_number";
    private static final String PRIMARY_HOST = "primary_host";
    private static final String PRIMARY_PORT = "primary_port";

    private static ThreadLocalVariable s_request = new ThreadLocalVariable("SessionManagerHttpBinding.request");
    private static ThreadLocalVariable s_currentDocbase = new ThreadLocalVariable("SessionManagerHttpBinding.currentDocbase");

    /**
     * The docbrokers of the client configuration, read once.
     */
    private static List s_defaultDocbrokerList = null;

    /**
     * Binds the request being served to the current thread.
     */
    public static void bindHttpRequest(HttpServletRequest request, HttpServletResponse response)
    {
        // A pooled thread can keep a docbase from the request it served before. Clearing it here
        // makes getCurrentDocbase fall back to the value held in the HTTP session.
        s_request.setThreadValue(request);
        s_currentDocbase.setThreadValue(null);
    }

    /**
     * Releases the request bound to the current thread.
     */
    public static void releaseHttpRequest(HttpServletRequest request, HttpServletResponse response)
    {
        // Both values are cleared so the pooled thread keeps neither the request nor its docbase.
        // After this, setCurrentDocbase sets only the thread value.
        s_request.setThreadValue(null);
        s_currentDocbase.setThreadValue(null);
    }

    /**
     * Returns the session manager of the HTTP session, creating it on first use. Outside a request
     * (application start, timer threads) there is no HTTP session: a new session manager without
     * identities is returned, to which the caller gives the identities it needs.
     */
    public static IDfSessionManager getSessionManager()
    {
        // This applies only when there is neither a binding nor a session id. Each call then
        // returns a fresh session manager that is not stored, so identities given to it last only
        // as long as the caller keeps it.
        if (findBinding() == null && SessionState.getSessionId() == null)
            return getLocalClient().newSessionManager();
        return getBinding().getSessionManager();
    }

    /**
     * Returns a new session manager holding the identities of the session's session manager, for
     * work that goes on after the request (asynchronous jobs).
     */
    public static IDfSessionManager getNewDfSessionManager()
    {
        Binding binding = getBinding();
        IDfSessionManager sessionManager = binding.getSessionManager();
        IDfSessionManager newSessionManager = getLocalClient().newSessionManager();
        try
        {
            // getConnectedDocbases returns a copy, so adding the current docbase does not change
            // the binding's list.
            List docbases = binding.getConnectedDocbases();
            String strCurrentDocbase = getCurrentDocbase();
            if (strCurrentDocbase != null && !docbases.contains(strCurrentDocbase))
                docbases.add(strCurrentDocbase);
            for (Iterator it = docbases.iterator(); it.hasNext(); )
            {
                String docbase = (String)it.next();
                // Only docbases that have an identity are copied. The principal name below is
                // copied even when no identity was.
                if (sessionManager.hasIdentity(docbase))
                {
                    IDfLoginInfo identity = sessionManager.getIdentity(docbase);
                    if (identity != null)
                        newSessionManager.setIdentity(docbase, identity);
                }
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Failed to copy the identities to a new session manager", e);
        }
        newSessionManager.setPrincipalName(sessionManager.getPrincipalName());
        return newSessionManager;
    }

    /**
     * Returns the current docbase: the one set last on this thread, else the one set last in the
     * HTTP session; null if none was set.
     */
    public static String getCurrentDocbase()
    {
        // The thread value wins over the session value. This lets a job thread work in another
        // docbase without changing the session's docbase.
        String docbase = (String)s_currentDocbase.getThreadValue();
        if (docbase == null)
        {
            Binding binding = findBinding();
            if (binding != null)
                docbase = binding.getCurrentDocbase();
        }
        return docbase;
    }

    /**
     * Sets the current docbase for this thread and, while a request is served, for the HTTP
     * session.
     */
    public static void setCurrentDocbase(String docbase)
    {
        if (Trace.SESSION)
            Trace.println("SessionManagerHttpBinding: current docbase = " + docbase);
        s_currentDocbase.setThreadValue(docbase);
        // The session value is written only while a request is bound to this thread. Job threads
        // and code running after release change only their own thread value.
        if (s_request.getThreadValue() != null)
            getBinding().setCurrentDocbase(docbase);
    }

    /**
     * Sets the docbase chosen by the current client (browser window), e.g. at login.
     */
    public static void setClientDocbase(String docbase)
    {
        if (Trace.CLIENTDOCBASE)
            Trace.println("SessionManagerHttpBinding: client docbase = " + docbase);
        ClientSessionState.setAttribute(CLIENT_DOCBASE, docbase);
    }

    /**
     * Returns the docbase chosen by the current client; only components may ask.
     */
    public static String getClientDocbase(Component.Friend friend)
    {
        // A null friend is rejected with IllegalArgumentException.
        if (friend == null)
            throw new IllegalArgumentException("Illegal access to SessionManagerHttpBinding.getClientDocbase()");
        return (String)ClientSessionState.getAttribute(CLIENT_DOCBASE);
    }

    /**
     * Returns the name of the user logged in the current docbase: the user of its identity, else
     * the principal of the session manager; null if there is none.
     */
    public static String getUsername()
    {
        IDfSessionManager sessionManager = getSessionManager();
        String docbase = getCurrentDocbase();
        String username = null;
        if (docbase != null && sessionManager.hasIdentity(docbase))
        {
            IDfLoginInfo identity = sessionManager.getIdentity(docbase);
            if (identity != null)
                username = identity.getUser();
        }
        // An empty user name counts as missing and falls back to the principal name.
        if (username == null || username.length() == 0)
            username = sessionManager.getPrincipalName();
        return username;
    }

    /**
     * Whether the user is connected to the current docbase.
     */
    public static boolean isConnected()
    {
        String docbase = getCurrentDocbase();
        return docbase != null && isConnectedToDocbase(docbase);
    }

    /**
     * Whether the user is connected to the docbase: it was logged in, or the session manager has
     * an identity for it.
     */
    public static boolean isConnectedToDocbase(String docbase)
    {
        if (docbase == null)
            return false;
        // findBinding, not getBinding, so this check never creates a binding and never throws
        // outside an HTTP session.
        Binding binding = findBinding();
        if (binding == null)
            return false;
        return binding.getConnectedDocbases().contains(docbase) || binding.getSessionManager().hasIdentity(docbase);
    }

    /**
     * Records that the user is connected to the docbase.
     */
    public static void addConnectedDocbase(String docbase)
    {
        if (docbase != null && docbase.length() > 0)
            getBinding().addConnectedDocbase(docbase);
    }

    /**
     * Returns the repositories the user is connected to, as Repository instances.
     */
    public static List getConnectedRepositories()
    {
        List repositories = new ArrayList();
        // With no binding the result is an empty list. New Repository instances are built on every
        // call.
        Binding binding = findBinding();
        if (binding != null)
        {
            for (Iterator it = binding.getConnectedDocbases().iterator(); it.hasNext(); )
            {
                Repository repository = new Repository();
                repository.setRepositoryName((String)it.next());
                repositories.add(repository);
            }
        }
        return repositories;
    }

    /**
     * Returns the local client of the repository client library.
     */
    public static IDfClient getLocalClient()
    {
        try
        {
            return DfClient.getLocalClient();
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException("Failed to get the local client", e);
        }
    }

    /**
     * Returns the client used to query the docbrokers (and to add or remove docbrokers).
     */
    public static IDfDocbrokerClient getDocbrokerClient()
    {
        return DfClient.getLocalClientEx();
    }

    /**
     * Returns the docbrokers of the client configuration as ConnectionBroker instances: those of
     * the client's docbroker map, else the primary docbroker.
     */
    public static List getDefaultDocbrokerList()
    {
        // The list is read once, under the class lock, and kept for the life of the class. Later
        // changes to the client's docbroker map are not seen here.
        synchronized (SessionManagerHttpBinding.class)
        {
            if (s_defaultDocbrokerList == null)
            {
                List list = new ArrayList();
                try
                {
                    IDfClient client = getLocalClient();
                    IDfTypedObject docbrokerMap = client.getDocbrokerMap();
                    // Host and port are read as parallel repeating values: host i goes with port
                    // i. The count comes from the host attribute.
                    if (docbrokerMap != null && docbrokerMap.hasAttr(DOCBROKER_HOST) && docbrokerMap.hasAttr(DOCBROKER_PORT))
                    {
                        int count = docbrokerMap.getValueCount(DOCBROKER_HOST);
                        for (int i = 0; i < count; i++)
                        {
                            ConnectionBroker docbroker = new ConnectionBroker();
                            docbroker.setDocbrokerName(docbrokerMap.getRepeatingString(DOCBROKER_HOST, i));
                            docbroker.setDocbrokerPort(docbrokerMap.getRepeatingString(DOCBROKER_PORT, i));
                            list.add(docbroker);
                        }
                    }
                    // The primary docbroker is used only when the map gave no docbroker at all.
                    if (list.isEmpty())
                    {
                        IDfTypedObject clientConfig = client.getClientConfig();
                        String host = clientConfig.getString(PRIMARY_HOST);
                        if (host != null && host.length() > 0)
                        {
                            ConnectionBroker docbroker = new ConnectionBroker();
                            docbroker.setDocbrokerName(host);
                            docbroker.setDocbrokerPort(String.valueOf(clientConfig.getInt(PRIMARY_PORT)));
                            list.add(docbroker);
                        }
                    }
                }
                catch (DfException e)
                {
                    // On failure the cache stays null, so the next call reads the list again.
                    throw new WrapperRuntimeException("Failed to read the docbroker list", e);
                }
                s_defaultDocbrokerList = list;
            }
            // A copy is returned so that callers cannot change the cached list.
            return new ArrayList(s_defaultDocbrokerList);
        }
    }

    /**
     * Registers a listener told when the session manager is unbound from the HTTP session (when
     * the session ends).
     */
    public static void addHttpSessionUnboundListener(IHttpSessionManagerUnboundListener listener)
    {
        // This creates the binding if needed. It throws IllegalStateException when no HTTP session
        // is bound.
        getBinding().addListener(listener);
    }

    /**
     * Removes a listener added with addHttpSessionUnboundListener.
     */
    public static void removeHttpSessionUnboundListener(IHttpSessionManagerUnboundListener listener)
    {
        Binding binding = findBinding();
        if (binding != null)
            binding.removeListener(listener);
    }

    /**
     * Returns the binding of the HTTP session, or null if there is none yet.
     */
    private static Binding findBinding()
    {
        return (Binding)SessionState.getAttribute(SESSION_BINDING);
    }

    /**
     * Returns the binding of the HTTP session, creating it on first use.
     */
    private static Binding getBinding()
    {
        Binding binding = findBinding();
        if (binding == null)
        {
            // Without a session id there is nowhere to keep the binding, so this fails instead of
            // creating one that would be lost.
            if (SessionState.getSessionId() == null)
                throw new IllegalStateException("No HTTP session is bound to the current thread");
            // Two requests of the same session can both find no binding. The class lock and the
            // second lookup make sure only one binding is stored. The lock is taken only on first
            // use.
            synchronized (SessionManagerHttpBinding.class)
            {
                binding = findBinding();
                if (binding == null)
                {
                    binding = new Binding(getLocalClient().newSessionManager());
                    SessionState.setAttribute(SESSION_BINDING, binding);
                    if (Trace.SESSION)
                        Trace.println("SessionManagerHttpBinding: session manager bound to session " + SessionState.getSessionId());
                }
            }
        }
        return binding;
    }

    /**
     * The state kept in the HTTP session. When it is unbound from the session (the session ended),
     * the listeners are told and the identities are cleared.
     */
    private static class Binding implements HttpSessionBindingListener, Serializable
    {
        /**
         * The session manager is final and read without a lock. The other fields are accessed only
         * through synchronized methods, since requests of one session can run at once.
         */
        private final IDfSessionManager m_sessionManager;
        private String m_strCurrentDocbase = null;
        private final List m_connectedDocbases = new ArrayList();
        private final List m_listeners = new ArrayList();

        Binding(IDfSessionManager sessionManager)
        {
            m_sessionManager = sessionManager;
        }

        IDfSessionManager getSessionManager()
        {
            return m_sessionManager;
        }

        synchronized String getCurrentDocbase()
        {
            return m_strCurrentDocbase;
        }

        synchronized void setCurrentDocbase(String docbase)
        {
            m_strCurrentDocbase = docbase;
        }

        synchronized List getConnectedDocbases()
        {
            // A copy is returned, so callers can iterate or change it while other requests add
            // docbases.
            return new ArrayList(m_connectedDocbases);
        }

        synchronized void addConnectedDocbase(String docbase)
        {
            if (!m_connectedDocbases.contains(docbase))
                m_connectedDocbases.add(docbase);
        }

        synchronized void addListener(IHttpSessionManagerUnboundListener listener)
        {
            if (listener != null && !m_listeners.contains(listener))
                m_listeners.add(listener);
        }

        synchronized void removeListener(IHttpSessionManagerUnboundListener listener)
        {
            m_listeners.remove(listener);
        }

        public void valueBound(HttpSessionBindingEvent event)
        {
        }

        /**
         * Listeners are snapshotted and cleared under the lock, then called outside it, so each is
         * told once. Identities are cleared only after the listeners, so they still see them. The
         * current docbase is left as it was.
         */
        public void valueUnbound(HttpSessionBindingEvent event)
        {
            IHttpSessionManagerUnboundListener[] listeners;
            synchronized (this)
            {
                listeners = (IHttpSessionManagerUnboundListener[])m_listeners.toArray(new IHttpSessionManagerUnboundListener[m_listeners.size()]);
                m_listeners.clear();
                m_connectedDocbases.clear();
            }
            for (int i = 0; i < listeners.length; i++)
                listeners[i].unbound(m_sessionManager);
            m_sessionManager.clearIdentities();
            if (Trace.SESSION)
                Trace.println("SessionManagerHttpBinding: session manager unbound from session " + event.getSession().getId());
        }
    }
}
