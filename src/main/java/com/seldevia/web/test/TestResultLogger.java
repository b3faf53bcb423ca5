/*
 * Writes a trace line when the test harness starts and stops and for each result event. onStartup
 * registers the logger with the driver's TestResult, after which TestResult calls the IListener
 * methods. Each line names the test case with its suite and class and gives the current time.
 * Verbose mode adds stack traces for failures and for each listed fault of an error.
 */
package com.seldevia.web.test;

import com.seldevia.debug.Trace;
import com.seldevia.web.form.Form;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletRequest;

public class TestResultLogger implements ITestHarnessEventListener,
                                         TestResult.IListener
{
    public void onStartup(ServletRequest req)
    {
        // addListener ignores an instance that is already registered, so repeated startups do not
        // double the output.
        TestCaseDriver.getInstance().getTestResult().addListener(this);

        Trace.println("Start testing, time: " + getTimeStamp());
    }

    public void onShutdown(ServletRequest req)
    {
        Trace.println("End testing, time: " + getTimeStamp());
    }

    public void onAddError(TestCase tc, TestCaseError error)
    {
        // reason is null unless the error's cause is a TestCaseFaultList. In that case it becomes
        // a fault list appended after the path.
        String reason = getReason(error, m_verbose);
        reason = (reason == null) ? "" : ", reason: " + reason;

        Trace.println("Bad test case: " + getTestCaseName(tc)
            + ", error: " + error.getMessage()
            + ", time: " + getTimeStamp()
            + ", path: " + error.getErrorPath()
            + reason);
    }

    public void onAddFailure(TestCase tc, TestCaseFailure failure)
    {
        String stackTrace = "";
        if ( m_verbose ) {
	  stackTrace = ", stack trace:\n" + getStackTrace(failure);
	}
        Trace.println("Failed test case: " + getTestCaseName(tc)
            + ", failure: " + failure.getMessage()
            + ", time: " + getTimeStamp()
            + ", path: " + failure.getFailurePath()
	    + stackTrace);
    }

    /**
     * Prints names of successful test cases.
     */
    public void onAddSuccess(TestCase tc)
    {
        Trace.println("" +
            "Successful test case: " + getTestCaseName(tc)
            + ", time: " + getTimeStamp());
    }

    /**
     * Prints names of pending test cases.
     */
    public void onAddPending(TestCase tc)
    {
        Trace.println("Pending test case: " + getTestCaseName(tc)
            + ", time: " + getTimeStamp());
    }

    public void onRemovePending(TestCase tc)
    {
        Trace.println("Un-pending test case: " + getTestCaseName(tc)
            + ", time: " + getTimeStamp());
    }

    public void onClearAll()
    {
        Trace.println("Clear all test result");
    }

    /**
     * Example: a case named login with no suite, of class x.LoginCase, gives login[suite: na,
     * class: x.LoginCase]. A null or empty name leaves nothing before the bracket.
     */
    private static String getTestCaseName(TestCase tc)
    {
        TestSuite suite = tc.getTestSuite();
        String suiteName = (suite != null) ? suite.getName() : "na";
        String caseName = tc.getName();
        caseName = (caseName == null || caseName.length() <= 0) ? "" : caseName;
        return caseName + "[suite: " + suiteName + ", class: "
            + tc.getClass().getName() + "]";
    }

    private static String getTimeStamp()
    {
        // Formats the current time in the default locale's date-time style.
        DateFormat formatter = DateFormat.getDateTimeInstance();
        return formatter.format(
            new Date(Calendar.getInstance().getTimeInMillis()));
    }

    /**
     * Numbers faults from 1, each on its own line with three leading spaces. Example: two faults
     * give a newline, then error 1 with the first message, a newline, then error 2 with the second
     * message. Any other cause returns null.
     */
    private static String getReason(TestCaseError error, boolean verbose)
    {
        String reason = null;
        Throwable throwable = error.getCause();
        if ( throwable instanceof TestCaseFaultList ) {
            TestCaseFaultList faultList = (TestCaseFaultList)throwable;
            int fault_num = 1;
            StringBuilder builder = new StringBuilder();
            for ( Error e : faultList ) {
                builder.append("\n");
                builder.append("   error " + fault_num + ": " + e.getMessage());
                if(verbose) {
                    builder.append(", stack trace:\n");
                    builder.append(getStackTrace(e));
                }
                fault_num++;
            }
            reason = builder.toString();
        }
        return reason;
    }

    /**
     * Writes one frame per line, each ended by a newline.
     */
    private static String getStackTrace(Error e) {
      String stackTrace = "";
      StackTraceElement[] elements = e.getStackTrace();
      StringBuilder builder = new StringBuilder();
      for ( StackTraceElement element : elements ) {
        builder.append(element.toString()).append("\n");
      }
      stackTrace = builder.toString();
      return stackTrace;
    }

    void setVerbose(boolean verbose){
      m_verbose = verbose;
    }

    /**
     * Initialized before any constructor body runs, so the setVerbose call in VerboseEdition's
     * constructor is not overwritten.
     */
    private boolean m_verbose = false;

    /**
     * Logger that always includes stack traces.
     */
    public static class VerboseEdition extends TestResultLogger {
      public VerboseEdition(){
        setVerbose(true);
      }
    }

    public static class InfoMessageService
        extends com.seldevia.web.formext.common.InfoMessageService
    {
        /**
         * Passes every message straight to the inherited handling.
         */
        @Override
        protected void handleMessage(String severity,
                                             Form form,
                                             String message,
                                             boolean translated)
        {
            super.handleMessage(severity, form, message, translated);
        }
    }
}
