package com.seldevia.web.test;

import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.util.ClassInstantiator;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Represents a driver for running Web Development Kit (WDK) test cases. Each
 * request names an action, which is passed to the first action handler that
 * applies to it.
 * <p>
 * Supports the following types of tests: test suite, single test case,
 * Java-based test case, as well as ad hoc test suites.
 * <p>
 * The test case navigator can be configured with a
 * <code>testcasenavigator</code> element whose <code>class</code> child names
 * a class that implements
 * interface&nbsp;<code>com.seldevia.web.test.ITestCaseNavigator</code>. If
 * none is configured, <code>TestCaseNavigator</code> is used.
 */
public final class TestCaseDriver {

    /**
     * Key under which the driver is stored in the client session state and in
     * harness archives.
     */
    private static final String TESTCASE_DRIVER = "TestCaseDriver";

    /**
     * Specifies the page to redirect to in order to use it instead of the
     * request URI.
     */
    private static final String REDIRECT_URI = "/wdk/redirect.jsp?__dmfUrl=";

    /**
     * Specifies the request parameter that names the action the TestCaseDriver
     * performs. For the supported actions, read the following:
     * <ul>
     * <li>{@link #LOAD_AD_HOC_TEST_SUITE_ACTION}
     * <li>{@link #SHOW_TEST_RESULT_ACTION}
     * <li>{@link #LOAD_TEST_CASE_ACTION}
     * <li>{@link #LOAD_TEST_CASE_CLASS_ACTION}
     * <li>{@link #LOAD_TEST_SUITE_ACTION}
     * <li>{@link #STORE_CLIENT_EVENT_ACTION}
     * <li>{@link #TIMEOUT_TEST_CASE_ACTION}
     * <li>{@link #CREATE_CLIENT_SIDE_FAILURE_ACTION}
     * <li>{@link #CREATE_EXCEPTION_ERROR_ACTION}
     * <li>{@link #START_RECORDING_ACTION}
     * <li>{@link #STOP_RECORDING_ACTION}
     * <li>{@link #RESTORE_ACTION}
     * </ul>
     */
    public static final String TESTCASE_DRIVER_ACTION_ARG = "action";
    public static final String TESTCASE_ID_ARG = "testCaseId";
    public static final String TESTCASE_CLASS_ARG = "testCaseClass";
    public static final String TESTSUITE_ID_ARG = "testSuiteId";

    /**
     * Specifies the request parameter for a client-side failure.
     */
    public static final String CLIENTSIDE_FAILURE_ARG = "clientSideFailure";

    /**
     * Specifies the action that loads an ad hoc test suite.
     */
    public static final String LOAD_AD_HOC_TEST_SUITE_ACTION = "loadAdHocTestSuite";

    /**
     * Specifies the action that shows the test result.
     */
    public static final String SHOW_TEST_RESULT_ACTION = "showTestResult";

    /**
     * Specifies the action that loads a test case.
     */
    public static final String LOAD_TEST_CASE_ACTION = "loadTestCase";

    /**
     * Specifies the action that loads a Java test class.
     */
    public static final String LOAD_TEST_CASE_CLASS_ACTION = "loadTestCaseClass";

    /**
     * Specifies the action that loads a test suite.
     */
    public static final String LOAD_TEST_SUITE_ACTION = "loadTestSuite";

    /**
     * Specifies the action that stores an event reported by the client.
     */
    public static final String STORE_CLIENT_EVENT_ACTION = "storeClientEvent";

    /**
     * Specifies the action that times out a test case.
     */
    public static final String TIMEOUT_TEST_CASE_ACTION = "timeoutTestCase";

    /**
     * Specifies the action that simulates a client JavaScript error.
     */
    public static final String CREATE_JAVASCRIPT_ERROR_ACTION = "createJavascriptErrorAction";

    /**
     * Specifies the action that simulates a client side failure.
     */
    public static final String CREATE_CLIENT_SIDE_FAILURE_ACTION = "createClientSideFailureAction";

    /**
     * Specifies the action that creates a test case error.
     */
    public static final String CREATE_EXCEPTION_ERROR_ACTION = "createTestCaseErrorAction";

    /**
     * Specifies the action that starts recording.
     */
    public static final String START_RECORDING_ACTION = "startRecording";

    /**
     * Specifies the action that stops recording.
     */
    public static final String STOP_RECORDING_ACTION = "stopRecording";

    /**
     * Specifies the action that restores a test environment to its original
     * state.
     */
    public static final String RESTORE_ACTION = "restore";

    /**
     * Specifies the action that starts recording a transaction.
     */
    public static final String START_RECORDING_TRANSACTION_ACTION = "startRecordingTransaction";

    /**
     * Specifies the action that stops recording a transaction.
     */
    public static final String STOP_RECORDING_TRANSACTION_ACTION = "stopRecordingTransaction";

    /**
     * Specifies the action that traces a client message.
     */
    public static final String TRACE_CLIENT_MESSAGE_ACTION = "traceClientMessage";

    /**
     * Specifies the action that pauses playback.
     */
    public static final String PAUSE_PLAYBACK_ACTION = "pausePlayback";

    static final String SHOW_TEST_RESULT_URI = "/testcasedriver?action=showTestResult";
    public static final String STORE_CLIENT_EVENT_URI = "/testcasedriver?action=storeClientEvent";
    public static final String START_RECORDING_TRANSACTION_URI = "/testcasedriver?action=startRecordingTransaction";
    public static final String STOP_RECORDING_TRANSACTION_URI = "/testcasedriver?action=stopRecordingTransaction";
    public static final String RESTORE_URI = "/testcasedriver?action=restore";

    /**
     * Shared sentinel for "nothing loaded". Its mediators are both null, so callers test the
     * mediators rather than the node for null.
     */
    private static final TestNode EMPTY_TEST_NODE = new TestNode();

    private TestNode m_currentTestNode = EMPTY_TEST_NODE;
    private TestResult m_testResult = new com.seldevia.web.test.TestResult();
    private TestCaseDriverActionHandler[] m_actionHandlers = null;
    private Map m_nodeIteratorStore = new Hashtable();
    private Map m_testCaseToNodeMap = new Hashtable();
    private ITestCaseNavigator m_navigator = null;
    private boolean m_bInitTestFramework = false;
    private Lifecycle.Manager m_lifecycleManager = null;

    // The following two data members are for harness archive support.
    // An instance of the harness (which must be a TestCaseDriver) can
    // be archived by putting the TestCaseDriver object into the hashtable.
    // See archiveHarness and restoreHarness.
    private static Hashtable g_archives = new Hashtable();
    private static long g_archiveIdCounter = 0;

    private boolean m_isPlaybackPaused = false;
    
    static Friend g_friend = new Friend();

    private TestCaseDriver() {
        // The first handler applicable to an action services it
        m_actionHandlers = new TestCaseDriverActionHandler[] {
            new TraceClientMessageActionHandler(this),
            new RestoreActionHandler(this),
            new StoreClientEventActionHandler(this),
            new InspectorActionHandler(this),
            new StartRecordingTransactionActionHandler(this),
            new StopRecordingTransactionActionHandler(this),

            new TimeoutTestCaseActionHandler(this),
            new CreateJavascriptErrorActionHandler(this),
            new CreateClientSideFailureActionHandler(this),
            new CreateExceptionErrorActionHandler(this),

            new LoadTestSuiteActionHandler(this),
            new LoadTestCaseActionHandler(this),
            new LoadTestCaseClassActionHandler(this),
            new LoadAdHocTestSuiteActionHandler(this),
            new ShowTestResultActionHandler(this),
            new PausePlaybackActionHandler(this),

            new StartRecordingActionHandler(this),
            new StopRecordingActionHandler(this),
            
        };
    }

    /**
     * Gets a TestCaseDriver instance.
     *
     *
     * @return TestCaseDriver object
     */
    public static synchronized TestCaseDriver getInstance() {
        // There is one driver per client session. It is wrapped in TransientObjectWrapper, and a
        // null get() (wrapper present but empty) is treated like a missing driver, so a fresh one
        // is built.
        TransientObjectWrapper objectWrapper = (TransientObjectWrapper) ClientSessionState.getAttribute(TESTCASE_DRIVER);
        TestCaseDriver driver = null;
        if (objectWrapper != null) {
            driver = (TestCaseDriver) objectWrapper.get();
        }
        if (driver == null) {
            driver = new TestCaseDriver();
            // Each new driver gets its own lifecycle manager, registered with PreferenceRestorer
            // before the driver is published into the session.
            driver.m_lifecycleManager = new Lifecycle.Manager();
            PreferenceRestorer.getInstance().initLifecycleListener(driver.m_lifecycleManager);
            ClientSessionState.setAttribute(TESTCASE_DRIVER, new TransientObjectWrapper(driver));
        }
        return driver;
    }

    /**
     * Archives the harness. The harness is live, that is, is running and being
     * used to support test cases. An archive is a memento of the harness that
     * can be restored later. To restore the harness for later use, call
     * <code>restoreHarness</code>.
     *
     * @see #restoreHarness(String)
     *
     * @return an identification of the newly created archive
     */
    public static synchronized String archiveHarness() {
        // Ids are sequential decimal strings starting at "0", so the first archive is stored under
        // keys prefixed "0.archive.". The counter is static, so ids are unique per class loader,
        // not per session.
        String archiveId = g_archiveIdCounter + "";
        g_archiveIdCounter++;
        String prefix = archiveId + ".archive.";
        // Live objects are stored and their state data is used in
        // restoring the harness.
        g_archives.put(prefix + TESTCASE_DRIVER, TestCaseDriver.getInstance());
        g_archives.put(prefix + "TestFrameworkBootstrapService", TestFrameworkBootstrapService.getArchive());
        g_archives.put(prefix + "Counter", Counter.getArchive());
        g_archives.put(prefix + "PreferenceRestorer", PreferenceRestorer.getArchive());
        return archiveId;
    }

    /**
     * Restores the harness (represented by class <code>TestCaseDriver</code>).
     * The harness can run test cases. An archive contains the state information
     * needed to restore the harness back to an operational state.
     *
     * @see #archiveHarness()
     *
     * @param archiveId
     *            an identification of an archive of live objects
     */
    static synchronized void restoreHarness(String archiveId) {
        String prefix = archiveId + ".archive.";
        // Archive entries are removed as they are restored, so each id can be restored only once;
        // a second call, or an unknown id, throws IllegalStateException. The other services are
        // restored only when the driver entry is present.
        Object archive = g_archives.remove(prefix + TESTCASE_DRIVER);
        if (archive instanceof TestCaseDriver) {
            ClientSessionState.setAttribute(TESTCASE_DRIVER, new TransientObjectWrapper(archive));
            TestFrameworkBootstrapService.restoreArchive(g_archives.remove(prefix + "TestFrameworkBootstrapService"));
            Counter.restoreArchive(g_archives.remove(prefix + "Counter"));
            PreferenceRestorer.restoreArchive(g_archives.remove(prefix + "PreferenceRestorer"));
        } else {
            throw new IllegalStateException("TestCaseDriver.restoreHarness can't restore with the specified archive");
        }
    }

    /**
     * Performs the action named in the request by calling the first action
     * handler applicable to it.
     *
     * @param request
     *            ServletRequest object
     * @param response
     *            ServletResponse object
     */
    public synchronized void serviceRequest(ServletRequest request, ServletResponse response) {
        // A null or unknown action name matches no handler and raises IllegalArgumentException.
        // The handler order in the constructor decides which handler wins when several apply.
        String actionName = request.getParameter(TESTCASE_DRIVER_ACTION_ARG);
        boolean isServiced = false;
        for (int i = 0; i < m_actionHandlers.length; ++i) {
            if (m_actionHandlers[i].isApplicable(actionName)) {
                // Bootstrap handlers initialise the framework lazily; the m_bInitTestFramework
                // flag makes repeated calls no-ops until deinitTestFramework clears it.
                if (m_actionHandlers[i].bootstrap()) {
                    initTestFramework(request);
                }
                m_actionHandlers[i].service(request, response);
                isServiced = true;
                break;
            }
        }
        if (!isServiced) {
            throw new IllegalArgumentException(actionName + " is not a valid action for " + TESTCASE_DRIVER + ".");
        }
    }

    /**
     * Gets the current test case.
     *
     * @return TestCase object
     */
    public synchronized TestCase getCurrentTestCase() {
        TestCase tc = null;
        if (getCurrentTestCaseMediator() != null) {
            tc = getCurrentTestCaseMediator().getTestCase();
        }
        return tc;
    }

    /**
     * Gets the name of the current test step.
     *
     * @return the name of the current test step, or null if there is none
     */
    public final synchronized String getCurrentTestStepName() {
        String name = null;
        // Like getCurrentTestCase, the mediator is checked for null, so this returns null when
        // no case is loaded.
        TestCaseMediator mediator = getCurrentTestCaseMediator();
        TestStep currentStep = mediator != null ? mediator.getCurrentTestStep() : null;
        if (currentStep != null) {
            name = currentStep.getName();
        }
        return name;
    }

    /**
     * Gets the current test suite.
     *
     * @return TestSuite object
     */
    public synchronized TestSuite getCurrentTestSuite() {
        TestSuite suite = null;
        if (m_currentTestNode.getTestSuiteMediator() != null) {
            suite = m_currentTestNode.getTestSuiteMediator().getTestSuite();
        }
        return suite;
    }

    /**
     * Gets the results of running the test case.
     *
     * @return TestResult object
     */
    public synchronized TestResult getTestResult() {
        return m_testResult;
    }

    /**
     * Checks whether a test is currently running.
     *
     * @return true if test is running, otherwise false
     */
    public static synchronized boolean inService() {
        return getInstance().getCurrentTestCaseMediator() != null;
    }

    /**
     * Gets the test case navigator, either the configured one or the default.
     *
     * @return ITestCaseNavigator object
     */
    public synchronized ITestCaseNavigator getNavigator() {
        // The navigator is created lazily from the "testcasenavigator" config class child. It
        // falls back to TestCaseNavigator when no config or class is given, or when instantiation
        // yields null.
        if (m_navigator == null) {
            IConfigElement navigatorConfig = TestFrameworkBootstrapService.getService().getConfigChildElement("testcasenavigator");
            if (navigatorConfig != null) {
                String className = navigatorConfig.getChildValue("class");
                if (className != null) {
                    m_navigator = (com.seldevia.web.test.ITestCaseNavigator) new ClassInstantiator(className, com.seldevia.web.test.ITestCaseNavigator.class).instantiate();
                }
            }
            if (m_navigator == null) {
                m_navigator = new TestCaseNavigator();
            }
        }
        return m_navigator;
    }

    /**
     * Initializes the test framework.
     *
     * @param request
     *            ServletRequest object
     */
    private synchronized void initTestFramework(ServletRequest request) {
        // The flag is set before init runs, so if init throws, later requests will not retry
        // initialisation. The navigator is cleared so it is re-read from the newly loaded
        // configuration.
        if (!m_bInitTestFramework) {
            m_bInitTestFramework = true;
            m_navigator = null;
            getTestResult().removeAllListeners();
            getTestResult().clearAll();
            TestFrameworkBootstrapService.getService().init(request);
        }
    }

    /**
     * Deinitializes the test framework.
     *
     * @param request
     *            ServletRequest object
     */
    synchronized void deinitTestFramework(ServletRequest request) {
        // The current case is unloaded before the service is deinitialised, because teardown may
        // still use the framework.
        if (m_bInitTestFramework) {
            unloadCurrentTestCase();
            TestFrameworkBootstrapService.getService().deinit(request);
            m_bInitTestFramework = false;
        }
    }

    /**
     * Constructs a URL that dispatches to the given URL through the redirect
     * page.
     *
     * @param request
     *            ServletRequest object
     * @param url
     *            TestCaseDriver query string
     * @return the dispatchable URL
     */
    static String makeDispatchableURL(ServletRequest request, String url) {
        // Sends the target through the redirect page as the __dmfUrl parameter. URLEncoder.encode
        // without a charset uses the platform default encoding.
        return Form.makeUrl(request, REDIRECT_URI + URLEncoder.encode(url));
    }

    /**
     * Gets the current test case.
     *
     */
    TestCaseMediator getCurrentTestCaseMediator() {
        return m_currentTestNode.getTestCaseMediator();
    }

    /**
     * Loads the next test node of a test suite.
     *
     * @param testSuite
     *            test suite to be run
     */
    void loadNewTestSuite(TestSuiteMediator testSuite) {
        TestNode nextTestNode = lookupNextTestNode(testSuite);
        if (nextTestNode != null) {
            loadNewTestNode(nextTestNode);
        }
    }

    /**
     * Loads the next test case.
     *
     * @param theCase
     *            next test case to be run
     */
    void loadNewTestCase(TestCaseMediator theCase) {
        // Standalone cases have no suite, so no suite lifecycle hooks run for them. They are still
        // mapped so that teardown can find their node.
        TestNode nextTestNode = new TestNode(null, theCase);
        m_testCaseToNodeMap.put(theCase, nextTestNode);
        loadNewTestNode(nextTestNode);
    }

    /**
     * Unloads the current test case.
     *
     */
    void unloadCurrentTestCase() {
        unloadCurrentTestNode();
    }

    /**
     * Loads the next test case in the current test suite.
     *
     */
    void nextTestCase() {
        // The suite is read before unloading, because unloading resets the current node to
        // EMPTY_TEST_NODE.
        TestSuiteMediator testSuite = m_currentTestNode.getTestSuiteMediator();
        unloadCurrentTestNode();
        if (testSuite != null) {
            TestNode nextTestNode = lookupNextTestNode(testSuite);
            if (nextTestNode != null) {
                loadNewTestNode(nextTestNode);
            }
        }
    }

    /**
     * Gets the URL of the current test case.
     *
     * @param request
     *            ServletRequest object
     * @param allowEmptyURL
     *            specifies whether an empty URL is allowed
     * @return String containing URL of the current test case
     * @throws NoMoreTestCase
     *             if the test case does not exist
     */
    String getCurrentTestCaseURL(ServletRequest request, boolean allowEmptyURL) throws NoMoreTestCase {
        // On a failed URL lookup the case is skipped and the lookup retried recursively on the
        // next case. This repeats until a case yields a URL or NoMoreTestCase is thrown because no
        // case is current.
        String testCaseURL = null;
        TestCaseMediator currentTestCase = getCurrentTestCaseMediator();
        if (currentTestCase != null) {
            TestResult testResult = getTestResult();
            TestCaseActionInvoker actionInvoker = new TestCaseActionInvoker(currentTestCase, testResult);
            GetTestURLAction action = new GetTestURLAction(request, allowEmptyURL);
            if (actionInvoker.invoke(action)) {
                testCaseURL = action.getURL();
            } else {
                if (Trace.TESTCASE) {
                    Trace.println("TestCaseDriver.getCurrentTestCaseURL: fail to get test URL for test case - " + currentTestCase.traceTestCase());
                }
                nextTestCase();
                testCaseURL = getCurrentTestCaseURL(request, allowEmptyURL);
            }
        } else {
            throw new NoMoreTestCase();
        }
        return testCaseURL;
    }

    /**
     * The order is suite pre-setup hook, then lifecycle notify plus doSetUp. If the pre-setup hook
     * fails, the method returns at once, so neither setUp nor a matching post-teardown hook runs
     * for that case.
     */
    private void setUpTestCase(TestCaseMediator theCase) {
        if (Trace.TESTCASE) {
            Trace.println(" ");
            Trace.println("TestCaseDriver.setUpTestCase: set up " + theCase.traceTestCase());
        }

        TestCaseActionInvoker actionInvoker = new TestCaseActionInvoker(theCase, getTestResult());
        TestNode node = (com.seldevia.web.test.TestCaseDriver.TestNode) m_testCaseToNodeMap.get(theCase);
        if (node != null && node.getTestSuiteMediator() != null) {
            if (!actionInvoker.invoke(new TestSuiteLifecycleAction(node.getTestSuiteMediator(), m_lifecycleManager, true))) {
                return;
            }
        }

        boolean bSuccess = actionInvoker.invoke(new TestCaseActionInvoker.IAction() {
            public boolean execute(TestCaseMediator theCase, com.seldevia.web.test.TestResult testResult) {
                m_lifecycleManager.notifyTestCaseSetup(theCase);
                theCase.doSetUp(testResult);
                return true;
            }
        });

        // A case that adds no steps in setUp is torn down immediately. loadNewTestNode then sees
        // hasMoreTestStep false and moves on to the next case.
        if (bSuccess && theCase.hasMoreTestStep() == false) {
            if (Trace.TESTCASE) {
                Trace.println("TestCaseDriver.setUpTestCase: skipped testcase (no test step added during setUp)= " + theCase.traceTestCase());
            }
            tearDownTestCase(theCase);
        } else if (!bSuccess) {
            if (Trace.TESTCASE) {
                Trace.println("TestCaseDriver.setUpTestCase: bad testcase (setUp failed)= " + theCase.traceTestCase());
            }
            if (node != null && node.getTestSuiteMediator() != null) {
                actionInvoker.invoke(new TestSuiteLifecycleAction(node.getTestSuiteMediator(), m_lifecycleManager, false));
            }
        }
    }

    /**
     * Idempotent through hasTornDown. The teardown, lifecycle notify and suite hook each run in
     * their own invoker, so a failure in one does not skip the others. Success is reported only
     * when all three succeed.
     */
    void tearDownTestCase(TestCaseMediator theCase) {
        if (theCase.hasTornDown()) {
            return;
        }

        if (Trace.TESTCASE) {
            Trace.println("TestCaseDriver.tearDownTestCase: tear down " + theCase.traceTestCase());
        }

        TestCaseActionInvoker actionInvoker = new TestCaseActionInvoker(theCase, getTestResult());
        boolean bTearDownSucc = actionInvoker.invoke(new TestCaseActionInvoker.IAction() {
            public boolean execute(TestCaseMediator theCase, com.seldevia.web.test.TestResult testResult) {
                theCase.doTearDown(testResult);
                theCase.updateOutputValues();
                return true;
            }
        });

        actionInvoker = new TestCaseActionInvoker(theCase, getTestResult());
        boolean bNotifySucc = actionInvoker.invoke(new TestCaseActionInvoker.IAction() {
            public boolean execute(TestCaseMediator theCase, com.seldevia.web.test.TestResult testResult) {
                m_lifecycleManager.notifyTestCaseTearDown(theCase);
                return true;
            }
        });

        boolean bSucc = true;
        // Removing the map entry pairs this suite post-teardown hook with the pre-setup hook run
        // in setUpTestCase.
        TestNode node = (com.seldevia.web.test.TestCaseDriver.TestNode) m_testCaseToNodeMap.remove(theCase);
        if (node != null && node.getTestSuiteMediator() != null) {
            bSucc = actionInvoker.invoke(new TestSuiteLifecycleAction(node.getTestSuiteMediator(), m_lifecycleManager, false));
        }

        if (bSucc && bTearDownSucc && bNotifySucc) {
            theCase.reportSuccess(getTestResult(), true);
        }
    }

    static Friend getFriend() {
        return g_friend;
    }

    /**
     * Always leaves the driver on EMPTY_TEST_NODE, even when teardown is postponed. A pending case
     * that is not torn down here stays in the case-to-node map until a later tearDownTestCase call
     * removes it.
     */
    private void unloadCurrentTestNode() {
        TestCaseMediator theCase = m_currentTestNode.getTestCaseMediator();
        if (theCase != null) {
            if (theCase.isActionPending()) {
                TestSuiteMediator testSuite = m_currentTestNode.getTestSuiteMediator();
                // Pending actions are stopped only when neither this suite nor any ancestor waits
                // for pending work; otherwise they are left for the wait loop below.
                if (testSuite == null || (!testSuite.isWaitForPending()) && (!testSuite.isAncestorWaitForPending())) {
                    if (Trace.TESTCASE) {
                        Trace.println("TestCaseDriver.unloadCurrentTestNode: stop action-pending for testcase " + theCase.traceTestCase());
                    }
                    theCase.stopActionPending(getTestResult());
                }
            }

            if (!theCase.isPending()) {
                tearDownTestCase(theCase);
            } else {
                if (Trace.TESTCASE && !theCase.hasTornDown()) {
                    Trace.println("TestCaseDriver.unloadCurrentTestNode: postpone tearing down pending testcase " + theCase.traceTestCase());
                }

                TestSuiteMediator testSuite = m_currentTestNode.getTestSuiteMediator();
                if (testSuite != null) {
                    if (testSuite.isWaitForPending() || testSuite.isAncestorWaitForPending()) {
                        // Polls every 500 ms with no upper bound while holding whatever lock the
                        // caller holds, so a request blocks until the async job finishes. An
                        // interrupt is rethrown as IllegalArgumentException and the interrupt flag
                        // is not restored.
                        while (theCase.isAsyncPending()) {
                            if (Trace.TESTCASE) {
                                Trace.println("TestCaseDriver.unloadCurrentTestNode: waiting for async job completion for testcase " + theCase.traceTestCase());
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                throw new IllegalArgumentException(e.getMessage());
                            }
                        }
                        // Under waitforpending, async work may finish but pending actions may not;
                        // one still present after the wait is recorded as an error on the case.
                        if (theCase.isActionPending()) {
                            TestCaseError error = new TestCaseError("Test cases pending on actions are not allowed when waitforpending is true!");
                            theCase.reportError(getTestResult(), error);
                        }
                    } else {
                        if (Trace.TESTCASE) {
                            Trace.println("TestCaseDriver.unloadCurrentTestNode: async pending test case without waitforpending: " + theCase.traceTestCase());
                        }
                    }
                }
            }
        }
        m_currentTestNode = EMPTY_TEST_NODE;
    }

    /**
     * Unloads (and may tear down) the current node before setting up the new one, so at most one
     * test case is live at a time. A node whose case has no steps after setUp is never made
     * current; the suite is advanced recursively instead, so a run of empty cases deepens the call
     * stack by one frame per skipped case.
     */
    private void loadNewTestNode(TestNode node) {
        unloadCurrentTestNode();
        
        TestCaseMediator theCase = node.getTestCaseMediator();
        TestSuiteMediator testSuite = node.getTestSuiteMediator();
        setUpTestCase(theCase);
        
        if (theCase.hasMoreTestStep() == false) {
            if (testSuite != null) {
                TestNode nextNode = lookupNextTestNode(testSuite);
                if (nextNode != null) {
                    loadNewTestNode(nextNode);
                }
            }
        } else {
            m_currentTestNode = node;
        }
    }

    /**
     * Depth-first search for the next runnable case. Each suite keeps one stored iterator, so
     * repeated calls resume where the last one stopped rather than restarting. Returns null only
     * when this suite and every ancestor are exhausted.
     */
    private TestNode lookupNextTestNode(TestSuiteMediator testSuite) {
        TestNode nextNode = null;
        // An exception from next() is reported and the loop continues with the same iterator; if
        // that iterator keeps throwing without advancing, this loop does not end on its own.
        for (Iterator iter = getSuiteNodeIterator(testSuite); iter.hasNext();) {
            try {
                Object suiteNode = iter.next();
                if (suiteNode instanceof TestCaseMediator) {
                    // found a test case
                    nextNode = new TestNode(testSuite, (TestCaseMediator) suiteNode);
                    m_testCaseToNodeMap.put(suiteNode, nextNode);
                    break;
                } else if (suiteNode instanceof TestSuiteMediator) {
                    // found a sub test suite, lookup the first
                    // non-empty test case
                    nextNode = lookupNextTestNode((TestSuiteMediator) suiteNode);
                    if (nextNode != null) {
                        break;
                    }
                }
            } catch (Exception e) {
                // report the system error
                testSuite.abortTransaction();
                TestCaseError error = new TestCaseError("Failed to lookup next testnode", e);
                TestCaseMediator.reportSystemError(getTestResult(), testSuite, error);
            }
        }

        // Reaching here with null means this suite is exhausted, so its post-teardown hook runs
        // before climbing to the parent. A null actionInvoker test case is used because no case is
        // current at this point.
        if (nextNode == null) {
            // current test suite has ended
            TestCaseActionInvoker actionInvoker = new TestCaseActionInvoker(null, m_testResult);
            actionInvoker.setContainer(testSuite);
            actionInvoker.invoke(new TestSuiteLifecycleAction(testSuite, m_lifecycleManager, false));

            // goes up to parent test suite (if any) to look for more test cases
            if (testSuite.getParent() != null) {
                nextNode = lookupNextTestNode(testSuite.getParent());
            }
        }

        return nextNode;
    }

    /**
     * Iterators are cached per suite mediator and never removed, so a suite that is loaded again
     * resumes from its old position instead of starting over.
     */
    private Iterator getSuiteNodeIterator(TestSuiteMediator testSuite) {
        Iterator iter = (Iterator) m_nodeIteratorStore.get(testSuite);
        if (iter == null) {
            iter = testSuite.iterator();

            m_nodeIteratorStore.put(testSuite, iter);
        }

        return iter;
    }

    Lifecycle.Manager getLifeCycleManager() {
        return m_lifecycleManager;
    }

    boolean isPlaybackPaused() {
        return m_isPlaybackPaused;
    }

    void pausePlayback(boolean pause) {
        m_isPlaybackPaused = pause;
    }

    void abortTestRun() {
        unloadCurrentTestCase();
    }

    /**
     * The private constructor means only this class can create the instance; code that can obtain
     * it through getFriend is treated as trusted by the package.
     */
    public static class Friend {
        private Friend() {
        }
    }

    private static class TestSuiteLifecycleAction implements TestCaseActionInvoker.IAction {
        private TestSuiteMediator m_testSuiteMediator = null;
        private Lifecycle.Manager m_lifecycleManager = null;
        private boolean m_preSetup = false;

        TestSuiteLifecycleAction(TestSuiteMediator mediator, Lifecycle.Manager lifecycleManager, boolean preSetup) {
            m_testSuiteMediator = mediator;
            m_lifecycleManager = lifecycleManager;
            m_preSetup = preSetup;
        }

        public boolean execute(TestCaseMediator theCase, TestResult result) {
            if (m_preSetup) {
                m_testSuiteMediator.onPreSetUpTestCase(theCase, m_lifecycleManager, result);
            } else {
                m_testSuiteMediator.onPostTearDownTestCase(theCase, m_lifecycleManager, result);
            }
            return true;
        }
    }

    private static class GetTestURLAction implements TestCaseActionInvoker.IAction {
        private ServletRequest m_request = null;
        private String m_url = null;
        private boolean m_allowEmptyURL = false;

        GetTestURLAction(ServletRequest request, boolean allowEmptyURL) {
            m_request = request;
            m_allowEmptyURL = allowEmptyURL;
        }

        public boolean execute(TestCaseMediator theCase, TestResult testResult) {
            boolean bSuccess = true;
            if (!theCase.isBad()) {
                m_url = theCase.getTestURL(m_request);
                // A null URL is reported as "null" in the error text. Returning false makes
                // getCurrentTestCaseURL skip to the next case.
                if (!m_allowEmptyURL && (m_url == null || m_url.length() == 0)) {
                    theCase.reportError(testResult, new TestCaseError("test case failed to return any legitimate URL: " + m_url));
                    bSuccess = false;
                }
            } else {
                bSuccess = false;
            }
            return bSuccess;
        }

        String getURL() {
            return m_url;
        }
    }

    static class NoMoreTestCase extends Exception {
    }

    private static class TestNode {
        TestCaseMediator m_testCaseMediator;
        TestSuiteMediator m_testSuiteMediator;

        TestNode(TestSuiteMediator suiteMediator, TestCaseMediator caseMediator) {
            m_testSuiteMediator = suiteMediator;
            m_testCaseMediator = caseMediator;
        }

        TestNode() {
            m_testSuiteMediator = null;
            m_testCaseMediator = null;
        }

        TestCaseMediator getTestCaseMediator() {
            return m_testCaseMediator;
        }

        TestSuiteMediator getTestSuiteMediator() {
            return m_testSuiteMediator;
        }
    }
}
