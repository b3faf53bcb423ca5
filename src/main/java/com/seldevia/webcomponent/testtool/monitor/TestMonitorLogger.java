package com.seldevia.webcomponent.testtool.monitor;

import com.seldevia.debug.Trace;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.ITestHarnessEventListener;
import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TestCaseFailure;
import com.seldevia.web.test.TestResult;
import com.seldevia.webcomponent.testtool.TestToolUtils;

import java.util.Hashtable;

import javax.servlet.ServletRequest;

/**
 * This implements the TestMonitorLogger class, which
 * listens to the test harness events to create test results
 * which the web monitor can display
 */
public class TestMonitorLogger
implements ITestHarnessEventListener, TestResult.IListener
{

    /**
     * The ticket identifying the current ad hoc test run
     */
    private String m_ticket = null;

    /**
     * Constructor
     */
    public TestMonitorLogger()
    {
    }

    /**
     * The test harness calls this method when it starts up,
     * this good place for the logger to say the test is starting
     * @param request - the servlet request object
     */
    public void onStartup(ServletRequest request)
    {
        // The listener must be registered before any test result arrives, or those results never
        // reach the tree.
        TestCaseDriver.getInstance().getTestResult().addListener(this);
        Trace.println("Start testing, time: " + TestToolUtils.getTimeStamp());
        // Without a ticket parameter m_ticket stays as in any earlier run: results are filed under
        // that older ticket, or not recorded while it is null.
        if (request.getParameter("ticket") != null)
        {
            m_ticket = request.getParameter("ticket");
            ClientSessionState.setAttribute(AD_HOC_TESTSUITE_TICKET,m_ticket);
            // A fresh tree replaces any earlier results stored for the same ticket.
            getResults().put(m_ticket, new TestMonitorResultTree());
        }
        if (request.getParameter("classTicket") != null)
        {
            String classTicket = request.getParameter("classTicket");
            ClientSessionState.setAttribute(CLASS_TICKET,classTicket);
        }
    }

    /**
     * The test harness calls this method at the end of a test harness run.
     * @param request - the servlet request object
     */
    public void onShutdown(ServletRequest request)
    {
        Trace.println("End testing, time: " + TestToolUtils.getTimeStamp());
    }

    /**
     * This is called when a test case error occurs
     * @param testCase - The test case that failed (a test case,
     * not a test suite)
     * @param tcError - Contains the these pieces of information<br>
     * 1. A message, which is set to the assertion statement made in the web tests such as assertTrue(boolean, String)<br>
     * 2. A detailed object as its cause, which may be null<br>
     * 3. The path to navigate to the test that failed<br>
     * E.g.: If there is a test case: HelloWorldTestCase.java, together with the following lines:<br>
     * assertTrue(false, "This is an error")<br>
     * This then this piece of information will be extracted from the TestCaseError:<br>
     * 1. The test case file HelloWorldTestCase.java<br>
     * 2. The error message as "This is an error"<br>
     * 3. The JUnit error detailed information
     */
    public void onAddError(TestCase testCase, TestCaseError tcError)
    {
        // The cause may be null, so an empty reason is traced instead of dereferencing it.
        Trace.println("Bad test case: " + TestToolUtils.getTestCaseName(testCase)
            + ", cause: " + tcError.getMessage() 
            + ", reason: " + (tcError.getCause() == null ? "" : tcError.getCause().getMessage()) 
            + ", time: " + TestToolUtils.getTimeStamp()
            + ", path: " + tcError.getErrorPath());
        TestMonitorResult result = new TestMonitorResult(testCase, tcError);
        // Results are recorded only when a ticket is set, since the Hashtable does not accept a
        // null key.
        if (m_ticket != null)
        getResultsForTicket(m_ticket).addChild(result);
    }

    /**
     * This is called when a test case failure occurs
     * @param testCase - The test case that failed (a test case, not a test suite)
     * @param tcFailure - Contains the these pieces of information<br>
     * 1. A message, which is set to the assertion statement made in the web tests such as assertTrue(boolean, String)<br>
     * 2. A detailed object as its cause, which may be null<br>
     * 3. The path to navigate to the test that failed<br>
     * E.g.: If there is a test case: HelloWorldTestCase.java, together with the following lines:<br>
     * assertTrue(false, "This is an error")<br>
     * This then this piece of information will be extracted from the TestCaseFailure:<br>
     * 1. The test case file HelloWorldTestCase.java<br>
     * 2. The error message as "This is an error"<br>
     * 3. The JUnit error detailed information
     */
    public void onAddFailure(TestCase testCase, TestCaseFailure tcFailure)
    {
        // The cause may be null, so an empty reason is traced instead of dereferencing it.
        Trace.println("Failed test case: " + TestToolUtils.getTestCaseName(testCase)
            + ", cause: " + tcFailure.getMessage() 
            + ", reason: " + (tcFailure.getCause() == null ? "" : tcFailure.getCause().getMessage()) 
            + ", time: " + TestToolUtils.getTimeStamp()
            + ", path: " + tcFailure.getFailurePath());
        TestMonitorResult result = new TestMonitorResult(testCase, tcFailure);
        if (m_ticket != null)
        getResultsForTicket(m_ticket).addChild(result);
    }

    /**
     * This is run for test cases (not test suites) that work correctly
     */
    public void onAddSuccess(TestCase testCase)
    {
        Trace.println("Successful test case: " + TestToolUtils.getTestCaseName(testCase)
            + ", time: " + TestToolUtils.getTimeStamp());
        // The result is built even for empty test cases, but only non-empty ones are added to the
        // tree.
        TestMonitorResult result = new TestMonitorResult(testCase);
        
        // Empty test cases are not recorded
        if (m_ticket != null && !TestToolUtils.getTestCaseName(testCase).matches(".*EmptyTestCase.*"))
        getResultsForTicket(m_ticket).addChild(result);
    }

    /**
     * Called when the test case is pending, this applies only to a test suite,
     * because the test suite has not finished testing its child test suites
     * or the child test cases for that sub test suite.
     */
    public void onAddPending(TestCase testCase)
    {
        Trace.println("Pending test case: " + TestToolUtils.getTestCaseName(testCase)
            + ", time: " + TestToolUtils.getTimeStamp());
    }

    /**
     * Called when a test suite is no longer pending, this applies only to a
     * test suite, because the test suite has finished testing its child test
     * suites or the child test cases for that sub test suite, and it can now
     * report on its overall success / error / failed status
     */
    public void onRemovePending(TestCase testCase)
    {
        Trace.println("Un-pending test case: " + TestToolUtils.getTestCaseName(testCase)
            + ", time: " + TestToolUtils.getTimeStamp());
    }

    /**
     * Called when all test results have been cleared
     */
    public void onClearAll()
    {
        Trace.println("Clear all test result");
    }

    /**
     * Info message service that traces WDK messages while in the QA test environment
     */
    static public class InfoMessageService extends com.seldevia.web.formext.common.InfoMessageService
    {
        /**
         * Display the WDK Msg to the WDK tests
         */
        protected void handleMessage(String fileName, Form docForm, String msg, boolean isStartup)
        {
            super.handleMessage(fileName, docForm, msg, isStartup);
            // Tracing happens only when the session holds the InQATestEnv attribute; normal
            // message handling runs regardless.
            if (ClientSessionState.getAttribute(IN_QA_TEST_ENV) != null)
            Trace.println("Message from WDK: " + fileName +
                    ", component: " + (docForm == null ? "null" : docForm.getClass().getName()) +
                    ", detail: " + msg +
                    ", is high priority: " + isStartup);
        }
    }

    private static final String IN_QA_TEST_ENV = "InQATestEnv";

    /**
     * The hashtable of TestMonitorResultTree results
     */
    private static Hashtable s_results = new Hashtable();

    /**
     * Retrieve the results
     * @return the result tree
     */
    private static synchronized Hashtable getResults()
    {
        // The table is shared by all sessions and runs, keyed by ticket.
        return s_results;
    }

    /**
     * This method gets the result tree for the ad hoc test suite identified
     * by this ticket
     * @param ticket - The identifier for the ad hoc tests
     * @return The created or retrieved TestMonitorResultTree instance
     */
    public static synchronized TestMonitorResultTree getResultsForTicket(String ticket)
    {
        // The lookup never returns null: a missing entry or a null entry gets a new empty tree,
        // which is stored for later calls.
        if (getResults().containsKey(ticket))
        {
            if( getResults().get(ticket) == null)
            {
                getResults().put(ticket, new TestMonitorResultTree());
            }
        }
        else
        {
            getResults().put(ticket, new TestMonitorResultTree());
        }
        return (TestMonitorResultTree)getResults().get(ticket);
    }

    /**
     * This method clears the result tree for the ad hoc test suite identified
     * by this ticket
     * @param ticket - The identifier for the ad hoc tests
     */
    public static synchronized void clearResultsForTicket(String ticket)
    {
        // Removing the ticket means a later lookup starts over with an empty tree.
        getResults().remove(ticket);
    }

    private static String AD_HOC_TESTSUITE_TICKET = "adhoctestsuiteticket";
    private static String CLASS_TICKET = "classticket";
}
