/*
 * Keeps one bootstrap service for the test framework in each client session, stored under a
 * session attribute inside a TransientObjectWrapper. getService picks the concrete subtype from
 * the recorder state: a recorder service while recording, a configuration-only service while
 * recording is paused, and a harness service otherwise. The public init and deinit forms need a
 * non-null TestStepRecorder.Friend and then call the subclass hooks. Those hooks first set the
 * configuration key that every config lookup depends on. Some also log the user in from request
 * parameters and then read delays, timeouts, folder paths and listeners from the chosen
 * testframeworkconfig element. Application options and valid data fields are cached in static
 * lists that all sessions share.
 */
package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ClientNetworkLocationService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.IAuthenticationService;
import com.seldevia.web.formext.session.PasswordExpiredException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.util.ClassInstantiator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Base accessors return fixed defaults (delays 0, timeout 1, null folder paths, false flags).
 * HarnessBootstrapService and RecorderBootstrapService override some of them with values from
 * configuration.
 */
public abstract class TestFrameworkBootstrapService
{
    /**
     * Stays null until setupTestFrameworkConfiguration runs. While it is null,
     * getConfigChildElement returns null, so every config-driven setting keeps its default.
     */
    private String m_configElementKey = null;
    /**
     * Static, so the first list built is shared by every session and never rebuilt.
     */
    private static List<String> g_validDataFields = null;
    /**
     * Null means the value has not been read yet. After the first call it holds TRUE or FALSE.
     */
    private Boolean m_isInspectionModeEnabled = null;
    /**
     * Built on first use by getPostAutoLoginListeners and kept for the life of this instance.
     */
    private List<IPostAutoLoginListener> m_postAutoLoginListeners = null;
    /**
     * Static cache of option values, built once on the first call to getApplicationOptions.
     */
    private static List<String> g_appOptionList = null;
            
    /**
     * The subtype is chosen only when the session holds no service, so a later change in recorder
     * state takes effect only after releaseService removes the stored one. The method is
     * synchronized on the class, so two threads cannot create two services at once.
     */
    static public synchronized TestFrameworkBootstrapService getService()
    {
        TransientObjectWrapper wrapper = (TransientObjectWrapper) ClientSessionState.getAttribute(BOOTSTRAP_SERVICE);
        TestFrameworkBootstrapService service = null;

        if (wrapper != null)
        {
            // The wrapper can hand back null. In that case the service is created again below,
            // just as if no attribute existed.
            TestFrameworkBootstrapService tsw = (TestFrameworkBootstrapService) wrapper.get();
            service = tsw;
        }
        if (service == null)
        {
            // Recording is checked before paused, so if both report true the recorder service is
            // chosen.
            if (TestStepRecorder.isRecording())
            {
                service = new RecorderBootstrapService();
            } 
            else if(TestStepRecorder.isRecordingPaused())
            {
                service = new FrameworkConfigurationBootstrapService();
            }
            else
            {
                service = new HarnessBootstrapService();
            }

            // The new service is stored so later calls from the same session get this same
            // instance.
            ClientSessionState.setAttribute(BOOTSTRAP_SERVICE,  new TransientObjectWrapper(service));
        }

        return service;
    }
    
    //init(ServletRequest) should be available to TestStepRecorder only.
    //Client code should explicitly invoke init(ServletRequest, TestStepRecorder.Friend)
    abstract void init(ServletRequest request);
    /**
     * Only a null Friend is rejected. Any non-null token is accepted before the subclass hook
     * runs.
     */
    public final void init(ServletRequest request, TestStepRecorder.Friend f)
    {
        if (f == null)
        {
            throw new IllegalArgumentException("TestFrameworkBootstrapService.init can be invoked by TestStepRecorder.Friend only");
        }
        // Dispatches to the subtype's init. That init sets the config key first and then runs its
        // own setup steps.
        init(request);
    }    

    //deinit(ServletRequest) should be available to TestStepRecorder only.
    //Client code should explicitly invoke deinit(ServletRequest, TestStepRecorder.Friend) 
    abstract void deinit(ServletRequest request);
    /**
     * Same null check as init. deinit in every subtype ends by releasing the session's service.
     */
    public final void deinit(ServletRequest request, TestStepRecorder.Friend f)
    {
        if (f == null)
        {
            throw new IllegalArgumentException("TestFrameworkBootstrapService.deinit can be invoked by TestStepRecorder.Friend only");
        }
        deinit(request);
    }
    
    //getArchive() should be available to TestStepRecorder only.
    //Client code should explicitly invoke getArchive(TestStepRecorder.Friend) 
    static public final synchronized Object getArchive(TestStepRecorder.Friend f)
    {
        if (f == null)
        {
            throw new IllegalArgumentException("TestFrameworkBootstrapService.archive can be invoked by TestStepRecorder.Friend only");
        }
        // The archive is just the current session's service object, created first if none exists.
        return getArchive();
    }    
    //getArchive() is package-private.
    static final synchronized Object getArchive()
    {
        // Calling getService here means asking for an archive can itself create and store a new
        // service.
        return getService();
    } 

    //restoreArchive(Object) should be available to TestStepRecorder only.
    //Client code should explicitly invoke restoreArchive(Object, TestStepRecorder.Friend) 
    static public final synchronized void restoreArchive(Object archive, TestStepRecorder.Friend f)
    {
        if (f == null)
        {
            throw new IllegalArgumentException("TestFrameworkBootstrapService.restore can be invoked by TestStepRecorder.Friend only");
        }
        restoreArchive(archive);
    }
    //restoreArchive(Object) is package-private.
    static final synchronized void restoreArchive(Object archive)
    {
        // A null archive also fails the instanceof test, so it ends in IllegalStateException
        // rather than clearing the session attribute.
        if (archive instanceof TestFrameworkBootstrapService)
        {
            ClientSessionState
                    .setAttribute(BOOTSTRAP_SERVICE, new TransientObjectWrapper(archive));
        } 
        else
        {
            throw new IllegalStateException("TestFrameworkBootstrapService.restore can't restore with the specified archive");
        }
    }

    /**
     * Builds the lookup path from the config key and the child name. For example, with configId
     * absent and name "validdatafields" the key is
     * "testframeworkconfig[id=default].validdatafields".
     */
    public synchronized IConfigElement getConfigChildElement(String name)
    {
        IConfigElement child = null;
        if (m_configElementKey != null)
        {
            String key = m_configElementKey + "." + name;
            child = ConfigService.getConfigLookup().lookupElement(key,
                    new Context());
        }

        return child;
    }

    public synchronized int getClientEventDelay()
    {
        return 0;
    }

    public synchronized boolean completeTestOnUIValidationFailure()
    {
        return false;
    }

    /**
     * Default timeout of 1. HarnessBootstrapService replaces it with the configured
     * testcasetimeout value.
     */
    public synchronized int getTestCaseTimeout()
    {
        return 1;
    }

    /**
     * Reads the fixed path testframeworkconfig.appoptionselector, not the per-config key, so the
     * result does not depend on configId. If the selector is missing, an empty list is cached.
     */
    public static synchronized List<String> getApplicationOptions()
    {
        if (g_appOptionList == null)
        {
            g_appOptionList = new ArrayList<String>();

            IConfigElement appOptionSelector = ConfigService.getConfigLookup().lookupElement("testframeworkconfig.appoptionselector",
                            new Context());
            if (appOptionSelector != null)
            {
                // Only children named "option" are collected here. performAuthentication reads the
                // "class" children of the same selector.
                Iterator<IConfigElement> appOptionsElementItr = appOptionSelector.getChildElements(APP_OPTIONS_OPTION_ELEMENT);
                while (appOptionsElementItr.hasNext())
                {
                    IConfigElement optionElement = (IConfigElement) appOptionsElementItr.next();
                    String value = optionElement.getValue();
                    g_appOptionList.add(value);
                }
            }
            // The returned list cannot be modified, and it is the same instance on every later
            // call.
            g_appOptionList = Collections.unmodifiableList(g_appOptionList);
        }
        return g_appOptionList;
    }

    public synchronized int getMenuEventDelay()
    {
        return 0;
    }

    public synchronized boolean isLocaleAgnosticRecording()
    {
        return false;
    }

    /**
     * The list is static but is read through the current session's service, so the config key of
     * the first caller decides it for all sessions. If that service has not been initialized, the
     * key is null and an empty list is cached for good.
     */
    public static synchronized List<String> getValidDataFields()
    {
        if(g_validDataFields == null)
        {
            g_validDataFields = new ArrayList<String>();
            TestFrameworkBootstrapService bootStrapService = getService();
            IConfigElement validDataFieldsElement = bootStrapService.getConfigChildElement("validdatafields");
            if(validDataFieldsElement != null)
            {
                Iterator<IConfigElement> identityDataFieldElements = validDataFieldsElement.getChildElements("identitydatafield");
                while(identityDataFieldElements.hasNext())
                {
                    IConfigElement identityDataFieldElement = identityDataFieldElements.next();
                    String identityDataField = identityDataFieldElement.getValue();
                    // A null or empty identitydatafield value aborts with an Error instead of
                    // being skipped.
                    if(identityDataField == null || identityDataField.length() == 0)
                    {
                        throw new Error("TestStepRecorder: testframeworkconfig.validdatafields.identitydatafield element can't be null or empty.");
                    }
                    g_validDataFields.add(identityDataField);
                }
            }
            
            g_validDataFields = Collections.unmodifiableList(g_validDataFields);
        }

        return g_validDataFields;
    }
    
    /**
     * The element is looked up through getService() rather than this instance, so it uses the
     * session's stored service's config key. A missing element or a null boolean value leaves the
     * cached result at FALSE.
     */
    public synchronized boolean isInspectionModeEnabled()
    {
        if(m_isInspectionModeEnabled == null)
        {
            TestFrameworkBootstrapService bootStrapService = getService();
            IConfigElement inspectionModeEnablerElement = bootStrapService.getConfigChildElement("enableinspectionmode");
            if(inspectionModeEnablerElement != null)
            {
                m_isInspectionModeEnabled = inspectionModeEnablerElement.getValueAsBoolean();
            }
            if(m_isInspectionModeEnabled == null)
            {
                m_isInspectionModeEnabled = Boolean.FALSE;
            }
        }

        return m_isInspectionModeEnabled;
    }
    
    /**
     * The three folder-path accessors below return null here. HarnessBootstrapService returns the
     * request parameters it captured in init.
     */
    synchronized String getFolderPath()
    {
        return null;
    }

    synchronized String getClientDataFolderPath()
    {
        return null;
    }

    synchronized String getServerDataFolderPath()
    {
        return null;
    }

    synchronized boolean abortRunOnJavascriptError()
    {
        return false;
    }
    
    /**
     * Sets the locale, then logs in only when user, password and docbase are all present and the
     * session is not already connected as that user. After a login it sets the network location,
     * runs the configured app-option handler and then sets the client docbase. Post-login
     * listeners run in every case, even when no login was attempted.
     */
    final void performAuthentication(ServletRequest request)
    {
        String user = request.getParameter(USER_NAME_ARG);
        String passwd = request.getParameter(USER_PASSWORD_ARG);
        String docbase = request.getParameter(DOCBASE_NAME_ARG);
        String locale = request.getParameter(LOCALE_ARG);
        String userNetworkLocation = request.getParameter(NETWORKLOCATION_ARG);
        String appOption = request.getParameter(APPOPTION_ARG);
        
        // The locale is applied only for a non-empty parameter. Otherwise the current locale is
        // left unchanged.
        if ((locale != null) && (locale.length() > 0))
        {
            Locale defaultLocale = LocaleService.createLocale(locale);
            LocaleService.setLocale(defaultLocale);
        }
        
        // If any of the three parameters is missing, the whole login branch is skipped and the
        // code goes straight to the post-login listeners.
        if ((user != null) && (passwd != null) && (docbase != null))
        {
            //perform docbase authentication only if another user is logged in or no user is logged in
            boolean authenticationNeeded = true;
            // When the docbase is already connected, a login is skipped only if the current user's
            // OS name equals the user parameter exactly (case-sensitive equals).
            if (SessionManagerHttpBinding.isConnectedToDocbase(docbase))
            {
                // we've seen this docbase before, verify identity
                IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
                IDfSession session = null;
                try
                {
                    session = sMgr.getSession(docbase);
                    IDfUser currentUser = UserCacheUtil.getCurrentUserObject(session);
                    if ((currentUser != null) && (user.equals(currentUser.getUserOSName())))
                    {
                        authenticationNeeded = false;
                    }
                }
                catch (DfException ex)
                {
                    // A DfException while checking the existing session becomes an unchecked
                    // WrapperRuntimeException. The finally block still releases the session first.
                    throw new WrapperRuntimeException(ex);
                }
                finally
                {
                    if (session != null)
                    {
                        // The session is handed back to the manager whether the identity check
                        // succeeded or threw.
                        sMgr.release(session);
                    }
                }
            }
            
            if (!authenticationNeeded)
            {
                SessionManagerHttpBinding.setClientDocbase(docbase);
            }
            else
            {
                IAuthenticationService authService = AuthenticationService.getService();
                try
                {
                    // The request is cast to HttpServletRequest to reach its HTTP session, so a
                    // non-HTTP request fails here with ClassCastException.
                    authService.login(((HttpServletRequest) request).getSession(), docbase, user, passwd, null);
                    // successful login
                    if (userNetworkLocation != null && userNetworkLocation.length() > 0)
                    {
                        // A non-empty networkLocation is stored. A missing or empty one clears any
                        // id already on the session.
                        ClientNetworkLocationService.getInstance().setClientNetworkLocationId(userNetworkLocation);
                    }
                    else
                    {
                        // make sure there is no network location already associated with the session
                        ClientNetworkLocationService.getInstance().clearClientNetworkLocationId();
                    }
                    // The loop keeps the value of the last "class" child. With children A then B,
                    // B is the handler that gets loaded.
                    String appOptionHandlerClass = null;
                    boolean appOptionFlagFound = false;
                    
                    IConfigElement appOptionSelector = ConfigService.getConfigLookup().lookupElement("testframeworkconfig.appoptionselector",
                                new Context());
                    if (appOptionSelector != null)
                    {
                        Iterator<IConfigElement> appOptionsElementItr = appOptionSelector.getChildElements(APP_OPTION_CLASS_ELEMENT);
                        while (appOptionsElementItr.hasNext())
                        {
                            IConfigElement optionElement = (IConfigElement) appOptionsElementItr.next();
                            appOptionHandlerClass = optionElement.getValue();
                            appOptionFlagFound = true;
                        }
                        
                        if (appOptionFlagFound)
                        {
                            try
                            {                             
                                // The handler is loaded by name and built with its no-arg
                                // constructor, then given the raw appOption parameter, which may
                                // be null. The three reflective failures caught below only print a
                                // stack trace, and the login goes on.
                                IAppOptionLoginHandler handler = (IAppOptionLoginHandler)(Class.forName(appOptionHandlerClass).newInstance());
                                handler.execute(appOption);
                            }
                            catch(ClassNotFoundException cnfe)
                            {
                                cnfe.printStackTrace();
                            }
                            catch(IllegalAccessException iae)
                            {
                                iae.printStackTrace();
                            }
                            catch(InstantiationException ie)
                            {
                                ie.printStackTrace();
                            }
                        }
                    }
                    
                    // The client docbase is set only after the handler has run. An exception from
                    // the handler skips this call.
                    SessionManagerHttpBinding.setClientDocbase(docbase);
                }
                catch (PasswordExpiredException pwdExEx)
                {
                    // just propagate exception
                    throw new WrapperRuntimeException(pwdExEx);
                }
                catch (DfException dfEx)
                {
                    // just propagate exception
                    throw new WrapperRuntimeException(dfEx);
                }
            }
        }
        
        // Listeners are built on first use from this instance's config, so
        // setupTestFrameworkConfiguration must already have run.
        for(IPostAutoLoginListener postAutoLoginListener : getPostAutoLoginListeners())
        {
            postAutoLoginListener.onPostAutoLogin();
        }
    }

    /**
     * A missing or empty configId falls back to "default". For example, configId=smoke gives the
     * key "testframeworkconfig[id=smoke]".
     */
    final void setupTestFrameworkConfiguration(ServletRequest request)
    {
        String configId = request.getParameter(CONFIG_ID);
        if (configId == null || configId.length() == 0)
        {
            configId = DEFAULT_CONFIG_ID;
        }
        
        m_configElementKey = "testframeworkconfig[id=" + configId + "]";
    }

    /**
     * Removing the attribute makes the next getService call choose and create a fresh service.
     */
    static synchronized void releaseService()
    {
        ClientSessionState.removeAttribute(BOOTSTRAP_SERVICE);
    }

    /**
     * Each non-empty "class" value under postautologinlisteners is turned into an instance through
     * ClassInstantiator, in config order. Empty values are skipped, and a missing element gives an
     * empty list.
     */
    private List<IPostAutoLoginListener> getPostAutoLoginListeners()
    {
        if(m_postAutoLoginListeners == null)
        {
            m_postAutoLoginListeners = new ArrayList<IPostAutoLoginListener>();
            
            IConfigElement postAutoLoginElement = getConfigChildElement(POSTAUTOLOGINLISTENERS_ELEMENT);
            if(postAutoLoginElement != null)
            {
                Iterator<IConfigElement> classElements = postAutoLoginElement.getChildElements("class");
                while(classElements.hasNext())
                {
                    IConfigElement classElement = classElements.next();
                    String className = classElement.getValue();
                    if(className != null && className.length() > 0)
                    {
                        ClassInstantiator<IPostAutoLoginListener> classInstantiator = new ClassInstantiator<IPostAutoLoginListener>(className, IPostAutoLoginListener.class);
                        IPostAutoLoginListener listener = classInstantiator.instantiate();
                        m_postAutoLoginListeners.add(listener);
                    }
                }
            }
        }
        return m_postAutoLoginListeners;
    }

    /**
     * Session attribute key under which the wrapped service is stored.
     */
    private final static String BOOTSTRAP_SERVICE = "testframework.bootstrap.service";
    private final static String CONFIG_ELEMENT    = "testframeworkconfig";
    private final static String POSTAUTOLOGINLISTENERS_ELEMENT = "postautologinlisteners";
    private final static String DEFAULT_CONFIG_ID = "default";
    
    /**
     * The names below are request parameter names read by performAuthentication and
     * setupTestFrameworkConfiguration.
     */
    private final static String USER_NAME_ARG = "user";
    private final static String USER_PASSWORD_ARG = "password";
    private final static String DOCBASE_NAME_ARG = "docbase";
    private final static String LOCALE_ARG = "locale";
    private final static String NETWORKLOCATION_ARG = "networkLocation";
    private final static String APPOPTION_ARG = "appOption";
    private final static String CONFIG_ID = "configId";
    
    /**
     * Counter keys that HarnessBootstrapService clears at init and checks at deinit when tracing
     * is on.
     */
    public static final String ACTIVE_TESTSUITE = "active-testsuite";
    public static final String ACTIVE_TESTCASE = "active-testcase";

    // Application Options
    public static final String APP_OPTIONS_ELEMENT = "testframeworkconfig.appoptionselector";
    /**
     * Child element names under the app option selector: "option" feeds getApplicationOptions and
     * "class" names the login handler.
     */
    public static final String APP_OPTIONS_OPTION_ELEMENT = "option";
    public static final String APP_OPTION_CLASS_ELEMENT = "class";

    /**
     * Chosen while recording is paused. Its init only sets the config key, with no login, so
     * config lookups work but no session identity is set up.
     */
    private static class FrameworkConfigurationBootstrapService extends TestFrameworkBootstrapService
    {
        void init(ServletRequest request)
        {
            if (Trace.TESTRECORDER)
            {
                Trace.println("FrameworkConfigurationBootstrapService.init");
            }
            setupTestFrameworkConfiguration(request);
        }

        void deinit(ServletRequest request)
        {
            if (Trace.TESTRECORDER)
            {
                Trace.println("FrameworkConfigurationBootstrapService.deinit");
            }
            TestFrameworkBootstrapService.releaseService();
        }        
    }
    
    /**
     * Chosen while recording. Its init sets the config key, logs in and then reads the
     * locale-agnostic flag, in that order.
     */
    private static class RecorderBootstrapService extends TestFrameworkBootstrapService
    {
        private final static String LOCALE_AGNOSTIC_RECORDING_ELEMENT = "localeagnosticrecording";

        synchronized void init(ServletRequest request)
        {
            if (Trace.TESTRECORDER)
            {
                Trace.println("RecorderBootstrapService.init");
            }

            setupTestFrameworkConfiguration(request);
            performAuthentication(request);
            // Must follow setupTestFrameworkConfiguration, because it reads through the config key
            // that call sets.
            setupIsLocaleAgnosticRecording();
        }

        synchronized void deinit(ServletRequest request)
        {
            if (Trace.TESTRECORDER)
            {
                Trace.println("RecorderBootstrapService.deinit");
            }

            TestFrameworkBootstrapService.releaseService();
        }
        
        public synchronized boolean isLocaleAgnosticRecording()
        {
            return isLocaleAgnosticRecording;
        }
        
        private void setupIsLocaleAgnosticRecording()
        {
            IConfigElement localeAgnosticElement = getConfigChildElement(LOCALE_AGNOSTIC_RECORDING_ELEMENT);
            if (localeAgnosticElement != null)
            {
                Boolean localeAgnostic = localeAgnosticElement.getValueAsBoolean();
                // A null boolean value counts as false.
                isLocaleAgnosticRecording = localeAgnostic != null && localeAgnostic;
            }
        }

        /**
         * Stays false when the localeagnosticrecording element is absent.
         */
        private boolean isLocaleAgnosticRecording = false;
    }
    
    /**
     * Chosen when the recorder is neither recording nor paused. It captures per-run settings from
     * request parameters and config, and notifies event listeners at startup and shutdown.
     */
    private static class HarnessBootstrapService extends TestFrameworkBootstrapService
    {
        /**
         * Cleared and refilled on every init, so a repeated init does not duplicate listeners.
         */
        private List<ITestHarnessEventListener> m_eventListeners = new ArrayList<ITestHarnessEventListener>();
        private String m_folderPath = null;
        private String m_serverDataFolderPath = null;
        private String m_clientDataFolderPath = null;
        private boolean m_abortRunOnJavascriptError = false;
        private boolean m_completeTestOnUIValidationFailure = false;
        private int m_clientEventDelay = 0;
        /**
         * Starts at 1 to match the base default and is kept when testcasetimeout is missing or not
         * an integer.
         */
        private int m_testCaseTimeout = 1;
        private int m_menuEventDelay = 0;
        
        private final static String EVENT_LISTENERS_ELEMENT  = "eventlisteners";
        private final static String CLASS_ELEMENT            = "class";
        private final static String CLIENT_EVENT_DELAY_ELEMENT = "clienteventdelay";
        private final static String TEST_CASE_TIMEOUT_ELEMENT = "testcasetimeout";
        private final static String FOLDER_PATH_ARG = "folderPath";
        private final static String SERVERDATAFOLDER_PATH_ARG = "serverDataFolderPath";
        private final static String ABORTTESTRUNONJAVASCRIPTERROR_ARG = "abortTestRunOnJavascriptError";
        private final static String CLIENTDATAFOLDER_PATH_ARG = "clientDataFolderPath";
        private final static String MENU_EVENT_DELAY_ELEMENT = "menueventdelay";
        private final static String UIVALIDATION_ELEMENT = "uivalidation";
        private final static String COMPLETETESTONFAILURE_ELEMENT = "completetestonfailure";

        /**
         * The config key must be set first, because every later setup step that reads config
         * depends on it. Listeners get onStartup only after all settings are in place.
         */
        synchronized void init(ServletRequest request)
        {
            if (Trace.TESTCASE)
            {
                Trace.println("HarnessBootstrapService.init");

                // The active suite and case counters are reset only when case tracing is on.
                Counter counter = Counter.getInstance();
                counter.clear(ACTIVE_TESTSUITE);
                counter.clear(ACTIVE_TESTCASE);
            }
            setupTestFrameworkConfiguration(request);
            performAuthentication(request);
            setupFolderConfiguration(request);
            setupClientDataFolderConfiguration(request);
            setupServerDataFolderConfiguration(request);
            setupAbortTestRunOnJavascriptError(request);

            m_eventListeners.clear();
            setupEventListener();
            setupClientEventDelay();
            setupTestCaseTimeout();
            setupMenuClientEventDelay();
            setupCompleteTestOnUIValidationFailure();

            // Listeners are notified in config order, with the same request passed to init.
            for (ITestHarnessEventListener listener : m_eventListeners)
            {
                listener.onStartup(request);
            }
        }

        /**
         * When tracing is on, it logs any suites or cases still counted as active. It then
         * notifies listeners and releases the service, so the next getService builds a new one.
         */
        synchronized void deinit(ServletRequest request)
        {

            if (Trace.TESTCASE)
            {
                Trace.println("HarnessBootstrapService.deinit");

                Counter counter = Counter.getInstance();
                int activeTestSuites = counter.value(ACTIVE_TESTSUITE);
                if (activeTestSuites != 0)
                {
                    Trace.println("HarnessBootstrapService.deinit: !!! shutting down test harness with "  + activeTestSuites + " active testsuites");
                }

                int activeTestCases = counter.value(ACTIVE_TESTCASE);
                if (activeTestCases != 0)
                {
                    Trace.println("HarnessBootstrapService.deinit: !!! shutting down test harness with "  + activeTestCases + " active testcases");
                }
            }

            for (ITestHarnessEventListener listener : m_eventListeners)
            {
                listener.onShutdown(request);
            }

            // Released last, after every listener has had onShutdown.
            TestFrameworkBootstrapService.releaseService();
        }

        public synchronized int getClientEventDelay()
        {
            return m_clientEventDelay;
        }

        public synchronized boolean completeTestOnUIValidationFailure()
        {
            return m_completeTestOnUIValidationFailure;
        }

        public synchronized int getTestCaseTimeout()
        {
            return m_testCaseTimeout;
        }

        public synchronized int getMenuEventDelay()
        {
            return m_menuEventDelay;
        }

        synchronized String getFolderPath()
        {
            return m_folderPath;
        }

        synchronized String getClientDataFolderPath()
        {
            return m_clientDataFolderPath;
        }

        synchronized String getServerDataFolderPath()
        {
            return m_serverDataFolderPath;
        }

        synchronized boolean abortRunOnJavascriptError()
        {
            return m_abortRunOnJavascriptError;
        }

        private void setupFolderConfiguration(ServletRequest request)
        {
            m_folderPath = request.getParameter(FOLDER_PATH_ARG);
        }

        private void setupClientDataFolderConfiguration(ServletRequest request)
        {
            m_clientDataFolderPath = request.getParameter(CLIENTDATAFOLDER_PATH_ARG);
        }

        private void setupServerDataFolderConfiguration(ServletRequest request)
        {
            m_serverDataFolderPath = request.getParameter(SERVERDATAFOLDER_PATH_ARG);
        }
        
        private void setupAbortTestRunOnJavascriptError(ServletRequest request)
        {
            String abortTestRunOnJavascriptError = request.getParameter(ABORTTESTRUNONJAVASCRIPTERROR_ARG);
            if(abortTestRunOnJavascriptError != null && abortTestRunOnJavascriptError.length() > 0)
            {
                // parseBoolean yields true only for "true" in any letter case; any other non-empty
                // value sets false. A missing or empty parameter keeps the current value.
                m_abortRunOnJavascriptError = Boolean.parseBoolean(abortTestRunOnJavascriptError);
            }
            
        }

        /**
         * Returns early, adding nothing, if the eventlisteners element or its class iterator is
         * null. Otherwise every class value is passed as is to ClassInstantiator and the instance
         * is appended.
         */
        private void setupEventListener()
        {
            IConfigElement root = getConfigChildElement(EVENT_LISTENERS_ELEMENT);

            if (root == null)
            {
                return;
            }

            Iterator<IConfigElement> classElements = root.getChildElements(CLASS_ELEMENT);
            if (classElements == null)
            {
                return;
            }

            while (classElements.hasNext())
            {
                IConfigElement classElement = classElements.next();
                String className = classElement.getValue();

                ClassInstantiator<ITestHarnessEventListener> classInstantiator = new ClassInstantiator<ITestHarnessEventListener>(
                        className, ITestHarnessEventListener.class);
                ITestHarnessEventListener listener = classInstantiator
                        .instantiate();
                m_eventListeners.add(listener);
            }
        }

        private void setupClientEventDelay()
        {
            IConfigElement clientEventDelayElement = getConfigChildElement(CLIENT_EVENT_DELAY_ELEMENT);
            if (clientEventDelayElement != null)
            {
                // A null integer leaves the delay at its current value, 0 on a fresh instance.
                Integer delay = clientEventDelayElement.getValueAsInteger();
                if (delay != null)
                {
                    m_clientEventDelay = delay;
                }
            }
        }

        private void setupTestCaseTimeout()
        {
            // Reads the testcasetimeout child. A null value keeps the existing timeout.
            IConfigElement clientEventDelayElement = getConfigChildElement(TEST_CASE_TIMEOUT_ELEMENT);
            if (clientEventDelayElement != null)
            {
                Integer timeout = clientEventDelayElement.getValueAsInteger();
                if (timeout != null)
                {
                    m_testCaseTimeout = timeout;
                }
            }
        }

        private void setupMenuClientEventDelay()
        {
            IConfigElement menuClientEventDelayElement = getConfigChildElement(MENU_EVENT_DELAY_ELEMENT);
            if (menuClientEventDelayElement != null)
            {
                // Same pattern as the client delay: only a non-null integer replaces the current
                // value.
                Integer delay = menuClientEventDelayElement.getValueAsInteger();
                if (delay != null)
                {
                    m_menuEventDelay = delay;
                }
            }
        }

        /**
         * Reads uivalidation/completetestonfailure. A missing element at either level sets the
         * default false, and a present value is parsed with parseBoolean.
         */
        private void setupCompleteTestOnUIValidationFailure()
        {
            IConfigElement validationConfigElement = getConfigChildElement(UIVALIDATION_ELEMENT);
            if (validationConfigElement != null)
            {
                IConfigElement validationFailureElement = validationConfigElement.getChildElement(COMPLETETESTONFAILURE_ELEMENT);
                if (validationFailureElement != null)
                {
                    m_completeTestOnUIValidationFailure = Boolean.parseBoolean(validationFailureElement.getValue());
                }
                else
                {
                    m_completeTestOnUIValidationFailure = COMPLETE_TEST_ON_UI_VALIDATION_FAILURE_DEFAULT;
                }
            }
            else
            {
                m_completeTestOnUIValidationFailure = COMPLETE_TEST_ON_UI_VALIDATION_FAILURE_DEFAULT;
            }
        }
    }

    /**
     * Fallback used when the uivalidation setting is missing.
     */
    private final static boolean COMPLETE_TEST_ON_UI_VALIDATION_FAILURE_DEFAULT = false;
}
