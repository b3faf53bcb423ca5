/*
 * Bridges web forms and the test case that TestCaseDriver has selected during automated playback.
 * For each rendered form, getClientEventJavaScript asks the current TestCaseMediator, through a
 * TestCaseActionInvoker, for client events. It turns them into a chain of JavaScript blocks that
 * run one after another, and once the test case has no more steps it adds script that loads the
 * next test case's URL or shows the results. Server events are checked by verify methods found by
 * reflection, and action-complete listeners and async job handlers are wrapped so the existing
 * callback runs first and the test case is then told and may be torn down. The public entry points
 * on the single shared instance are synchronized, so these steps do not interleave between
 * requests.
 */
package com.seldevia.web.test;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.job.Job;
import com.seldevia.job.async.AsyncJobManager;
import com.seldevia.job.async.IAsyncEventHandler;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionListener;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.clientevent.ConditionalClientEvent;
import com.seldevia.web.test.clientevent.DeferredClientEvent;
import com.seldevia.web.test.clientevent.DelayClientEvent;
import com.seldevia.web.test.clientevent.LastStepClientEvent;
import com.seldevia.web.test.clientevent.TimeoutEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.util.SequentialNumberGenerator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

public class TestCaseProcessor
{
    /**
     * Created lazily on first use; getInstance is synchronized on the class, so only one instance
     * is ever made.
     */
    private static TestCaseProcessor g_testCaseProcessor = null;
    /**
     * Client session attribute key that holds the redirecting-login flag.
     */
    private static final String REDIRECTING_LOGIN = "testProcessorRedirectingLogin";
    /**
     * Shared by every render; each progression block takes a number from it to form its JavaScript
     * function name, signal_block_ followed by that number.
     */
    private static SequentialNumberGenerator g_numberGenerator = new SequentialNumberGenerator();

    private TestCaseProcessor()
    {
    }

    public static synchronized TestCaseProcessor getInstance()
    {
        if (g_testCaseProcessor == null)
        {
            g_testCaseProcessor = new TestCaseProcessor();
        }
        return g_testCaseProcessor;
    }

    /**
     * Returns the JavaScript the form page must run for the current test step, or null when
     * playback is paused or no test case is current. A step script is taken from the mediator
     * while steps remain. When there is no step script, or the step is the last one, script that
     * moves on to the next test case is added. If a step script exists and is the last one, the
     * move script goes inside window.noMoreActivity, which the SignalNoMoreActivityEvent at the
     * end of the step chain calls, so the move waits until the step's events have run.
     */
    public final synchronized String getClientEventJavaScript(final Form form)
    {
        boolean bLastStep = false;
        if (Trace.TESTCASE)
            Trace.println("TestCaseProcessor.getClientEventJavaScript for " + ComponentHelper.getTraceIdentity(form));

        String strJavaScript = null;
        TestCaseDriver testCaseDriver = TestCaseDriver.getInstance();
        TestCaseMediator testCaseConfig = testCaseDriver.getCurrentTestCaseMediator();
        if (testCaseDriver.isPlaybackPaused())
        {
            // if playback is paused, don't allow any client events to be
            // executed
            return strJavaScript;
        }

        if (testCaseConfig == null)
        {
            Trace.error("TestCaseProcessor.getClientEventJavaScript: Failed to retrieve test case!!!", null);
            return strJavaScript;
        }

        // With no steps left, strJavaScript stays null and control falls through to the transport
        // script below.
        if (testCaseConfig.hasMoreTestStep())
        {
            TestResult testResult = TestCaseDriver.getInstance().getTestResult();
            TestCaseActionInvoker testCaseInvoker = new TestCaseActionInvoker(testCaseConfig, testResult);
            GetClientEventJavaScriptAction action = new GetClientEventJavaScriptAction(form);
            if (testCaseInvoker.invoke(action))
            {
                strJavaScript = action.getJavaScript();
                // After a last step, a second invocation with a fresh action makes the mediator's
                // doGetClientEvents run once more; the script and result of that second call are
                // not used here.
                if (action.isLastStep())
                {
                    bLastStep = true;
                    testCaseInvoker = new TestCaseActionInvoker(testCaseConfig, testResult);
                    action = new GetClientEventJavaScriptAction(form);
                    testCaseInvoker.invoke(action);
                }
            }
        }

        // Example: a last step yields script S and transport script T; the result is
        // "window.noMoreActivity = function () {T};" followed by S. With no step script, T is
        // returned on its own.
        if ((strJavaScript == null) || bLastStep)
        {
            StringBuffer sbTransportJavascript = new StringBuffer();
            String strTransportJavascript = getTransportToNextTestCaseJavascript(testCaseConfig, testCaseDriver, form,
                    strJavaScript);

            if (strJavaScript != null)
            {
                sbTransportJavascript.append("window.noMoreActivity = function () {\n");
                sbTransportJavascript.append(strTransportJavascript);
                sbTransportJavascript.append("\n};\n");
                sbTransportJavascript.append(strJavaScript);
                strJavaScript = sbTransportJavascript.toString();
            }
            else
                strJavaScript = strTransportJavascript;

        }
        return strJavaScript;
    }

    /**
     * Determines what is the appropriate javascript to execute in order transfer control to the
     * next test case.
     *
     * @param testCaseConfig a <code>TestCaseMediator</code> instance
     * @param testCaseDriver a <code>TestCaseDriver</code> instance
     * @param form           a <code>Form</code> instance
     * @param strJavaScript  the javascript of the current test case, returned unchanged while an async job is pending
     * @return String
     */
    private String getTransportToNextTestCaseJavascript(TestCaseMediator testCaseConfig, TestCaseDriver testCaseDriver,
                                                        Form form, String strJavaScript)
    {
        // While an async job is pending, the driver is not advanced and the given script is
        // returned as passed in, which may be null.
        boolean isAsyncPending = testCaseConfig.isAsyncPending();

        if (!isAsyncPending)
        {
            if (Trace.TESTCASE)
                Trace
                        .println("TestCaseProcessor.getClientEventJavaScript: no java script return from the current test case, proceed to the next one");
            // move to the next test case
            testCaseDriver.nextTestCase();
            // nextTestCase is called before the URL lookup, so the URL read below belongs to the
            // test case after the current one.
            ServletRequest servletRequest = form.getPageContext().getRequest();
            // get the url of the next test case and fire client event
            // to reload the page
            String strNextTestCaseURL = null;
            boolean bHasMoreTestCase = true;
            try
            {
                // NoMoreTestCase from the lookup signals the end of the run rather than an error;
                // it switches this method to the show-result script.
                strNextTestCaseURL = testCaseDriver.getCurrentTestCaseURL(servletRequest, true);
            }
            catch (TestCaseDriver.NoMoreTestCase exp)
            {
                bHasMoreTestCase = false;
            }

            if (!bHasMoreTestCase)
            {
                if (Trace.TESTCASE)
                {
                    Trace.println(" ");
                    Trace.println("TestCaseProcessor.getClientEventJavaScript: no more test case, fire show test result event");
                }
                // The framework is deinitialized right after the result script is built, so this
                // branch ends the run on the server while the browser still has to run the
                // returned script.
                strJavaScript = testCaseDriver.getNavigator().getShowResultEvent(servletRequest).getJavaScript();
                // deinitialize testframework at this point
                testCaseDriver.deinitTestFramework(servletRequest);
            }
            else if ((strNextTestCaseURL == null) || (strNextTestCaseURL.length() == 0))
            {
                // A null or empty URL means the next test case runs on the current page, so this
                // calls back into getClientEventJavaScript for the same form. Java monitors are
                // reentrant, so the nested synchronized call does not block, and each such test
                // case advances the driver once more.
                strJavaScript = getClientEventJavaScript(form);
            }
            else
            {
                if (Trace.TESTCASE)
                    Trace.println("TestCaseProcessor.getClientEventJavaScript: fire load URL client event - " + strNextTestCaseURL);
                // The load URL event's script makes the browser open the next test case's page.
                strJavaScript = testCaseDriver.getNavigator().getLoadURLEvent(servletRequest, strNextTestCaseURL).getJavaScript();
            }
        }

        if (Trace.TESTCASE)
        {
            if (isAsyncPending)
                Trace
                        .println("TestCaseProcessor.getClientEventJavaScript: no javascript returned from the current async test case, waiting for job completion");
        }

        return strJavaScript;
    }

    /**
     * Looks up a verifier named "verify" plus the event name with its first letter uppercased,
     * taking (form, control, arguments), and runs it through TestCaseActionInvoker; for example,
     * event onClick gives verifyOnClick. If the mediator has no such method, the event is only
     * traced. A failed verification is reported into the current TestResult by
     * VerifyServerEventAction and traced here.
     */
    public final synchronized void verifyServerEvent(Form form, Control control, ArgumentList arguments, String event)
    {
        TestCaseMediator testCaseConfig = TestCaseDriver.getInstance().getCurrentTestCaseMediator();
        if (testCaseConfig == null)
        {
            Trace.error("TestCaseProcessor.verifyServerEvent: Failed to retrieve test case!!!", null);
            return;
        }

        // get the verify method
        String verifierName = "verify" + capitalizeFirstLetter(event);
        Object[] arrParamArgs = new Object[]
                {
                        form, control, arguments
                };

        Method verifyMethod = testCaseConfig.getServerEventVerifierMethod(verifierName, arrParamArgs);
        if (verifyMethod != null)
        {
            if (Trace.TESTCASE)
                Trace.println("TestCaseProcessor.verifyServerEvent: handler= " + testCaseConfig.traceTestCase());

            // testResult, arrParamArgs are needed for verification
            TestResult testResult = TestCaseDriver.getInstance().getTestResult();
            TestCaseActionInvoker testCaseInvoker = new TestCaseActionInvoker(testCaseConfig, testResult);
            if (!testCaseInvoker.invoke(new VerifyServerEventAction(verifyMethod, arrParamArgs)))
            {
                if (Trace.TESTCASE)
                    Trace.println("TestCaseProcessor.verifyServerEvent: bad teat case = " + testCaseConfig.traceTestCase());
            }
        }
        else if (Trace.TESTCASE)
            Trace.println("TestCaseProcessor.verifyServerEvent: no handler for server event = " + event + ", "
                    + ComponentHelper.getTraceIdentity(form));
    }

    /**
     * Invoker action that calls one verifier by reflection; it returns true only when the call
     * finishes without one of the three caught exceptions.
     */
    private static class VerifyServerEventAction implements TestCaseActionInvoker.IAction
    {
        Method m_verifyMethod = null;
        Object[] m_arrParamArgs = null;

        VerifyServerEventAction(Method verifyMethod, Object[] arrParamArgs)
        {
            m_verifyMethod = verifyMethod;
            m_arrParamArgs = arrParamArgs;
        }

        @Override
        public boolean execute(TestCaseMediator testCaseConfig, TestResult testResult)
        {
            boolean bOK = false;
            try
            {
                testCaseConfig.verifyServerEvent(m_verifyMethod, m_arrParamArgs);
                bOK = true;
            }
            catch (IllegalAccessException iae)
            {
                testCaseConfig.reportThrowable(testResult, iae);
            }
            catch (InvocationTargetException ite)
            {
                // The cause is reported rather than the reflection wrapper, so the result shows
                // the exception the verifier itself threw.
                testCaseConfig.reportThrowable(testResult, ite.getCause());
            }
            catch (IllegalArgumentException iae)
            {
                testCaseConfig.reportThrowable(testResult, iae);
            }
            return bOK;
        }
    }

    /**
     * Invoker action that fetches the mediator's client events for one form and keeps their
     * combined script and whether a LastStepClientEvent was among them.
     */
    private static class GetClientEventJavaScriptAction implements TestCaseActionInvoker.IAction
    {
        Form m_form = null;
        StringBuffer m_script = null;
        boolean m_lastStep = false;

        GetClientEventJavaScriptAction(Form form)
        {
            m_form = form;
        }

        @Override
        public boolean execute(TestCaseMediator testCaseConfig, TestResult testResult)
        {
            // A null array means the mediator offered nothing; execute returns false, so the
            // caller keeps a null script.
            ClientEvent[] arrClientEvents = testCaseConfig.doGetClientEvents(m_form);
            if (arrClientEvents == null)
            {
                return false;
            }

            // A lone LastStepClientEvent marks the last step but leaves m_script null, so
            // getJavaScript returns null and the caller emits only the transport script.
            if ((arrClientEvents.length == 1) && (arrClientEvents[0] instanceof LastStepClientEvent))
            {
                m_lastStep = true;
                return true;
            }

            // In a longer array a LastStepClientEvent only sets the flag; it is still passed to
            // getAllJavaScript with the other events.
            for (int i = 0; i < arrClientEvents.length; i++)
            {
                if (arrClientEvents[i] instanceof LastStepClientEvent)
                {
                    m_lastStep = true;
                    break;
                }
            }

            m_script = new StringBuffer(getAllJavaScript(arrClientEvents));
            return (m_script.toString() != null);
        }

        String getJavaScript()
        {
            if (m_script == null)
            {
                return null;
            }
            return m_script.toString();
        }

        boolean isLastStep()
        {
            return m_lastStep;
        }
    }

    /**
     * Returns the current test case's action listener, or null when no test case is current or it
     * supplies none.
     */
    public final synchronized IActionListener getActionListener()
    {
        IActionListener actionListener = null;
        TestCaseMediator testCaseConfig = TestCaseDriver.getInstance().getCurrentTestCaseMediator();
        if (testCaseConfig != null)
        {
            actionListener = testCaseConfig.getActionListener();
        }
        return actionListener;
    }

    /**
     * Returns the caller's listener unchanged unless the current test case supplies its own. In
     * that case it returns a wrapper that calls the caller's listener first and then the test
     * case's listener through onActionComplete.
     */
    public final synchronized IActionCompleteListener getActionCompleteListener(IActionCompleteListener listener)
    {
        IActionCompleteListener realListener = listener;
        TestCaseMediator testCaseConfig = TestCaseDriver.getInstance().getCurrentTestCaseMediator();
        if (testCaseConfig != null)
        {
            IActionCompleteListener listenerTemp = testCaseConfig.getActionCompleteListener();
            if (listenerTemp != null)
            {
                if (Trace.TESTCASE)
                    Trace.println("TestCaseProcessor.getActionCompleteListener: test case is pending = "
                            + testCaseConfig.traceTestCase() + ", listener = " + listenerTemp.getClass().getName());
                realListener = new ActionCompleteListenerWrapper(testCaseConfig, listenerTemp, listener, this);
            }
            else
            {
                if (Trace.TESTCASE)
                    Trace
                            .println("TestCaseProcessor.getActionCompleteListener: FYI. An action will be executed but test case is not listening to the action's onComplete event= "
                                    + testCaseConfig.traceTestCase());
            }
        }
        return realListener;
    }

    /**
     * The AsyncJobManager.Friend argument acts as an access token, and a null one throws
     * IllegalArgumentException. As with getActionCompleteListener, the given handler is returned
     * as is unless the test case supplies one. In that case both are wrapped together with the
     * driver and the TestResult current at this moment, and later job events report into that
     * result.
     */
    public final synchronized IAsyncEventHandler getAsyncEventHandler(IAsyncEventHandler handler,
                                                                      AsyncJobManager.Friend friend)
    {

        if (friend == null)
        {
            throw new IllegalArgumentException("Illegal access to TestCaseProcessor.getAsyncEventHandler()");
        }
        IAsyncEventHandler asyncEventHandler = handler;
        TestCaseDriver testCaseDriver = TestCaseDriver.getInstance();
        TestCaseMediator testCaseConfig = testCaseDriver.getCurrentTestCaseMediator();

        IAsyncEventHandler eventHandlerTemp = testCaseConfig.getAsyncEventHandler();
        if (eventHandlerTemp != null)
        {
            // asyncTestResult needed here
            TestResult asyncTestResult = TestCaseDriver.getInstance().getTestResult();
            asyncEventHandler = new AsyncEventHandlerWrapper(testCaseConfig, eventHandlerTemp, handler, testCaseDriver,
                    asyncTestResult, this);
            if (Trace.TESTCASE)
                Trace.println("TestCaseProcessor.getAsyncEventHandler: test case is pending = "
                        + testCaseConfig.traceTestCase() + ", handler = " + eventHandlerTemp.getClass().getName());
        }
        else
        {
            if (Trace.TESTCASE)
                Trace
                        .println("TestCaseProcessor.getAsyncEventHandler: FYI. An async task will be started but test case is not listening to the async event = "
                                + testCaseConfig.traceTestCase());
        }
        return asyncEventHandler;
    }

    /**
     * Delegates to TestCaseDriver.inService.
     */
    public static boolean inService()
    {
        return TestCaseDriver.inService();
    }

    /**
     * Listener that lets the original completion callback run unchanged and then routes the same
     * event to the test case. Fields marked transient are not kept if the wrapper is serialized;
     * once m_testCaseProcessor is null after that, only the existing listener is called.
     */
    private static class ActionCompleteListenerWrapper implements IActionCompleteListener
    {
        transient TestCaseMediator m_testCaseMediator = null;
        transient IActionCompleteListener m_newListener = null;
        transient TestCaseProcessor m_testCaseProcessor = null;
        IActionCompleteListener m_existingListener = null;

        ActionCompleteListenerWrapper(TestCaseMediator testCaseConfig, IActionCompleteListener newListener,
                                      IActionCompleteListener existingListener, TestCaseProcessor tcp)
        {
            m_testCaseMediator = testCaseConfig;
            m_newListener = newListener;
            m_existingListener = existingListener;
            m_testCaseProcessor = tcp;
        }

        @Override
        public synchronized void onComplete(String action, boolean isSucceeded, Map callbackArgs)
        {
            // The existing listener runs first, so the application's own completion handling
            // finishes before the test case sees the event.
            if (m_existingListener != null)
            {
                m_existingListener.onComplete(action, isSucceeded, callbackArgs);
            }
            if (m_testCaseProcessor != null)
            {
                m_testCaseProcessor.onActionComplete(m_testCaseMediator, m_newListener, action, isSucceeded, callbackArgs);
            }
        }
    }

    /**
     * Job handler counterpart of ActionCompleteListenerWrapper: each job start and finish goes to
     * the existing handler first and then to onJobEvent, with a flag that tells a start from a
     * finish.
     */
    private static class AsyncEventHandlerWrapper implements IAsyncEventHandler
    {
        transient TestCaseMediator m_testCaseMediator = null;
        transient IAsyncEventHandler m_newHandler = null;
        IAsyncEventHandler m_existingHandler = null;
        /**
         * The TestResult taken when the handler was wrapped; job events report into it rather than
         * into the driver's result at event time.
         */
        transient TestResult m_testResult;
        transient TestCaseProcessor m_testCaseProcessor = null;
        transient TestCaseDriver m_testCaseDriver;

        AsyncEventHandlerWrapper(TestCaseMediator testCaseConfig, IAsyncEventHandler newHandler,
                                 IAsyncEventHandler existingHandler, TestCaseDriver testCaseDriver,
                                 TestResult testResult, TestCaseProcessor tcp)
        {
            m_testCaseMediator = testCaseConfig;
            m_newHandler = newHandler;
            m_existingHandler = existingHandler;
            m_testResult = testResult;
            m_testCaseDriver = testCaseDriver;
            m_testCaseProcessor = tcp;
        }

        @Override
        public synchronized void onJobStart(Job job, IDfSessionManager sessionMgr, String docbaseName)
        {
            if (m_existingHandler != null)
            {
                m_existingHandler.onJobStart(job, sessionMgr, docbaseName);
            }
            if (m_testCaseProcessor != null)
            {
                // true marks a start event, for which onJobEvent never tears the test case down.
                m_testCaseProcessor.onJobEvent(m_testCaseMediator, m_newHandler, m_testCaseDriver, m_testResult, job, sessionMgr, docbaseName, true);
            }
        }

        @Override
        public synchronized void onJobFinish(Job job, IDfSessionManager sessionMgr, String docbaseName)
        {
            if (m_existingHandler != null)
            {
                m_existingHandler.onJobFinish(job, sessionMgr, docbaseName);
            }
            if (m_testCaseProcessor != null)
            {
                // false marks a finish event, the only kind that can lead to the test case being
                // torn down.
                m_testCaseProcessor.onJobEvent(m_testCaseMediator, m_newHandler, m_testCaseDriver, m_testResult, job, sessionMgr, docbaseName, false);
            }
        }
    }

    /**
     * A method, being called to check whether client session is in redirect login situation
     *
     * @return boolean
     */
    public final boolean isRedirectingLogin()
    {
        // A missing attribute counts as false.
        Boolean value = (Boolean) ClientSessionState.getAttribute(REDIRECTING_LOGIN);
        if (value == null)
            value = Boolean.FALSE;
        return value.booleanValue();
    }

    /**
     * Marks in the client session whether it is currently redirecting to login.
     *
     * @param isRedirectingLogin boolean
     */
    public final void setIsRedirectingLogin(boolean isRedirectingLogin)
    {
        ClientSessionState.setAttribute(REDIRECTING_LOGIN, Boolean.valueOf(isRedirectingLogin));
    }

    /**
     * Deferred and timeout events are rendered directly instead of being chained
     * into the progression blocks.
     */
    private static boolean isImmediateEvent(ClientEvent clientEvent)
    {
        return clientEvent instanceof DeferredClientEvent || clientEvent instanceof TimeoutEvent;
    }

    /**
     * Builds one script from a step's client events. Deferred and timeout events are written first
     * as plain statements. The rest, with a SignalNoMoreActivityEvent always added last, go into
     * nested progression blocks inside executeStepTestClientEvents, which is called at the end.
     * Because the signal event is always added, the list passed on is never empty, so index 0 is
     * valid even for an empty input array.
     */
    public static String getAllJavaScript(ClientEvent[] arrClientEvent)
    {
        StringBuffer sbScript = new StringBuffer();
        TestFrameworkBootstrapService service = TestFrameworkBootstrapService.getService();
        List manageableClientEvents = new ArrayList();
        for (int i = 0; i < arrClientEvent.length; i++)
        {
            ClientEvent clientEvent = arrClientEvent[i];
            if (isImmediateEvent(clientEvent))
            {
                // With abort-on-error enabled, the event is wrapped in a ConditionalClientEvent on
                // window.noJavascriptError, the same wrapping the progression blocks apply.
                if (service.abortRunOnJavascriptError())
                {
                    clientEvent = new ConditionalClientEvent("window.noJavascriptError", clientEvent);
                }
                sbScript.append(clientEvent.getJavaScript());
            }
            else
            {
                manageableClientEvents.add(clientEvent);
            }
        }
        manageableClientEvents.add(new SignalNoMoreActivityEvent());
        sbScript.append("function executeStepTestClientEvents()\n");
        sbScript.append("{\n");
        // SlowEventsCounter keeps a private count in a closure; every progression block checks
        // activeSlowEvents() and runs its event only when it is zero. Nothing this method writes
        // calls add or subtract.
        sbScript.append("   function SlowEventsCounter()\n");
        sbScript.append("   {\n");
        sbScript.append("      var slowEvents = 0;\n");
        sbScript.append("      this.activeSlowEvents = function()\n");
        sbScript.append("      {\n");
        sbScript.append("         return slowEvents;\n");
        sbScript.append("      }\n");
        sbScript.append("      this.add = function()\n");
        sbScript.append("      {\n");
        sbScript.append("         slowEvents++;\n");
        sbScript.append("      }\n");
        sbScript.append("      this.subtract = function()\n");
        sbScript.append("      {\n");
        sbScript.append("         slowEvents--;\n");
        sbScript.append("      }\n");
        sbScript.append("   }\n");
        sbScript.append("   var slowEventsCounter = new SlowEventsCounter();\n");
        // Rendering starts at index 0 and recurses once per event, so the recursion depth equals
        // the length of this list.
        renderClientEventProgressionBlock((ClientEvent[]) manageableClientEvents.toArray(new ClientEvent[0]), 0, sbScript);
        sbScript.append("}\n");
        sbScript.append("executeStepTestClientEvents();\n");
        return sbScript.toString();
    }

    /**
     * Writes a function for the event at eventIndex and then calls it at once. When no slow events
     * are active, the function runs the event's script and then defines and calls the block for
     * the next event, nested inside the same branch; otherwise it retries itself after 1000 ms. As
     * a result, each event starts only after the one before it has run and the counter is at zero.
     * Example with events A and B plus the signal S: block a runs A and contains block b, which
     * runs B and contains block c running S.
     */
    private static void renderClientEventProgressionBlock(ClientEvent[] manageableClientEvents, int eventIndex, StringBuffer script)
    {
        ClientEvent theClientEvent = manageableClientEvents[eventIndex];
        TestFrameworkBootstrapService service = TestFrameworkBootstrapService.getService();
        if (service.abortRunOnJavascriptError())
        {
            theClientEvent = new ConditionalClientEvent("window.noJavascriptError", theClientEvent);
        }
        int clientEventDelay = service.getClientEventDelay();
        long nBlockNumber = g_numberGenerator.generate();
        String strCurrentEventBlockId = "signal_block_" + nBlockNumber;
        script.append("function " + strCurrentEventBlockId + "()\n");
        script.append("{\n");
        script.append("   if (slowEventsCounter.activeSlowEvents() == 0 )\n");
        script.append("   {\n");
        if (clientEventDelay > 0)
        {
            // The delay wraps the event that may already be conditional, so with both settings the
            // delay is the outer layer; a delay of 0 or less leaves the event unwrapped.
            theClientEvent = new DelayClientEvent(theClientEvent, clientEventDelay);
        }
        script.append(theClientEvent.getJavaScript());
        if (eventIndex + 1 < manageableClientEvents.length)
        {
            renderClientEventProgressionBlock(manageableClientEvents, eventIndex + 1, script);
        }
        script.append("   }\n");
        script.append("   else\n");
        script.append("   {\n");
        // The retry calls the same named block again, so its event runs only once the slow-event
        // count has dropped to zero.
        script.append("      setTimeout(" + strCurrentEventBlockId + ",").append(1000).append(");\n");
        script.append("   }\n");
        script.append("}\n");
        script.append(strCurrentEventBlockId).append("();\n");
        script.append('\n');
    }

    /**
     * Last event of every chain. It runs the transport function that getClientEventJavaScript
     * stores in window.noMoreActivity, if one was set, and then sets window.noMoreActivity to
     * true, so a later signal on the page does not call it a second time.
     */
    private static class SignalNoMoreActivityEvent extends ClientEvent
    {
        public String getJavaScript()
        {
            return "if (typeof window.noMoreActivity == 'function')" + "{" + "   window.noMoreActivity();" + "}" +
                    "window.noMoreActivity = true;";
        }
    }

    /**
     * Same flag that the script builders read from TestFrameworkBootstrapService.
     */
    public final boolean abortRunOnJavascriptError()
    {
        return TestFrameworkBootstrapService.getService().abortRunOnJavascriptError();
    }

    /**
     * Passes a completion event to the test case through TestCaseActionInvoker and then decides
     * whether to tear the test case down. hasMoreTestStep is read before the call and again after
     * it. Teardown happens only if no step remained before, none remains after, and the test case
     * is not pending. A completion that uses up the last step therefore leaves the test case in
     * place.
     */
    private void onActionComplete(TestCaseMediator testCaseMediator,
                                  final IActionCompleteListener actionCompleteListener, final String action,
                                  final boolean success, final Map completionArgs)
    {
        if (Trace.TESTCASE)
            Trace.println("TestCaseProcessor.onActionComplete: test case: " + testCaseMediator.traceTestCase());
        boolean hasMoreTestStep = testCaseMediator.hasMoreTestStep();
        // testResult is needed here
        TestResult testResult = TestCaseDriver.getInstance().getTestResult();
        TestCaseActionInvoker testCaseInvoker = new TestCaseActionInvoker(testCaseMediator, testResult);
        boolean bInvokeOK = testCaseInvoker.invoke(new TestCaseActionInvoker.IAction()
        {
            @Override
            public boolean execute(TestCaseMediator testCaseConfig, TestResult testResult)
            {
                testCaseConfig.onActionComplete(actionCompleteListener, action, success, completionArgs, testResult);
                return true;
            }
        });

        if (Trace.TESTCASE && !bInvokeOK)
            Trace.println("TestCaseProcessor.onActionComplete: bad test case= " + testCaseMediator.traceTestCase());

        // if no more test step left now and the test case is not pending
        // we can release the test case
        if (!testCaseMediator.hasMoreTestStep() && !testCaseMediator.isPending())
        {
            if (!hasMoreTestStep)
            {
                // no steps were left before this event either,
                // free up resources
                TestCaseDriver.getInstance().tearDownTestCase(testCaseMediator);
            }
            if (Trace.TESTCASE)
                Trace.println(" ");
        }
    }

    /**
     * Same flow as onActionComplete but for async jobs. It reports into the TestResult captured
     * when the handler was wrapped and uses the driver passed in. Start events only reach the test
     * case; only finish events can lead to teardown, under the same before-and-after step check.
     */
    private void onJobEvent(TestCaseMediator testCaseMediator, final IAsyncEventHandler newAsyncEventHandler,
                            final TestCaseDriver testCaseDriver, final TestResult asyncTestResult, final Job job,
                            final IDfSessionManager sessionMgr, final String currentDocbase, final boolean jobStartEvent)
    {
        if (Trace.TESTCASE)
            Trace.println("TestCaseProcessor.onJobEvent[" + (jobStartEvent ? "start" : "finish") + "]: test case: "
                    + testCaseMediator.traceTestCase(), ", handler: " + newAsyncEventHandler.getClass().getName());
        boolean hasMoreTestStep = testCaseMediator.hasMoreTestStep();

        TestCaseActionInvoker testCaseInvoker = new TestCaseActionInvoker(testCaseMediator, asyncTestResult);
        boolean bInvokeOK = testCaseInvoker.invoke(new TestCaseActionInvoker.IAction()
        {
            @Override
            public boolean execute(TestCaseMediator testCaseConfig, TestResult testResult)
            {
                if (jobStartEvent)
                    testCaseConfig.onAsyncJobStart(newAsyncEventHandler, job, sessionMgr, currentDocbase);
                else
                    testCaseConfig.onAsyncJobFinish(newAsyncEventHandler, job, sessionMgr, currentDocbase, testResult);
                return true;
            }
        });

        if (Trace.TESTCASE && !bInvokeOK)
            Trace.println("TestCaseProcessor.onJobEvent[" + (jobStartEvent ? "start" : "finish") + "]: bad teat case= "
                    + testCaseMediator.traceTestCase());

        if (!jobStartEvent)
        {
            // if no more test step left now and the test case is not pending
            // we can release the test case
            if (!testCaseMediator.hasMoreTestStep() && !testCaseMediator.isPending())
            {
                if (!hasMoreTestStep)
                {
                    // no steps were left before this event either,
                    // free up resources
                    testCaseDriver.tearDownTestCase(testCaseMediator);
                }
                if (Trace.TESTCASE)
                    Trace.println(" ");
            }
        }
    }

    /**
     * Returns null for null and returns the empty string unchanged; otherwise it uppercases only
     * the first character, so "click" becomes "Click", and appends the rest as is.
     */
    private static String capitalizeFirstLetter(String strTarget)
    {
        String strFirstLetter = null;
        if (strTarget == null)
            return null;
        else if (strTarget.length() == 0)
            return strTarget;
        else
            strFirstLetter = strTarget.substring(0, 1);
        StringBuffer sb = new StringBuffer();
        sb.append(strFirstLetter.toUpperCase());
        strFirstLetter = strTarget.substring(1, strTarget.length());
        if (strFirstLetter != null)
            sb.append(strFirstLetter);
        return sb.toString();
    }
}
