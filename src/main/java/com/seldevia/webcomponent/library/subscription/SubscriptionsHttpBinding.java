/*
 * Caches one subscriptions service per HTTP session under the attribute
 * "__dmfSubscriptionService", wrapped in a ServiceBinding. getSubscriptionsService reuses the
 * stored service while its binding reports initialized. Otherwise it creates a service from the
 * current session manager and stores it. clearSubscriptionCache always creates and stores a fresh
 * service, replacing the old binding. Both paths store the binding in a finally block, so a failed
 * creation leaves an initialized binding that holds null, and later calls return that null.
 */
package com.seldevia.webcomponent.library.subscription;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class SubscriptionsHttpBinding
{
    public SubscriptionsHttpBinding()
    {
    }

    public void clearSubscriptionCache()
    {
        ISubscriptions subscriptionservice = null;
        try
        {
            IDfSessionManager sessionmanager = SessionManagerHttpBinding.getSessionManager();
            subscriptionservice = (ISubscriptions)DfClient.getLocalClient().newService("com.seldevia.services.subscriptions.ISubscriptions", sessionmanager);
        }
        catch(DfException de)
        {
            subscriptionservice = null;
            Trace.error("Could not retrieve subscription service.", de);
        }
        finally
        {
            // Runs whether or not newService threw, so the previous binding is replaced every
            // time, with a null service after a failure.
            SessionState.setAttribute("__dmfSubscriptionService", new ServiceBinding(subscriptionservice));
        }
    }

    public ISubscriptions getSubscriptionsService()
    {
        ISubscriptions subscriptionservice = null;
        // Null here means nothing has been stored for this session yet.
        ServiceBinding binding = (ServiceBinding)SessionState.getAttribute("__dmfSubscriptionService");
        if(binding != null)
            subscriptionservice = binding.getService();
        // The fields of ServiceBinding are transient, so a binding restored from a serialized
        // session reads as not initialized with a null service, and the service is rebuilt here.
        if(binding == null || !binding.isInitialized())
            try
            {
                IDfSessionManager sessionmanager = SessionManagerHttpBinding.getSessionManager();
                subscriptionservice = (ISubscriptions)DfClient.getLocalClient().newService("com.seldevia.services.subscriptions.ISubscriptions", sessionmanager);
            }
            catch(DfException de)
            {
                subscriptionservice = null;
                Trace.error("Could not retrieve subscription service.", de);
            }
            finally
            {
                SessionState.setAttribute("__dmfSubscriptionService", new ServiceBinding(subscriptionservice));
            }
        return subscriptionservice;
    }

    private static final String SERVICE_BINDING = "__dmfSubscriptionService";

    /**
     * Because it is an HttpSessionBindingListener, the servlet container calls valueBound and
     * valueUnbound when the attribute is stored in or removed from the session; both only write
     * session traces.
     */
    private static final class ServiceBinding
        implements HttpSessionBindingListener, Serializable
    {
        public ServiceBinding(ISubscriptions service)
        {
            m_service = null;
            m_initialized = false;
            m_service = service;
            m_initialized = true;
        }

        public boolean isInitialized()
        {
            return m_initialized;
        }

        public ISubscriptions getService()
        {
            return m_service;
        }

        public void valueBound(HttpSessionBindingEvent event)
        {
            if(Trace.SESSION)
                Trace.println("Session: HTTP Session attach service " + m_service);
        }

        public void valueUnbound(HttpSessionBindingEvent event)
        {
            if(m_service != null && Trace.SESSION)
                Trace.println("Session: HTTP Session closing session manager " + m_service);
        }

        private transient ISubscriptions m_service;
        private transient boolean m_initialized;

    }

}
