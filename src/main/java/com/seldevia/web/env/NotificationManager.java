/*
 * Dispatches web-application lifecycle events to listener classes named in the application
 * configuration: the servlet container calls the context and session callbacks, while request and
 * form-render notifications come from callers that reach this object through getInstance(). For
 * each event, getListerners returns a cached listener list for a configuration path, instantiating
 * the configured classes on first use. That list goes to an EventNotificationSender subclass,
 * which casts each listener to its interface and passes the event payload. Start events reach
 * listeners in configuration order and finish events reach them in reverse. A configuration
 * refresh clears and rebuilds the cache.
 */
package com.seldevia.web.env;

import com.seldevia.com.DfClientX;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.failover.ReplicatedSession;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.HttpConfigReaderFactory;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 *  Performs all application level notification to all listeners.
 *  More specifically following listener are supported: <br>
 *  - application listener: gets first/last chance to initialize common objects
 *  and cleans them up. <br>
 *  - session listener: gets the chance to initialize session specific
 *  objects and clean them up at the end of session. <br>
 *  - request listener: gets the chance to initialize request specific
 *  objects and clean them up at the end of request.<br>
 *  - form render listener: gets the chance to put data into the Form object
 *  <br>
 *  All listeners are configured in app.xml file.
 */
public class NotificationManager
    implements ServletContextListener, HttpSessionListener, IConfigRefreshListener
{
    /**
     * Maps a configuration path to the List of listener instances created for it; it is created or
     * cleared in initializeListenerMap and is read and filled only while this instance's lock is
     * held.
     */
    private HashMap g_ListernersMap;
    /**
     * Set in contextInitialized and null until then; the context and session callbacks route
     * through it.
     */
    private static NotificationManager g_Instance;

    /**
     * Returns the instance registered at startup, or null before contextInitialized has run.
     */
    public static NotificationManager getInstance()
    {
        return g_Instance;
    }

    /**
     *  Called from ServletContextListener, when web appliction startup
     */
    public void contextInitialized(ServletContextEvent sce)
    {
        // Registered first, so getInstance returns this object even when the DFC check below fails
        // and startup stops early.
        g_Instance = this;

        // Touch the DFC client first to check that it can be loaded. A missing
        // class surfaces as an Error rather than an Exception, so a Throwable
        // is caught here.
        try
        {
            DfClientX cx = new DfClientX();
            cx.getLocalClient().getClientConfig();
        }
        catch (Throwable e)
        {
        	System.err.print("Warning: WDK application could not be started, error msg= " + e.getMessage() + ", error type="+e.getClass().getName());
            System.err.println(". This message can be ignored during the installation.");
            e.printStackTrace(System.err);
            // Returning here skips all of startup: no configuration reader is set, no listeners
            // are loaded and no application listener is notified.
            return;
        }

        try
        {
            g_Instance.doApplicationStart(sce.getServletContext());
        } catch (Throwable t)
        {
            // Any failure, including an Error, is rethrown as a runtime exception wrapping the
            // original, so it reaches the container.
            throw new WrapperRuntimeException("An error occurred during application intialization", t);
        }

        if (Trace.ENVIRONMENT) 
            logMessage("Notification Manager: finished context initialization");

    }

    /**
     *  Called from ServletContextListener, when web applicatiion shutdown
     */
    public void contextDestroyed(ServletContextEvent sce)
    {
        if (Trace.ENVIRONMENT)
            logMessage("Notification Manager: starting context shutdown");

        g_Instance.doApplicationFinish(sce.getServletContext());

        if (Trace.ENVIRONMENT)
            logMessage("Notification Manager: finished context shutdown");
    }

    /**
     *  Called from HttpSessionListener, when a new session started
     */
    public void sessionCreated(HttpSessionEvent se)
    {
        // Session callbacks go through the registered instance, so they use its listener cache.
        g_Instance.doSessionStart(se.getSession());
    }

    /**
     *  Called from HttpSessionListener, when a session finished
     */
    public void sessionDestroyed(HttpSessionEvent se) {
        g_Instance.doSessionFinish(se.getSession());
    }

    /**
     *  Called from ConfigService, if app.xml is refreshed
     */
    public void onPostRefresh() {
        // Runs after the configuration is reread, so listener lists are rebuilt from the new
        // content; the form-render list is rebuilt only on its next use.
        initializeListenerMap();
    }

    private static void logMessage(String message) {
        com.seldevia.debug.Trace.println(message);
    }

    private void initializeFailover() {
        IConfigElement cfg = ConfigService.getConfigLookup().lookupElement("application.failover", new Context());
        boolean enabled = false;
        if (cfg != null) {
            // Failover is on only when the element exists and its enabled value is Boolean TRUE; a
            // missing element or a null value leaves it off.
            enabled = Boolean.TRUE.equals(cfg.getDescendantValueAsBoolean("enabled"));
        }
        WDKController.initializeFailover(enabled);
    }

    private void doApplicationStart(ServletContext context) {
        // The configuration reader must be installed before the listener map is built, because
        // every listener lookup goes through ConfigService.
        ConfigService.setConfigReader(HttpConfigReaderFactory.getConfigReader(context, null));
        initializeListenerMap();
        // Registered after the first build, so later refreshes call onPostRefresh to rebuild the
        // cache.
        ConfigService.addRefreshListener(this);
        // Sets the failover flag that doSessionStart reads to decide whether to wrap new sessions.
        initializeFailover();

        List applicationListerners = getListerners("application.listeners.application-listeners");

        ApplicationEventNotificationSender applicationEventSender = 
           new ApplicationEventNotificationSender(context, "ApplicationStart");
        // Application listeners are notified last, once configuration, listener cache and failover
        // are in place.
        applicationEventSender.notifyStartEvent(applicationListerners);
    }

    private void doApplicationFinish(ServletContext context) {
        List applicationListerners = getListerners("application.listeners.application-listeners");
        ApplicationEventNotificationSender applicationEventSender = 
                new ApplicationEventNotificationSender(context, "ApplicationFinish");
        applicationEventSender.notifyFinishEvent(applicationListerners);

        // Cleared only after every application listener has received the finish event.
        ConfigService.setConfigReader(null);
    }

    private void doSessionStart(HttpSession session)
    {
        // With failover on, session listeners receive the ReplicatedSession wrapper instead of the
        // container's session object.
        if (WDKController.isFailoverEnabled())
            session = new ReplicatedSession(session);
        List sessionListerners = getListerners("application.listeners.session-listeners");
        SessionEventNotificationSender sessionEventSender = 
                new SessionEventNotificationSender(session, "SessionStart");
        sessionEventSender.notifyStartEvent(sessionListerners);
    }

    private void doSessionFinish(HttpSession session)
    {
        List sessionListerners = getListerners("application.listeners.session-listeners");
        SessionEventNotificationSender sessionEventSender =
                new SessionEventNotificationSender(session, "SessionFinish");
        sessionEventSender.notifyFinishEvent(sessionListerners);
    }

    public void notifyRequestStart(HttpServletRequest request, HttpServletResponse response)
    {
        // The recorder hook runs before the request listeners here and after them in
        // notifyRequestFinish, so a recorded step brackets all listener work.
        if (TestStepRecorder.isRecording()) {
            TestStepRecorder.onRequestStart();
        }

        List requestListeners = getListerners("application.listeners.request-listeners");
        RequestEventNotificationSender sender = new RequestEventNotificationSender(request, response, 
        	      "RequestStart");
        sender.notifyStartEvent(requestListeners);
    }

    public void notifyRequestFinish(HttpServletRequest request, HttpServletResponse response)
    {
	    List requestListeners = getListerners("application.listeners.request-listeners");
        RequestEventNotificationSender sender = new RequestEventNotificationSender(request, response,
                "RequestFinish");
        sender.notifyFinishEvent(requestListeners);

        if (TestStepRecorder.isRecording()) 
            TestStepRecorder.onRequestFinish();
    }

    public void notifyFormRenderStart(Form form)
    {
        // Form-render listeners are not preloaded by initializeListenerMap, so the first call
        // after startup or a refresh reads them from configuration.
        List formRenderListeners = getListerners("application.listeners.formrender-listeners");
        FormEventNotificationSender sender = new FormEventNotificationSender(form,
                "FormRenderStart");
        sender.notifyStartEvent(formRenderListeners);
    }

    public void notifyFormRenderFinish(Form form)
    {
        List formRenderListeners = getListerners("application.listeners.formrender-listeners");
        FormEventNotificationSender sender = new FormEventNotificationSender(form,
                "FormRenderFinish");
        sender.notifyFinishEvent(formRenderListeners);
    }

    /**
     * Returns the cached list for the path and builds it on a miss; being synchronized, two
     * threads that miss at the same time cannot both instantiate the listeners.
     */
    private synchronized List getListerners(String configPath) {
        List listerners = (List)g_ListernersMap.get(configPath);
        if (listerners == null)
            listerners = getListenersFromConfigFile(configPath);
        return listerners;
    }

    private List getListenersFromConfigFile(String configPath) {
        List listeners = new ArrayList();
        // The list is put into the map before it is filled, so a path with no configuration
        // element is cached as an empty list and not looked up again until the next refresh.
        g_ListernersMap.put(configPath, listeners);
        IConfigElement listenersElement = ConfigService.getConfigLookup().lookupElement(configPath, new Context());
        if (listenersElement != null) {
            Iterator listenerIter = listenersElement.getChildElements("listener");
            while (listenerIter.hasNext()) {
                IConfigElement listenerElement = (IConfigElement)listenerIter.next();
                String className = listenerElement.getChildValue("class");
                // Each listener element needs a non-empty class child; a missing one stops loading
                // with a runtime exception.
                if (className == null || className.length() == 0)
                    throw new WrapperRuntimeException(configPath + ".class not specified in app.xml");

                try {

                    // The class is loaded by name and built with its accessible no-argument
                    // constructor; it is only cast to its listener interface when an event is
                    // sent, so a class of the wrong type fails then with a ClassCastException.
                    Class theClass = Class.forName(className);
                    listeners.add(theClass.newInstance());

                } catch (ClassNotFoundException e) {

                    throw new WrapperRuntimeException("An error occurred while creating the class instance: " + className, e);

                } catch (IllegalAccessException e) {

                    throw new WrapperRuntimeException("An error occurred while creating the class instance: " + className, e);

                } catch (InstantiationException e) {

                    throw new WrapperRuntimeException("An error occurred while creating the class instance: " + className, e);
                }
            }
        }
        return listeners;
    }

    /**
     * Empties the cache and preloads the application, session and request listener lists; called
     * at startup and after each configuration refresh.
     */
    private synchronized void initializeListenerMap() {
        if (g_ListernersMap != null)
            g_ListernersMap.clear();
        else
            g_ListernersMap = new HashMap();

        getListerners("application.listeners.application-listeners");
        getListerners("application.listeners.session-listeners");
        getListerners("application.listeners.request-listeners");
    }

    private static class FormEventNotificationSender extends EventNotificationSender
    {
        private Form m_form;
        public FormEventNotificationSender(Form form, String eventName)
        {
            super(eventName);
            m_form = form;
        }

        protected void notifyStartEventForListener(Object listener)
        {
            ((IFormRenderListener)listener).notifyFormRenderStart(m_form);
        }

        protected void notifyFinishEventForListener(Object listener)
        {
            ((IFormRenderListener)listener).notifyFormRenderFinish(m_form);
        }
    }

    private static class RequestEventNotificationSender extends EventNotificationSender
    {
        private HttpServletRequest m_request;
        private HttpServletResponse m_response;

        public RequestEventNotificationSender(HttpServletRequest request, HttpServletResponse response, String eventName)
        {
            super(eventName);
            m_request = request;
            m_response = response;
        }

        protected void notifyStartEventForListener(Object listener)
        {
            ((IRequestListener)listener).notifyRequestStart(m_request, m_response);
        }

        protected void notifyFinishEventForListener(Object listener)
        {
            ((IRequestListener)listener).notifyRequestFinish(m_request, m_response);
        }
    }

    private static class SessionEventNotificationSender extends EventNotificationSender
    {
        private HttpSession m_session;

        public SessionEventNotificationSender(HttpSession session, String eventName)
        {
            super(eventName);
            m_session = session;
        }

        protected void notifyStartEventForListener(Object listener)
        {
            ((ISessionListener)listener).notifySessionStart(m_session);
        }

        protected void notifyFinishEventForListener(Object listener)
        {
            ((ISessionListener)listener).notifySessionFinish(m_session);
        }
    }

    private static class ApplicationEventNotificationSender extends EventNotificationSender
    {
        private ServletContext m_context;

        public ApplicationEventNotificationSender(ServletContext applicationContext, String eventName)
        {
            super(eventName);
            m_context = applicationContext;
        }

        protected void notifyStartEventForListener(Object listener)
        {
            ((IApplicationListener)listener).notifyApplicationStart(m_context);
        }

        protected void notifyFinishEventForListener(Object listener)
        {
            ((IApplicationListener)listener).notifyApplicationFinish(m_context);
        }
    }

    /**
     * Base for the four senders: a subclass stores the event payload and casts each listener to
     * its interface, while this class fixes the order; the event name appears only in trace
     * messages.
     */
    private static abstract class EventNotificationSender
    {
        protected String m_eventName;
        protected EventNotificationSender(String eventName)
        {
            m_eventName = eventName;
        }

        protected abstract void notifyStartEventForListener(Object listener);
        protected abstract void notifyFinishEventForListener(Object listener);

        /**
         * Notifies listeners in list order, which is the order of the listener elements in the
         * configuration.
         */
        public void notifyStartEvent(List listeners)
        {
            for (int i = 0; i < listeners.size(); i++) {
                Object listener = listeners.get(i);
                if (Trace.ENVIRONMENT) logMessage("Started event: '" + m_eventName + "' for " + listener.getClass().getName());
                notifyStartEventForListener(listener);
                if (Trace.ENVIRONMENT) logMessage("Finished event : '" + m_eventName + "' for " + listener.getClass().getName());
            }
        }

        public void notifyFinishEvent(List listeners)
        {
            // Walks the list backwards so the first listener to start is the last to finish: for
            // listeners A, B, C the start order is A, B, C and the finish order is C, B, A.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                Object listener = listeners.get(i);
                if (Trace.ENVIRONMENT) logMessage("Started event: '" + m_eventName + "' for " + listener.getClass().getName());
                notifyFinishEventForListener(listener);
                if (Trace.ENVIRONMENT) logMessage("finished event: '" + m_eventName + "' for " + listener.getClass().getName());
            }
        }
    }

}
