/*
 * Records user interaction with web forms as generated Java test step classes, keeping one
 * recorder per request thread in thread-local storage. Static methods that require a
 * TestCaseDriver.Friend token start and stop a recording session, write class and optional config
 * headers and footers to RecordingMedium, and archive or restore the session-wide stores. During a
 * request, handlers such as onChangeEvent, onServerEvent, onWebformTagStart, onNest, onReturn and
 * the render start and finish pair lazily initialize the recorder from the session's InfoStore and
 * collect control events. finishProcessRecording turns those events into a step class saved in
 * StepStore, then deinit hands the form and transport back to InfoStore and marks the thread's
 * recorder as de-initialized. Global flags and the ignoreControlEvent, pauseRecording and
 * concurrentRequest transactions decide what is recorded.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormRequest;
import com.seldevia.web.form.FormRequestId;
import com.seldevia.web.form.IParams;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionListener;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.test.PreferenceRestorer;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.Trace;
import com.seldevia.web.test.util.ClassInstantiator;
import com.seldevia.web.test.validation.ITestStepActionValidationProducer;
import com.seldevia.web.util.SequentialNumberGenerator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * Instance fields hold per-request state, filled between init and deinit and reset by
 * releaseTestStep. Static fields hold recording state shared by every thread.
 */
public class TestStepRecorder implements IParams
{
    // recorder info usable from all classes in this package
    // ---------------------------------------------------------
    private boolean m_initialized = false;
    /**
     * Set during init to the transport taken from InfoStore, or to the
     * CONCURRENT_REQUEST_TRANSPORT marker when another request already holds it. getTransport and
     * isConcurrentRequest read it, and deinit hands it back to InfoStore.saveInfo as the old
     * transport.
     */
    private Transport m_lastRecordedTransport = null;
    /**
     * The first form seen by onWebformTagStart in this request. flushAndClearRecorder passes it to
     * deinit, so a recorder flushed at request end saves that form's info.
     */
    private Form m_currentForm = null;

    // non-persistent information when server events are processed
    // ---------------------------------------------------------
    private boolean m_inStopRecording = false;
    /**
     * Action name from onExecuteAction, exposed to package classes through getActionExecuted until
     * releaseTestStep resets it.
     */
    private String m_actionExecuted = null;
    private ValidationActionListenerWrapper m_actionListener = null;
    /**
     * When true, getTransport returns EMPTY_TRANSPORT instead of the last recorded transport.
     */
    private boolean m_ignoreTransportForm = false;
    private boolean m_isAsyncJobLaunched = false;
    private String m_componentLaunched = null;
    private String m_serverEventName = null;
    /**
     * True once finishProcessRecording has saved a non-empty step class. saveInfo receives it as
     * oldTransportIsUsed, and saveNormalTransport keeps an old transport only when it is false.
     */
    private boolean m_stepClassProduced = false;

    /**
     * Maps test URL parameter names to aliases parsed from the testURLAliases request parameter.
     * Looked up by getTestUrlVariableAlias and cleared by releaseTestStep.
     */
    private Hashtable<String, String> m_testUrlParameterAliasMap = new Hashtable();
    /**
     * A safe-mode recorder refuses init with an IllegalStateException, and onWebformTagStart
     * returns early for it, so nothing is recorded through it.
     */
    private boolean m_safeMode = false;
    private ControlEventManager m_eventManager = new ControlEventManager();
    private VariableManager m_variableManager = new VariableManager();
    private UIValidationManager m_validationManager = new UIValidationManager();
    /**
     * Taken from the session's InfoStore during init, so every recorder of one client session
     * shares the same generator.
     */
    private SequentialNumberGenerator m_numberGenerator = null;
    /**
     * Text lines describing each form seen in this request, appended by addFormInfo and handed to
     * InfoStore.saveInfo on deinit as the recorded info.
     */
    private List<String> m_webFormInfo = new ArrayList();
    /**
     * Reserved from FIFOPrinter during init and released in saveInfo. finishProcessRecording
     * pushes the generated step text into this entry.
     */
    private FIFOPrinter.Entry m_printEntry = null;

    /**
     * Created with the instance and set to null by releaseTestStep.
     */
    private TransactionManager m_transactionManager = new TransactionManager();

    // --------------------------------------------------------
    private static List<String> g_ignorableServerEvents = null;
    private static List<String> g_ignorableAttributeNames = null;

    // --------- static variables for recording related information
    // --------------------------------------------------------
    // thread-local storage space for recorder
    private static final ThreadLocal<TestStepRecorder> g_recorder = new ThreadLocal();

    /**
     * True between startRecording and stopRecording, and read by every thread. isRecording
     * additionally treats an active pause as not recording.
     */
    private static boolean g_isRecording = false;
    /**
     * Set when startRecording receives a non-empty configPath, and cleared by stopRecording after
     * the config footer is written.
     */
    private static boolean g_isRecordingConfig = false;
    /**
     * Set by archiveRecording and cleared by restoreRecording. While it is true, isRecording
     * ignores pause and deinit leaves transactions untouched.
     */
    private static boolean g_isArchivingRecording = false;
    /**
     * Post-incremented per archive, so the first archive id is "0" and the next is "1".
     */
    private static long g_archiveIdCounter = 0;
    /**
     * Store snapshots keyed as "<archiveId>.archive.<StoreName>", for example
     * "0.archive.StepStore". restoreRecording removes them.
     */
    private static Map<String, Object> g_archives = new Hashtable();
    /**
     * Built once by getClientUserEventCreators from the configured classes.
     */
    private static IClientUserEventCreator[] g_clientEventCreators = null;

    // a marker to notify an already de-initialized recorder
    private static final TestStepRecorder DE_INITED_RECORDER = new TestStepRecorder(true);

    /**
     * Class names listed under the inspectionresistantcontrols config element, loaded on the first
     * isInspectionResistant call.
     */
    private static Set<String> g_inspectionResistantControls = null;
    /**
     * Cache from a control class name to its computed resistance, so the superclass walk runs once
     * per class name.
     */
    private static Map<String, Boolean> g_isControlInspectionResistant = new HashMap();

    // ----------------------configuration constants----------------------------
    private static final String ADDITIONAL_IMPORT_CLASSES_ELEMENT = "importclasses";
    private static final String CLASS_ELEMENT = "class";
    /**
     * Lazily loaded import class names. getImportClasses hands out this list itself.
     */
    private static List<String> g_importClasses = null;

    /**
     * ClientSessionState attribute under which the session's InfoStore is kept.
     */
    private static final String INFO_STORE = "recorderInfoStore";
    /**
     * onServerEvent does not overwrite the remembered server event name with this event.
     */
    private static final String ONACTION = "onaction";
    /**
     * testURLAliases has the form "name:alias,name2:alias2", with pairs split on the comma and
     * each pair split on the first colon.
     */
    private static final String TEST_URL_PARAMETER_ALIAS_DELIMITER = ",";
    private static final String PARAMETER_ALIAS_DELIMITER = ":";

    // ------------------- test url parameters used in tests---------------------
    private static final String CLASS_NAME = "className";
    private static final String CLASS_DIR = "classDir";
    private static final String CLASS_PACKAGE = "classPackage";
    private static final String TEST_CASE_ID = "testCaseId";
    private static final String CONFIG_PATH = "configPath";
    private static final String TEST_URL = "testURL";
    private static final String TEST_URL_ALIASES = "testURLAliases";

    // ------------- reserved control event argument name -------------
    public final static String UNNAMED_CTRL_EVENT_ARG = "unnamedControlEvent";

    // ------------- special transaction name ---------------------
    public final static String IGNORE_CONTROL_EVENT_TRANSACTION = "ignoreControlEvent";
    public final static String PAUSE_RECORDING_TRANSACTION = "pauseRecording";
    public final static String CONCURRENT_REQUEST_TRANSACTION = "concurrentRequest";

    // ------------------ request parameter names ----------------------
    public final static String RECORDING_TRANSACTION_INVOKER = "__dmfRecordingTransactionInvoker";
    /**
     * A request with this parameter set to "true" makes its form a not-preferred transport in
     * InfoStore.
     */
    public final static String NOT_PREFERRED_TRANSPORT = "__dmfNotPreferredRecordingTransport";

    /**
     * Passed to TestFrameworkBootstrapService and PreferenceRestorer as the access token. Only
     * this class can construct a Friend, because its constructor is private.
     */
    static Friend g_friend = null;

    // shared marker instances
    private static final Transport CONCURRENT_REQUEST_TRANSPORT;
    private static final Transport EMPTY_TRANSPORT;

    /**
     * Creates the token and the markers, and registers the pause transaction with
     * TransactionManager.designateGlobal before any recorder method runs.
     */
    static
    {
        g_friend = new Friend();
        CONCURRENT_REQUEST_TRANSPORT = new Transport();
        EMPTY_TRANSPORT = new Transport();

        TransactionManager.designateGlobal(PAUSE_RECORDING_TRANSACTION);
    }

    // ---------------------------initialization------------------------------
    private TestStepRecorder(boolean safeMode)
    {
        m_safeMode = safeMode;
    }

    public static TestStepRecorder getInstance()
    {
        // On the first call in a thread a normal recorder is created. After deinit the marker is
        // found, and a fresh safe-mode recorder replaces it for the rest of the thread until
        // flushAndClearRecorder sets the slot to null.
        TestStepRecorder recorder = (TestStepRecorder)g_recorder.get();
        if (recorder == null)
        {
            recorder = new TestStepRecorder(false);
            g_recorder.set(recorder);
        }
        else if (recorder == DE_INITED_RECORDER)
        {
            if (Trace.TESTRECORDER)
                Trace.println("*** Try to retrieve a already de-initialized recorder, will return a 'safe-mode' recorder ***");
            recorder = new TestStepRecorder(true);
            g_recorder.set(recorder);
        }
        return recorder;
    }

    public TransactionManager getTransactionManager()
    {
        return m_transactionManager;
    }

    // -------------------- static public methods used by multiple classes
    // ------------------------------
    public static void storeClientUserEvent(final String formId, final String controlTestId, final String eventName, final String eventArgs, TestCaseDriver.Friend friend)
    {
        // can't use assert(), we really want an exception always
        if (friend == null)
            throw new IllegalArgumentException("TestStepRecorder.storeClientUserEvent can be invoked by TestCaseDriver.Friend only");

        // While ignoreControlEvent is active the client event is only traced and dropped.
        // Otherwise it is hoarded in ControlEventManager through a FIFOActionExecutor, and a later
        // recorder init picks it up through processClientUserEventHoard.
        boolean active = TransactionManager.isActive(IGNORE_CONTROL_EVENT_TRANSACTION);
        if (!active)
        {
            FIFOActionExecutor exec = new FIFOActionExecutor();
            exec.go(new FIFOActionExecutor.IAction()
            {
                public void execute()
                {
                    ControlEventManager.hoardClientUserEvent(formId, controlTestId, eventName, eventArgs);
                }
            });
        }

        if (Trace.TESTRECORDER && active)
            Trace.println("ignoreControlEvent transaction is active, ignore: form=" + formId + ", testId=" + controlTestId + ", eventName=" + eventName
                    + ", eventArgs=" + eventArgs);
    }

    // starts a recording transaction on behalf of a client
    public static void startRecordingTransaction(String transaction, String invoker, TestCaseDriver.Friend friend)
    {
        // Only holders of a TestCaseDriver.Friend may start transactions. An explicit throw is
        // used because a failed assert is not always raised.
        if (friend == null)
            throw new IllegalArgumentException("TestStepRecorder.startRecordingTransaction can be invoked by TestCaseDriver.Friend only");

        // The invoker is recorded with the transaction so that stopRecordingTransaction and deinit
        // can stop only transactions started by the same client.
        TransactionManager.start(transaction, invoker);
    }

    // stops a recording transaction on behalf of a client
    public static void stopRecordingTransaction(String transaction, String invoker, TestCaseDriver.Friend friend)
    {
        if (friend == null)
            throw new IllegalArgumentException("TestStepRecorder.stopRecordingTransaction can be invoked by TestCaseDriver.Friend only");

        // stop the transaction only when it is started by this client
        boolean startedBy = TransactionManager.isStartedBy(transaction, invoker);
        if (startedBy)
        {
            TransactionManager.stop(transaction, invoker);
        }

        // A stop request for a transaction that the invoker no longer owns is just traced, with no
        // exception.
        if (Trace.TESTRECORDER && !startedBy)
        {
            Trace.println("Ignore the client-side request as the recording transaction " + transaction + " by " + invoker + " is no longer active");
        }
    }

    public static void onRequestStart()
    {
        // Only traces the start of a request; no recorder is created here.
        if (Trace.TESTRECORDER)
            Trace.println("--------------- start request " + Thread.currentThread().getName() + "--------------------");
    }

    public static synchronized boolean isInspectionResistant(String controlClassName)
    {
        // A cached answer is returned before any configuration or class loading work is done.
        Boolean isControlInspectionResistant = (Boolean)g_isControlInspectionResistant.get(controlClassName);

        if (isControlInspectionResistant != null)
        {
            return isControlInspectionResistant.booleanValue();
        }

        // The configured set is loaded once. Empty or null control values are skipped rather than
        // rejected.
        if (g_inspectionResistantControls == null)
        {
            g_inspectionResistantControls = new HashSet();
            IConfigElement configChildElement = TestFrameworkBootstrapService.getService().getConfigChildElement("inspectionresistantcontrols");
            if (configChildElement != null)
            {
                Iterator childElements = configChildElement.getChildElements("control");
                while (childElements.hasNext())
                {
                    IConfigElement configElement = (IConfigElement)childElements.next();
                    String value = configElement.getValue();
                    if ((value != null) && (value.length() > 0))
                    {
                        g_inspectionResistantControls.add(value);
                    }
                }
            }
        }

        // a control is resistant when its class or any ancestor class is configured
        boolean resistant = false;
        try
        {
            // Walks from the control class up to Object, whose superclass is null. For a class
            // Derived extending Base, with only Base configured, Derived gives false, then Base
            // gives true, and the loop stops.
            for (Class clazz = Class.forName(controlClassName); clazz != null; clazz = clazz.getSuperclass())
            {
                resistant = g_inspectionResistantControls.contains(clazz.getName());

                if (resistant)
                    break;
            }
        }
        catch (ClassNotFoundException cnf)
        {
            // No result is cached when the class cannot be loaded, so every later call for that
            // name tries again and throws again.
            throw new IllegalStateException("Control class or control class ancestor could not be found!", cnf);
        }

        // The result is cached under the name as given, so later calls skip the superclass walk.
        Boolean booleanResistant = resistant ? Boolean.TRUE : Boolean.FALSE;
        g_isControlInspectionResistant.put(controlClassName, booleanResistant);
        return resistant;
    }

    // releases the recorder retained by the thread in thread-local storage
    public static void onRequestFinish()
    {
        // Both the null and the marker cases are excluded, because only a live recorder has a
        // current form to trace.
        TestStepRecorder recorder = (TestStepRecorder)g_recorder.get();
        if (recorder != null && recorder != DE_INITED_RECORDER && Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.onRequestFinish: form = " + getFormIdTrace(recorder.m_currentForm));

        // Saves the live recorder's state and leaves the thread-local slot empty, so the next
        // request on this pooled thread starts with a fresh, non-safe-mode recorder.
        flushAndClearRecorder();

        if (Trace.TESTRECORDER)
        {
            Trace.println("--------------- end request " + Thread.currentThread().getName() + "--------------------");
            Trace.println("");
        }
    }

    private static void flushAndClearRecorder()
    {
        // deinit with addToHistory false saves the info without adding the form to the requested
        // form history. deinit sets the marker, which the following line then replaces with null.
        TestStepRecorder recorder = (TestStepRecorder)g_recorder.get();
        if (recorder != null && recorder != DE_INITED_RECORDER)
        {
            if (Trace.TESTRECORDER)
                Trace.println("TestStepRecorder.flushAndClearRecorder: form = " + getFormIdTrace(recorder.m_currentForm));
            recorder.deinit(recorder.m_currentForm, false);
        }

        // clear recorder instance for the thread
        g_recorder.set(null);
    }

    public static boolean isRecording()
    {
        // Reads the global flags without taking the class lock.
        boolean recording = g_isRecording;

        // a paused recording counts as not recording unless a recording is archived
        if (recording && !g_isArchivingRecording && TransactionManager.isActive(PAUSE_RECORDING_TRANSACTION))
        {
            recording = false;
        }

        return recording;
    }

    public static boolean isRecordingConfig()
    {
        return g_isRecordingConfig;
    }

    public static boolean isRecordingPaused()
    {
        // Unlike isRecording, this ignores whether a recording is archived.
        return g_isRecording && TransactionManager.isActive(PAUSE_RECORDING_TRANSACTION);
    }

    public static boolean isInspectionModeEnabled()
    {
        // Inspection mode applies only while recording is active and not paused, and only when a
        // config file is also being recorded.
        if (TestStepRecorder.isRecording() && TestStepRecorder.isRecordingConfig())
        {
            return TestFrameworkBootstrapService.getService().isInspectionModeEnabled();
        }
        else
        {
            return false;
        }
    }

    public static synchronized String archiveRecording()
    {
        // refuse to archive while an ignoreControlEvent or pauseRecording transaction is active
        if (TransactionManager.isActive(IGNORE_CONTROL_EVENT_TRANSACTION) || (TransactionManager.isActive(PAUSE_RECORDING_TRANSACTION)))
            throw new IllegalStateException("Try to archive a recording while the 'ignoreControlEvent' or 'ignoreRecording' transaction is still active");

        if (g_isArchivingRecording)
            throw new IllegalStateException("Try to archive a recording that is being archived");

        // With the counter at 0, the id is "0" and keys look like "0.archive.InfoStore". The
        // counter then becomes 1.
        final String archiveId = (g_archiveIdCounter++) + "";
        final String archivePrefix = archiveId + ".archive.";
        // Each store's getArchive result is stored under the same prefix, and restoreRecording
        // uses that prefix to restore them. InfoStore.getArchive returns the live session store
        // object.
        g_archives.put(archivePrefix + "TestFrameworkBootstrapService", TestFrameworkBootstrapService.getArchive(g_friend));
        g_archives.put(archivePrefix + "ComponentManager", ComponentManager.getArchive());
        g_archives.put(archivePrefix + "RequestedFormHistoryManager", RequestedFormHistoryManager.getArchive());
        g_archives.put(archivePrefix + "ControlEventManager", ControlEventManager.getArchive());
        g_archives.put(archivePrefix + "RecordingMedium", RecordingMedium.getArchive());
        g_archives.put(archivePrefix + "InfoStore", InfoStore.getArchive());
        g_archives.put(archivePrefix + "StepStore", StepStore.getArchive());
        g_archives.put(archivePrefix + "ValidationProducerStore", ValidationProducerStore.getArchive());
        g_archives.put(archivePrefix + "PreferenceRestorer", PreferenceRestorer.getArchive(g_friend));

        // The flag is set only after all stores are snapshotted. From then on isRecording ignores
        // pause, and deinit leaves transactions alone.
        g_isArchivingRecording = true;
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.archiveRecording archived recording of archive id: " + archiveId);
        return archiveId;
    }

    /**
     * Clears the archiving flag first, then hands each snapshot back to its store while removing
     * it from the map. An archiveId that names no archive makes each remove return null, and
     * InfoStore.restoreArchive would then throw IllegalStateException.
     */
    public static synchronized void restoreRecording(final String archiveId, TestCaseDriver.Friend friend)
    {
        // can't use assert(), we really want an exception always
        if (friend == null)
            throw new IllegalArgumentException("TestStepRecorder.restoreRecording can be invoked by TestCaseDriver.Friend only");

        // Only one archive can exist at a time, because archiveRecording throws while the flag is
        // set and this method throws when it is not set.
        if (g_isArchivingRecording)
            g_isArchivingRecording = false;
        else
            throw new IllegalStateException("Try to restore a recording that has never been archived");

        final String archivePrefix = archiveId + ".archive.";
        TestFrameworkBootstrapService.restoreArchive(g_archives.remove(archivePrefix + "TestFrameworkBootstrapService"), g_friend);
        ComponentManager.restoreArchive(g_archives.remove(archivePrefix + "ComponentManager"));
        RequestedFormHistoryManager.restoreArchive(g_archives.remove(archivePrefix + "RequestedFormHistoryManager"));
        ControlEventManager.restoreArchive(g_archives.remove(archivePrefix + "ControlEventManager"));
        RecordingMedium.restoreArchive(g_archives.remove(archivePrefix + "RecordingMedium"));
        InfoStore.restoreArchive(g_archives.remove(archivePrefix + "InfoStore"));
        StepStore.restoreArchive(g_archives.remove(archivePrefix + "StepStore"));
        ValidationProducerStore.restoreArchive(g_archives.remove(archivePrefix + "ValidationProducerStore"));
        PreferenceRestorer.restoreArchive(g_archives.remove(archivePrefix + "PreferenceRestorer"), g_friend);

        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.restoreRecording restored recording of archive id: " + archiveId);
    }

    public static synchronized String startRecording(ServletRequest request, StringBuffer responseMessage, TestCaseDriver.Friend friend)
    {
        // can't use assert(), we really want an exception always
        if (friend == null)
            throw new IllegalArgumentException("TestStepRecorder.startRecording can be invoked by TestCaseDriver.Friend only");

        // url stays null when recording is already in progress, so the caller then receives null.
        String url = null;
        if (!g_isRecording)
        {
            // The flag is set before the service init, so recording counts as active while the
            // headers are being produced.
            g_isRecording = true;
            TestFrameworkBootstrapService.getService().init(request, g_friend);
            String className = request.getParameter(CLASS_NAME);
            // Defaults apply when the parameters are missing or empty, for example className
            // "ComponentTesting".
            if ((className == null) || (className.length() == 0))
                className = "ComponentTesting";
            String classDir = request.getParameter(CLASS_DIR);
            String classFileWithDir = classDir;
            // A classDir of "out" or "out/" both give "out/ComponentTesting.java". A missing or
            // empty classDir is passed on unchanged as the file path.
            if ((classDir != null) && (classDir.length() > 0))
            {
                if (classDir.endsWith("/"))
                    classFileWithDir = classDir + className + ".java";
                else
                    classFileWithDir = classDir + '/' + className + ".java";
            }
            url = request.getParameter(TEST_URL);
            // The start message is written only when no test URL is given; with a URL, the caller
            // gets the URL instead of a message.
            if ((url == null) || (url.length() == 0))
            {
                responseMessage.append("Start recording '").append(className).append("' class to ").append(classFileWithDir);
            }

            String classPackage = request.getParameter(CLASS_PACKAGE);
            String configPath = request.getParameter(CONFIG_PATH);
            String testCaseId = request.getParameter(TEST_CASE_ID);
            if ((configPath != null) && (configPath.length() > 0))
            {
                g_isRecordingConfig = true;
            }
            // The medium is started before any header content is pushed to it.
            RecordingMedium.startRecording(classFileWithDir, configPath);
            if (g_isRecordingConfig)
            {
                // The aliases are stored on this thread's recorder, whose releaseTestStep clears
                // them.
                getInstance().setupTestUrlParameterAliases(request);
                if ((testCaseId == null) || (testCaseId.length() == 0))
                    testCaseId = "ComponentTestingTestCase";

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                new TestConfigProducer().produceHeader(pw, classPackage, className, testCaseId);

                // The config header is pushed only for config recordings, and before the class
                // header.
                RecordingMedium.pushConfigContent(sw.getBuffer());
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            new TestCaseClassProducer().produceHeader(pw, classPackage, className, url);
            RecordingMedium.pushClassContent(sw.getBuffer());

            // clean up all transactions for the new recording session
            TransactionManager.stopAll(IGNORE_CONTROL_EVENT_TRANSACTION);
            TransactionManager.stopAll(PAUSE_RECORDING_TRANSACTION);
            TransactionManager.stopAll(CONCURRENT_REQUEST_TRANSACTION);
        }
        else
        {
            responseMessage.append("Recording is already in progress");
        }

        // ask for the form history to be trimmed when the test url is loaded
        if (url != null && url.length() > 0)
        {
            String urlWithTrim;
            // "/app/start" becomes "/app/start?__dmfTrimFormHistory=true", while "/app/start?a=1"
            // becomes "/app/start?a=1&__dmfTrimFormHistory=true".
            if (url.indexOf('?') == -1)
                urlWithTrim = url + "?";
            else
                urlWithTrim = url + "&";

            url = urlWithTrim + "__dmfTrimFormHistory=true";
        }

        return url;
    }

    public static synchronized void stopRecording(ServletRequest request, StringBuffer responseMessage, TestCaseDriver.Friend friend)
    {
        // can't use assert(), we really want an exception always
        if (friend == null)
            throw new IllegalArgumentException("TestStepRecorder.stopRecording can be invoked by TestCaseDriver.Friend only");

        boolean stopSuccessful = false;
        if (g_isRecording)
        {
            // Relies on this thread not holding a de-initialized recorder, because the safe-mode
            // recorder returned by getInstance would make init throw.
            TestStepRecorder recorder = getInstance();

            // process the pending steps before the recording ends
            recorder.m_inStopRecording = true;
            recorder.startProcessRecording(null);
            recorder.finishProcessRecording(null, false);
            // the request finishes outside the recording, so its end doesn't clear the thread's recorder
            flushAndClearRecorder();
            // After finishProcessRecording the slot holds the marker, so flushAndClearRecorder
            // does no second deinit and only empties the slot.
            stopSuccessful = true;
            g_isRecording = false;

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The footer receives every saved step class and collectable component before
            // StepStore is cleared for the next session.
            new TestCaseClassProducer().produceFooter(pw, StepStore.retrieveAllStepClasses(), StepStore.retrieveAllCollectableComponents());
            StepStore.clear();
            RecordingMedium.pushClassContent(sw.getBuffer());

            if (g_isRecordingConfig)
            {
                g_isRecordingConfig = false;
                StringWriter configSw = new StringWriter();
                PrintWriter configPw = new PrintWriter(configSw);
                // The validation producers collected for each step go into the config footer, and
                // then the store is cleared.
                new TestConfigProducer().produceFooter(configPw, ValidationProducerStore.retrieveAllStepNames(), ValidationProducerStore
                        .retrieveValidationProducers(), ValidationProducerStore.retrieveUIValidationProducers());
                ValidationProducerStore.clear();
                RecordingMedium.pushConfigContent(configSw.getBuffer());
            }

            RecordingMedium.stopRecording();

            // The service is de-initialized last, after all content has been pushed and the medium
            // is stopped.
            TestFrameworkBootstrapService.getService().deinit(request, g_friend);
        }
        // The failure message is written only when no recording was in progress.
        if (!stopSuccessful)
            responseMessage.append("!!! Fail to stop recording !!!");
        else
            responseMessage.append("Successfully stop recording");
    }

    // public accessor for internal information
    public static synchronized List<String> getIgnorableAttributes()
    {
        // Loaded once. A null or empty attribute value is a fatal Error rather than a skipped
        // entry.
        if (g_ignorableAttributeNames == null)
        {
            g_ignorableAttributeNames = new ArrayList();
            IConfigElement configChildElement = TestFrameworkBootstrapService.getService().getConfigChildElement("ignorableattributenames");
            if (configChildElement != null)
            {
                Iterator childElements = configChildElement.getChildElements("attribute");
                while (childElements.hasNext())
                {
                    IConfigElement configElement = (IConfigElement)childElements.next();
                    String value = configElement.getValue();
                    if ((value == null) || (value.length() == 0))
                        throw new Error("testframeworkconfig.ignorableattributesnames.attribute element can't be null or empty");
                    g_ignorableAttributeNames.add(value);
                }
            }
        }
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList(g_ignorableAttributeNames);
    }

    public static synchronized List<String> getImportClasses()
    {
        // Loaded once. The values are added without any emptiness check.
        if (g_importClasses == null)
        {
            g_importClasses = new ArrayList();
            IConfigElement configChildElement = TestFrameworkBootstrapService.getService().getConfigChildElement(ADDITIONAL_IMPORT_CLASSES_ELEMENT);
            if (configChildElement != null)
            {
                Iterator childElements = configChildElement.getChildElements(CLASS_ELEMENT);
                while (childElements.hasNext())
                {
                    IConfigElement configElement = (IConfigElement)childElements.next();
                    String value = configElement.getValue();
                    g_importClasses.add(value);
                }
            }
        }
        // Returns the cached list itself rather than a copy.
        return g_importClasses;
    }

    // --------------------------- public handlers-----------------------------
    public void onPostChangeEvent(Form form)
    {
        // Does not call init; it only updates the event manager's control values for the form.
        m_eventManager.updateControlValues(form);
    }

    public void onChangeEvent(Form form, Control control)
    {
        // init runs first so that the transport and number generator from InfoStore are available
        // to the event manager.
        init(form);
        // Controls with runatclient set are never recorded as change events.
        if (!control.isRunAtClient())
        {
            if (Trace.TESTRECORDER)
                Trace.println("TestStepRecorder.onChangeEvent: form = " + form.getId() + ", control=" + control.getName());
            // Change events are suppressed while any ignoreControlEvent transaction is active.
            boolean active = TransactionManager.isActive(IGNORE_CONTROL_EVENT_TRANSACTION);
            if (!active)
            {
                m_eventManager.addChangeEvent(form, control);
            }
            if (Trace.TESTRECORDER && active)
                Trace.println("ignoreControlEvent transaction is active, ignore change event: form=" + form.getId() + ", control=" + control.getName());
        }
        else
        {
            if (Trace.TESTRECORDER)
                Trace.println("TestStepRecorder.onChangeEvent ignored since the control has runatclient set to true: form = " + form.getId()
                        + ", control=" + control.getName());
        }
    }

    public void onServerEvent(Form form, Control control, String serverEvent, ArgumentList argList, Control oldControl)
    {
        // init runs before filtering, so even ignored events load the session state into this
        // recorder.
        init(form);
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.onServerEvent: form = " + form.getId() + ", control=" + ((control == null) ? "<not defined>" : control.getName())
                    + ", eventName=" + serverEvent);
        // An onaction event keeps the previously remembered name. For example, after "onclick" the
        // onaction event leaves "onclick" in place, and that is the name the filters below test.
        if (!ONACTION.equals(serverEvent))
            m_serverEventName = serverEvent;

        // filter out the server events configured to be ignored
        if ((control == null) && (getIgnorableServerEvents().contains(m_serverEventName)) && (!"true".equals(argList.get(UNNAMED_CTRL_EVENT_ARG))))
        {
            if (Trace.TESTRECORDER)
                Trace.println("TestStepRecorder.onServerEvent: event = " + m_serverEventName + " is configured to be ignored");
            m_serverEventName = null;
            return;
        }

        // check event args
        if ((control != null) && (control.isRunAtClient()))
        {
            if (Trace.TESTRECORDER)
                Trace.println("TestStepRecorder.onServerEvent: event = " + m_serverEventName + " is ignored since the control event runs at the client");
            m_serverEventName = null;
            return;
        }

        // let's see whether we should record this control event
        if (control != null && m_serverEventName != null && m_serverEventName.length() > 0)
        {
            if (DefaultEventProducer.isIgnorableControlEvent(form, control))
            {
                if (Trace.TESTRECORDER)
                    Trace.println("TestStepRecorder.onServerEvent: control event = " + m_serverEventName + " is configured to be ignored");

                m_serverEventName = null;
            }
        }

        // now we selectively registers the valid events
        boolean registered = true;
        // While ignoreControlEvent is active, both control events and unnamed events are dropped.
        // Other control-less events still go to the event manager.
        if (TransactionManager.isActive(IGNORE_CONTROL_EVENT_TRANSACTION) && (control != null || "true".equals(argList.get(UNNAMED_CTRL_EVENT_ARG))))
        {
            registered = false;
            if (Trace.TESTRECORDER)
            {
                String id = (control != null) ? control.getId() : UNNAMED_CTRL_EVENT_ARG;
                Trace
                        .println("ignoreControlEvent transaction is active, ignore: form=" + form.getId() + ", control=" + id);
            }
        }
        else
        {
            // The event manager decides whether the event counts, and a false result also clears
            // the remembered server event name.
            registered = m_eventManager.processActionEvent(form, control, serverEvent, argList, oldControl);
        }

        if (!registered)
        {
            m_serverEventName = null;
        }
    }

    public void onExecuteAction(String action, boolean ignoreTransportForm)
    {
        // Both values last until releaseTestStep; a later call replaces them.
        m_actionExecuted = action;
        m_ignoreTransportForm = ignoreTransportForm;
    }

    // output helper method to be invoked by others
    public IActionListener getActionListener()
    {
        // Both getters share a single wrapper per recorder until releaseTestStep sets it to null.
        if (m_actionListener == null)
            m_actionListener = new ValidationActionListenerWrapper();

        return m_actionListener;
    }

    // input helper method to directly set up validation listener
    public IActionCompleteListener getActionCompleteListener(IActionCompleteListener actionListener)
    {
        if (m_actionListener == null)
            m_actionListener = new ValidationActionListenerWrapper();

        // The supplied listener is attached to the shared wrapper, and the wrapper is returned in
        // its place.
        m_actionListener.setActionCompleteListener(actionListener);

        return m_actionListener;
    }

    public VariableManager getVariableManager()
    {
        return m_variableManager;
    }

    public UIValidationManager getUIValidationManager()
    {
        return m_validationManager;
    }

    public void onLaunchAsyncJob()
    {
        // Exposed through isAsyncJobLaunched until releaseTestStep resets it.
        m_isAsyncJobLaunched = true;
    }

    public void onLaunchComponent(String startPage)
    {
        // The start page is exposed through getComponentLaunched until releaseTestStep resets it.
        m_componentLaunched = startPage;
    }

    public void onWebformTagStart(PageContext context, FormRequest formRequest, boolean processJSP)
    {
        // Without a form request, or in safe mode, the tag is only traced. processJSP being true
        // at this point is reported through Trace.error.
        if (formRequest == null || m_safeMode)
        {
            if (Trace.TESTRECORDER)
            {
                String formId = "<not defined>";
                if (formRequest != null)
                {
                    Form form = formRequest.getForm();
                    if (form != null)
                        formId = form.getId();
                }
                Trace.println("TestStepRecorder.onWebformTagStart (safe-mode): form = " + formId + ", processJSP = " + processJSP);
                String jspName = null;
                if (context.getPage() != null)
                {
                    jspName = context.getPage().getClass().getName();
                }
                Trace.println("jsp: " + jspName);
            }
            // nothing can be recorded in safe-mode
            if (processJSP)
                Trace.error(null, "TestStepRecorder.onWebformTagStart: processJSP is expected to be false but it is true", null);
            return;
        }

        Form form = formRequest.getForm();
        if (form != null)
        {
            // Non-component forms and the virtuallinkconnect form return before init, so they
            // never load or save InfoStore state.
            if (!(form instanceof Component))
            {
                if (Trace.TESTRECORDER)
                    Trace.println("TestStepRecorder.onWebformTagStart: ignore non component form = " + form.getId());
                return;
            }
            else
            {
                String formId = form.getId();
                if (formId != null && formId.equals("virtuallinkconnect"))
                {
                    if (Trace.TESTRECORDER)
                        Trace.println("TestStepRecorder.onWebformTagStart: ignore form = " + form.getId());
                    return;
                }
            }
        }
        // A null form still reaches init and later processing. addFormInfo adds nothing for it.
        init(form);
        if (Trace.TESTRECORDER)
        {
            String formId = "";
            if (form != null)
                formId = form.getId();
            Trace.println("TestStepRecorder.onWebformTagStart: form = " + formId + ", processJSP=" + processJSP);
            String jspName = null;
            if (context.getPage() != null)
            {
                jspName = context.getPage().getClass().getName();
            }
            Trace.println("jsp: " + jspName);
        }

        // remember the first form of the request
        if (m_currentForm == null)
            m_currentForm = form;

        // Records the form with its JSP page name, which the other handlers cannot supply because
        // they pass no context.
        addFormInfo(form, context);

        // without JSP processing, the recording is completed right here
        if (!processJSP)
        {
            startProcessRecording(form);
            // Finishing here runs deinit, so later handler calls on this thread get the safe-mode
            // recorder.
            finishProcessRecording(form, false);
        }
    }

    public void onNest(Form form)
    {
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.onNest: form = " + form.getId());
        // Records the nested form, then produces and saves a step at once with addToHistory false.
        addFormInfo(form, null);

        startProcessRecording(form);
        finishProcessRecording(form, false);
        // de-init the recorder if the nested form is a modal popup
        if (form.getFormRequest().isInModalPopupMode())
            flushAndClearRecorder();
    }

    public void onReturnJump(Form form)
    {
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.onReturnJump: form = " + form.getId());
        // Handled the same way as onReturn: the form is recorded and a step is produced at once
        // without adding it to history.
        addFormInfo(form, null);

        startProcessRecording(form);
        finishProcessRecording(form, false);
    }

    public void onJump(Form form)
    {
        // A jump is only traced; the step is produced when the target form is returned to or
        // rendered.
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.onJump: form = " + form.getId());
    }

    public void onReturn(Form form)
    {
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.onReturn: form = " + form.getId());
        addFormInfo(form, null);

        startProcessRecording(form);
        finishProcessRecording(form, false);
    }

    public void onFormRenderStart(Form form)
    {
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.onFormRenderStart: form = " + form.getId());
        // Loads the state and processes components; the step is produced later by
        // onFormRenderFinish.
        startProcessRecording(form);
    }

    public void onFormRenderFinish(Form form)
    {
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.onFormRenderFinish: form = " + form.getId());
        // This is the only handler that passes addToHistory as true, so only rendered forms enter
        // the requested form history.
        finishProcessRecording(form, true);
    }

    // ----------------------------protected methods--------------------------------
    private void startProcessRecording(Form form)
    {
        // init runs even for a null form, as in stopRecording, so pending events from InfoStore
        // are still loaded.
        init(form);
        if (Trace.TESTRECORDER)
            Trace.println("TestStepRecorder.startProcessRecording: form = " + getFormIdTrace(form));

        if (form == null)
            return;

        // Component processing is skipped for a null form.
        ComponentManager.processComponent(form);
    }

    // addToHistory indicates whether the recorded form is added to the requested form history
    private void finishProcessRecording(Form form, boolean addToHistory)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        IndentedPrintWriter ipw = new IndentedPrintWriter(pw);
        // Step text is indented one tab level, for its place inside the generated test class body.
        ipw.incrementTab();

        try
        {
            TestStepClassProducer stepProducer = new TestStepClassProducer(this);
            // The producer writes the step body to the writer and returns the step class name. An
            // empty or null name means no step was produced.
            String stepClass = stepProducer.produce(ipw);
            if (Trace.TESTRECORDER)
            {
                String formIdTrace = getFormIdTrace(form);
                String frameId = Transport.retrieveFrameId(form);
                if (frameId != null)
                    formIdTrace += " [frame id = " + frameId + "]";
                Trace.println("TestStepRecorder.finishProcessRecording: form = " + formIdTrace + ", save step class " + stepClass);
            }
            if (stepClass != null && stepClass.length() > 0)
            {
                // remembered so that deinit() can tell whether the old transport was used
                m_stepClassProduced = true;
                StepStore.saveStepClass(stepClass);

                Transport transport = getTransport();
                String formId = null;
                // A concurrent transport or EMPTY_TRANSPORT gives a null form id to
                // getRemoteComponents.
                if (transport.getForm() != null && !transport.isConcurrent())
                    formId = transport.getForm().getId();
                StepStore.saveCollectableComponent(m_eventManager.getRemoteComponents(formId));

                // Validation producers are kept only for config recordings, keyed by the step
                // class name.
                if (isRecordingConfig())
                {
                    if (m_actionListener != null)
                    {
                        ITestStepActionValidationProducer producer = m_actionListener.getTestStepActionValidationProducer();
                        if (producer != null)
                        {
                            producer.setStepName(stepClass);
                            ValidationProducerStore.saveValidationProducer(stepClass, producer);
                        }
                    }

                    List producers = UIValidationManager.retrieveProducers();
                    if (producers != null && producers.size() > 0)
                    {
                        ValidationProducerStore.saveUIValidationProducers(stepClass, producers);
                    }
                }
            }
            StringBuffer buffer = sw.getBuffer();
            // Text written by the producer is pushed into the reserved printer entry even when no
            // step class name was returned.
            if (buffer.length() > 0)
            {
                FIFOPrinter.pushContent(m_printEntry, buffer);
            }
        }
        finally
        {
            // save the info into the info store for later processing
            deinit(form, addToHistory);
        }
    }

    private void init(Form form)
    {
        // Runs once per recorder. deinit later resets the flag, but after deinit the thread's slot
        // no longer refers to this recorder.
        if (!m_initialized)
        {
            if (m_safeMode)
                throw new IllegalStateException("TestStepRecorder.init: try to initialize a safe-mode recorder");
            // Takes the transport out of the session store and reserves a printer entry.
            // Concurrent requests see the store as empty until saveInfo puts a transport back.
            InfoStore.initFromLastSavedInfo(this);
            m_initialized = true;
        }
    }

    private void deinit(Form form, boolean addToHistory)
    {
        // An uninitialized recorder saves nothing, but the thread's slot is still set to the
        // marker below.
        if (m_initialized)
        {
            // while a recording is archived the global transaction status is left untouched
            if (!g_isArchivingRecording)
            {
                // Runs when ignoreControlEvent or pauseRecording is active and a form is present,
                // or whenever concurrentRequest is active.
                if ((form != null && (TransactionManager.isActive(IGNORE_CONTROL_EVENT_TRANSACTION) || TransactionManager
                        .isActive(PAUSE_RECORDING_TRANSACTION)))
                        || TransactionManager.isActive(CONCURRENT_REQUEST_TRANSACTION))
                {
                    // stop the transactions started by the invoker given in the request
                    PageContext context = (form != null) ? form.getPageContext() : null;
                    if (context != null)
                    {
                        // Without the invoker parameter, or without a page context, no transaction
                        // is stopped here.
                        String invoker = context.getRequest().getParameter(RECORDING_TRANSACTION_INVOKER);
                        if (invoker != null)
                        {
                            if (TransactionManager.isStartedBy(IGNORE_CONTROL_EVENT_TRANSACTION, invoker))
                                TransactionManager.stop(IGNORE_CONTROL_EVENT_TRANSACTION, invoker);
                            if (TransactionManager.isStartedBy(PAUSE_RECORDING_TRANSACTION, invoker))
                                TransactionManager.stop(PAUSE_RECORDING_TRANSACTION, invoker);
                            if (TransactionManager.isStartedBy(CONCURRENT_REQUEST_TRANSACTION, invoker))
                                TransactionManager.stop(CONCURRENT_REQUEST_TRANSACTION, invoker);
                        }
                    }
                }
            }

            // Hands this request's forms, info and old transport back to the session store,
            // together with whether the old transport was used.
            InfoStore.saveInfo(form, m_webFormInfo, m_lastRecordedTransport, addToHistory, m_stepClassProduced, m_printEntry);
            // Clears the per-request fields before the flag is reset.
            releaseTestStep();
            m_initialized = false;
        }
        // mark the recorder of this thread as de-initialized
        g_recorder.set(DE_INITED_RECORDER);
    }

    private void addFormInfo(Form form, PageContext context)
    {
        StringBuffer infoBuffer = new StringBuffer();
        // A blank line separates the entries of successive forms. A null form added to a non-empty
        // list adds only the blank line.
        if (!m_webFormInfo.isEmpty())
            m_webFormInfo.add("");
        // For a component with id c1, the lines are "Component id: c1", "Component class: ...",
        // "Component page: ...", and a "Component jsp: ..." line only when a page context is
        // given.
        if (form instanceof Component)
        {
            Component component = (Component)form;
            infoBuffer.append("Component id: ").append(component.getId());
            m_webFormInfo.add(infoBuffer.toString());

            infoBuffer.setLength(0);
            infoBuffer.append("Component class: ").append(component.getClass().getName());
            m_webFormInfo.add(infoBuffer.toString());

            infoBuffer.setLength(0);
            infoBuffer.append("Component page: ").append(component.getComponentPage());
            m_webFormInfo.add(infoBuffer.toString());

            if (context != null)
            {
                infoBuffer.setLength(0);
                String jspName = null;
                if (context.getPage() != null)
                {
                    jspName = context.getPage().getClass().getName();
                }
                infoBuffer.append("Component jsp: ").append(jspName);
                m_webFormInfo.add(infoBuffer.toString());
            }
        }
        else if (form != null)
        {
            infoBuffer.append("Form id: ").append(form.getId());
            m_webFormInfo.add(infoBuffer.toString());

            infoBuffer.setLength(0);
            infoBuffer.append("Form class: ").append(form.getClass().getName());
            m_webFormInfo.add(infoBuffer.toString());
        }
    }

    private void setupTestUrlParameterAliases(ServletRequest request)
    {
        String aliases = request.getParameter(TEST_URL_ALIASES);
        if (aliases != null && aliases.length() > 0)
        {
            // "id:userId,name:userName" gives id→userId and name→userName. With the split limit of
            // 2, "a:b:c" maps a to "b:c".
            String[] nameValuePairs = aliases.split(TEST_URL_PARAMETER_ALIAS_DELIMITER);
            for (String pair : nameValuePairs)
            {
                String[] nameValue = pair.split(PARAMETER_ALIAS_DELIMITER, 2);
                // A pair without a colon, such as "a", rejects the whole alias parameter. A
                // repeated name keeps the last alias.
                if (nameValue.length != 2)
                {
                    throw new IllegalArgumentException("The format for the test url alias was invalid!");
                }
                String name = nameValue[0];
                String alias = nameValue[1];
                m_testUrlParameterAliasMap.put(name, alias);
            }
        }
    }

    // ------------------------package-protected methods---------------------
    Transport getTransport()
    {
        // An ignored transport form and a concurrent request both yield EMPTY_TRANSPORT, whose
        // form is null.
        if (m_ignoreTransportForm || isConcurrentRequest())
        {
            // we deem that the generated steps don't contain the current form
            return EMPTY_TRANSPORT;
        }

        // Null before init and after releaseTestStep.
        return m_lastRecordedTransport;
    }

    void addConsumingStepClass(String stepClass)
    {
        // Saves the given class name to StepStore directly, without producing a step.
        StepStore.saveStepClass(stepClass);
    }

    boolean isConcurrentRequest()
    {
        // True only when init found the session transport already taken.
        return (m_lastRecordedTransport == CONCURRENT_REQUEST_TRANSPORT);
    }

    SequentialNumberGenerator getNumberGenerator()
    {
        return m_numberGenerator;
    }

    boolean isInStopRecording()
    {
        return m_inStopRecording;
    }

    String getActionExecuted()
    {
        return m_actionExecuted;
    }

    boolean isAsyncJobLaunched()
    {
        return m_isAsyncJobLaunched;
    }

    String getComponentLaunched()
    {
        return m_componentLaunched;
    }

    String getServerEventName()
    {
        return m_serverEventName;
    }

    ControlEventManager getEventManager()
    {
        return m_eventManager;
    }

    String getTestUrlVariableAlias(String name)
    {
        // Returns null for a name that has no alias.
        return (String)m_testUrlParameterAliasMap.get(name);
    }

    // ----------------------private methods---------------------------------
    private void releaseTestStep()
    {
        // Resets per-request state. m_webFormInfo, m_inStopRecording and the variable and
        // validation managers are left as they are, but the thread does not reuse this instance
        // after deinit.
        m_eventManager.cleanup();
        m_lastRecordedTransport = null;
        m_numberGenerator = null;
        m_currentForm = null;
        m_actionExecuted = null;
        m_actionListener = null;
        m_ignoreTransportForm = false;
        m_isAsyncJobLaunched = false;
        m_componentLaunched = null;
        m_serverEventName = null;
        m_testUrlParameterAliasMap.clear();
        m_printEntry = null;
        m_transactionManager = null;
        m_stepClassProduced = false;
    }

    // ---------------------- static methods-----------------------------------
    private static synchronized List getIgnorableServerEvents()
    {
        // Loaded once into a Vector. A null or empty event value is a fatal Error, and the cached
        // list itself is returned.
        if (g_ignorableServerEvents == null)
        {
            g_ignorableServerEvents = new Vector<String>();
            IConfigElement configChildElement = TestFrameworkBootstrapService.getService().getConfigChildElement("ignorableserverevents");
            if (configChildElement != null)
            {
                Iterator childElements = configChildElement.getChildElements("event");
                while (childElements.hasNext())
                {
                    IConfigElement configElement = (IConfigElement)childElements.next();
                    String value = configElement.getValue();
                    if ((value == null) || (value.length() == 0))
                        throw new Error("TestStepRecorder: testframeworkconfig.ignorableserverevents.event element can't be null or empty.");
                    g_ignorableServerEvents.add(value);
                }
            }
        }
        return g_ignorableServerEvents;
    }

    private static String getFormIdTrace(Form form)
    {
        // Distinguishes a missing form from a form without an id in trace output.
        if (form == null)
            return "null";
        String id = form.getId();
        if (id == null)
            return "null form-id";

        return id;
    }

    static synchronized IClientUserEventCreator[] getClientUserEventCreators()
    {
        if (g_clientEventCreators == null)
        {
            // Instantiates the classes configured under clientusereventcreators. An empty result
            // gives a zero-length array, which is cached as well.
            List instantiateConfigurableClasses = ClassInstantiator.instantiateConfigurableClasses(
                    IClientUserEventCreator.class, "clientusereventcreators");
            g_clientEventCreators = (IClientUserEventCreator[])instantiateConfigurableClasses.toArray(new IClientUserEventCreator[0]);
        }
        return g_clientEventCreators;
    }

    // ---------------------inner classes-------------------------------------
    // token restricting access to friend methods
    public static class Friend
    {
        /**
         * The private constructor restricts creation to the enclosing class, which makes the
         * single g_friend instance.
         */
        private Friend()
        {
        }
    }

    /**
     * The form and info saved for the next request. It can pair the current form with a concurrent
     * form from another request or frame, and it marks whether its form is preferred.
     */
    static class Transport
    {
        private Form m_form = null;
        private List m_info = null;
        private String m_frameId = null;
        private boolean m_preferred = true;
        private Form m_concurrentForm = null;
        private List m_concurrentInfo = null;
        private boolean m_concurrent = false;

        private Transport()
        {
        }

        /**
         * Copies field references only, so the copy shares its info lists with the original.
         */
        private Transport(Transport copy)
        {
            m_concurrentForm = copy.m_concurrentForm;
            m_concurrentInfo = copy.m_concurrentInfo;
            m_form = copy.m_form;
            m_info = copy.m_info;
            m_frameId = copy.m_frameId;
            m_preferred = copy.m_preferred;
            m_concurrent = copy.m_concurrent;
        }

        private void saveConcurrent(Form concurrentForm, List concurrentInfo)
        {
            // If the transport holds preferred form A, saveConcurrent(B, infoB) leaves form B with
            // concurrent form A and the concurrent flag set. If A is not preferred, A is dropped
            // and B is stored alone.
            if (m_preferred)
            {
                m_concurrentForm = m_form;
                m_concurrentInfo = m_info;
                m_concurrent = true;
            }
            else
            {
                // a not-preferred previous form is not kept as concurrent form
                m_concurrentForm = null;
                m_concurrentInfo = null;
                m_concurrent = false;

                if (Trace.TESTRECORDER)
                {
                    Trace.println("TestStepRecorder.InfoStore: the first (previous) concurrent request form = " + getFormIdTrace(m_form)
                            + " is not preferred as transport, hence will not be used");
                }
            }

            m_form = concurrentForm;
            m_info = concurrentInfo;
            m_frameId = retrieveFrameId(m_form);

            // The new form always counts as preferred, because callers invoke this only for
            // preferred forms.
            m_preferred = true;
        }

        private void save(Form transportForm, List transportInfo, boolean preferred)
        {
            // Clears any concurrent pairing, so the transport describes a single form.
            m_concurrentForm = null;
            m_concurrentInfo = null;
            m_form = transportForm;
            m_info = transportInfo;
            m_frameId = retrieveFrameId(m_form);
            m_preferred = preferred;
            m_concurrent = false;
        }

        Form getForm()
        {
            return m_form;
        }

        List getInfo()
        {
            // Never returns null, so callers can iterate without a check.
            if (m_info == null)
                return Collections.EMPTY_LIST;
            return m_info;
        }

        private String getFrameId()
        {
            return m_frameId;
        }

        private boolean isPreferred()
        {
            return m_preferred;
        }

        Form getConcurrentForm()
        {
            return m_concurrentForm;
        }

        List getConcurrentInfo()
        {
            if (m_concurrentInfo == null)
                return Collections.EMPTY_LIST;
            return m_concurrentInfo;
        }

        boolean isConcurrent()
        {
            return m_concurrent;
        }

        private static String retrieveFrameId(Form form)
        {
            String frameId = null;
            if (form != null)
            {
                FormRequest formRequest = form.getFormRequest();
                if (formRequest != null)
                {
                    FormRequestId formRequestId = formRequest.getRequestId();
                    if (formRequestId != null)
                    {
                        frameId = formRequestId.getClientId();
                    }
                }
            }
            return frameId;
        }
    }

    /**
     * One per client session, kept in ClientSessionState through a TransientObjectWrapper. A null
     * transport means that a request has taken it and not yet saved.
     */
    private static class InfoStore
    {
        /**
         * Starts as an empty transport, so the first request finds a non-null transport and is not
         * treated as concurrent.
         */
        private Transport m_recordedTransport = new Transport();
        private SequentialNumberGenerator m_numberGenerator = new SequentialNumberGenerator();

        private static InfoStore getStore()
        {
            TransientObjectWrapper wrapper = (TransientObjectWrapper)ClientSessionState.getAttribute(INFO_STORE);
            InfoStore store = null;
            // A missing attribute, or a wrapper holding null, leads to a new store being created
            // and registered.
            if (wrapper != null)
                store = (InfoStore)wrapper.get();
            if (store == null)
            {
                // first time the store is accessed
                store = new InfoStore();
                ClientSessionState.setAttribute(INFO_STORE, new TransientObjectWrapper(store));
            }
            return store;
        }

        private static void initFromLastSavedInfo(final TestStepRecorder recorder)
        {
            FIFOActionExecutor exec = new FIFOActionExecutor();
            exec.go(new FIFOActionExecutor.IAction()
            {
                public void execute()
                {
                    InfoStore store = getStore();
                    Transport lastRecordedTransport = null;
                    // Empty only while another request is between init and saveInfo.
                    if (store.m_recordedTransport == null)
                    {
                        // the transport was taken by a request still running, so this is a concurrent request
                        lastRecordedTransport = CONCURRENT_REQUEST_TRANSPORT;
                    }
                    else
                    {
                        lastRecordedTransport = store.m_recordedTransport;
                        // invalidate the current transport info in the store
                        store.m_recordedTransport = null;
                    }
                    recorder.m_lastRecordedTransport = lastRecordedTransport;
                    // The generator is shared rather than taken, so numbering continues across
                    // requests.
                    recorder.m_numberGenerator = store.m_numberGenerator;
                    if (Trace.TESTRECORDER)
                    {
                        if (lastRecordedTransport == CONCURRENT_REQUEST_TRANSPORT)
                            Trace.println("TestStepRecorder.InfoStore: init recorder with a concurrent transport marker");
                        else if (lastRecordedTransport.isConcurrent())
                            Trace.println("TestStepRecorder.InfoStore: init recorder with concurrent transport: form = "
                                    + getFormIdTrace(lastRecordedTransport.getForm()) + " c-form = "
                                    + getFormIdTrace(lastRecordedTransport.getConcurrentForm()));
                        else
                            // non-concurrent request
                            Trace.println("TestStepRecorder.InfoStore: init recorder with transport: form = "
                                    + getFormIdTrace(lastRecordedTransport.getForm()));
                    }
                    // Client events hoarded by storeClientUserEvent since the last request are
                    // processed here, inside the same FIFO action.
                    recorder.m_eventManager.processClientUserEventHoard();
                    recorder.m_printEntry = FIFOPrinter.reserveEntry();
                }
            });
        }

        private static void saveInfo(final Form recordedForm, final List recordedInfo, final Transport oldTransport, final boolean addToHistory,
                final boolean oldTransportIsUsed, final FIFOPrinter.Entry reservedEntry)
        {
            FIFOActionExecutor exec = new FIFOActionExecutor();
            exec.go(new FIFOActionExecutor.IAction()
            {
                public void execute()
                {
                    if (Trace.TESTRECORDER)
                    {
                        if (oldTransportIsUsed)
                        {
                            if (oldTransport.isConcurrent())
                                Trace.println("TestStepRecorder.InfoStore: the old concurrent transport is utilized: form = "
                                        + getFormIdTrace(oldTransport.getForm()) + " c-form = " + getFormIdTrace(oldTransport.getConcurrentForm()));
                            else
                                Trace.println("TestStepRecorder.InfoStore: the old transport is utilized: form = " + getFormIdTrace(oldTransport.getForm()));
                        }
                    }

                    InfoStore store = getStore();
                    // When a transport is already in the store, the concurrent path handles it.
                    // Otherwise the normal path builds and stores a new one.
                    Transport toSave = saveConcurrentTransport(store);
                    if (toSave == null)
                        toSave = saveNormalTransport(store);

                    if (Trace.TESTRECORDER)
                    {
                        if (toSave.isConcurrent())
                            Trace.println("TestStepRecorder.InfoStore: form = " + getFormIdTrace(toSave.getForm()) + " and c-form = "
                                    + getFormIdTrace(toSave.getConcurrentForm()) + " is saved as future concurrent transport.");
                        else if (toSave.isPreferred())
                            Trace.println("TestStepRecorder.InfoStore: form = " + getFormIdTrace(toSave.getForm()) + " is saved as future transport.");
                        else
                            Trace.println("TestStepRecorder.InfoStore: not-preferred form = " + getFormIdTrace(toSave.getForm())
                                    + " is saved as future transport.");
                    }

                    // The printer entry is released only after the transport has been saved.
                    FIFOPrinter.releaseEntry(reservedEntry);
                }

                private Transport saveConcurrentTransport(InfoStore store)
                {
                    Transport toSave = null;
                    // a transport in the store means another request has saved its info meanwhile
                    if (store.m_recordedTransport == null)
                        return null;

                    toSave = store.m_recordedTransport;
                    boolean preferredTransport = isPreferredTransport(recordedForm);
                    // A not-preferred current form leaves the other request's transport unchanged.
                    // In both cases the store keeps the same object, because toSave is that
                    // object.
                    if (preferredTransport)
                        toSave.saveConcurrent(recordedForm, recordedInfo);

                    if (Trace.TESTRECORDER && !preferredTransport)
                        Trace.println("TestStepRecorder.InfoStore: the second genuine concurrent request form = " + getFormIdTrace(recordedForm)
                                + " is not preferred as transport, hence will not used.");

                    // add the concurrent forms into the form history manager
                    if (addToHistory)
                    {
                        RequestedFormHistoryManager manager = RequestedFormHistoryManager.getInstance();
                        // When this request itself was the concurrent one, it never had an old
                        // transport of its own, and only the stored form is added to history.
                        if (oldTransport != CONCURRENT_REQUEST_TRANSPORT)
                            manager.add(toSave.getConcurrentForm());
                        manager.add(toSave.getForm());
                    }

                    return toSave;
                }

                private Transport saveNormalTransport(InfoStore store)
                {
                    Transport toSave = null;
                    // Old transports are considered only for rendered forms. A recorder that
                    // started with the concurrent marker always saves a fresh transport.
                    if (addToHistory && oldTransport != CONCURRENT_REQUEST_TRANSPORT)
                    {
                        // The old form is kept only if no step consumed it.
                        if (!oldTransportIsUsed && oldTransport.getForm() != null)
                        {
                            // keep the unused old transport, either alone or together with the current form
                            if (!isPreferredTransport(recordedForm))
                            {
                                // A not-preferred current form makes the unused old transport
                                // survive unchanged.
                                toSave = new Transport(oldTransport);
                                if (Trace.TESTRECORDER)
                                    Trace.println("TestStepRecorder.InfoStore: the form = " + getFormIdTrace(recordedForm)
                                            + " is not preferred as transport; restore the old unused transport.");
                            }
                            else
                            {
                                String oldFrameId = oldTransport.getFrameId();
                                String currentFrameId = Transport.retrieveFrameId(recordedForm);
                                // With the old form in frame f1 and the current form in frame f2,
                                // the result holds the current form with the old form as its
                                // concurrent form. In the same frame, or with no old frame id, a
                                // fresh transport is used.
                                if (oldFrameId != null && !oldFrameId.equals(currentFrameId))
                                {
                                    // a form of another frame: make both forms a future concurrent transport
                                    if (Trace.TESTRECORDER)
                                        Trace.println("TestStepRecorder.InfoStore: try to make form = " + getFormIdTrace(recordedForm)
                                                + " and old form = " + getFormIdTrace(oldTransport.getForm())
                                                + " as future concurrent transport.");

                                    toSave = new Transport(oldTransport);
                                    toSave.saveConcurrent(recordedForm, recordedInfo);
                                }
                            }
                        }

                        // Every rendered form from a non-concurrent recorder is added to the
                        // history, whichever transport is saved.
                        RequestedFormHistoryManager.getInstance().add(recordedForm);
                    }

                    if (toSave == null)
                    {
                        // The default is the current form alone. A null form is saved as not
                        // preferred.
                        toSave = new Transport();
                        toSave.save(recordedForm, recordedInfo, isPreferredTransport(recordedForm));
                    }

                    // Puts the transport back, ending the window in which other requests see the
                    // store as taken.
                    store.m_recordedTransport = toSave;
                    return toSave;
                }

                private boolean isPreferredTransport(Form recorderForm)
                {
                    // a missing form is never preferred; otherwise the request may mark it as not preferred
                    if (recorderForm != null)
                    {
                        PageContext context = recorderForm.getPageContext();
                        if (context != null)
                        {
                            ServletRequest request = context.getRequest();
                            // Only the exact value "true" marks the form as not preferred.
                            if (request != null && "true".equals(request.getParameter(NOT_PREFERRED_TRANSPORT)))
                            {
                                return false;
                            }
                        }
                        return true;
                    }

                    return false;
                }
            });
        }

        private synchronized static Object getArchive()
        {
            // Returns the live session store object, which restoreArchive later reinstalls.
            return getStore();
        }

        private synchronized static void restoreArchive(Object archive)
        {
            // A null archive, or an object of another type, fails instead of installing an invalid
            // store.
            if (archive instanceof InfoStore)
                ClientSessionState.setAttribute(INFO_STORE, new TransientObjectWrapper(archive));
            else
                throw new IllegalStateException("InfoStore.restore can't restore with the specified archive");
        }
    }
}
