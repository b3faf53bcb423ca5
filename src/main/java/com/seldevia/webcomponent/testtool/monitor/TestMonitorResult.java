package com.seldevia.webcomponent.testtool.monitor;

import com.seldevia.web.test.TestCase;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TestCaseFailure;
import com.seldevia.web.test.TestCaseFaultList;
import com.seldevia.web.test.TestSuite;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.webcomponent.testtool.TestPlanXMLGeneratingUtils;
import com.seldevia.webcomponent.testtool.TestToolUtils;

import java.util.Calendar;
import java.util.Iterator;

/**
 * This represents a test result in the class tree, it is similar to the class
 * TestResult in the webtop class hierarchy, but adds a few operations
 * on the results, such as getting an XML tree
 */
public class TestMonitorResult
{
    /**
     * The name of the test case
     */
    private String m_name;

    /**
     * Full test case name
     */
    private String m_fullTestCaseName;

    /**
     * The message string from JUnit
     */
    private String m_message;

    /**
     * The detailed information of test case error / failure
     */
    private String m_reason;

    /**
     * The timestamp when the test case result is received
     */
    private long m_longEndTimeStamp;

    /**
     * The time stamp for the start of the test
     */
    private long m_longStartTimeStamp;

    /**
     * The failure path to navigate to the test case that is failed
     */
    private String m_path;

    /**
     * The stack trace element
     */
    private String m_stackTraceElement;

    /**
     * The mode of this result - success, error or failure
     */
    private String m_mode;

    /**
     * The suite for this class
     */
    private TestSuite m_suite;

    /**
     * Creates an empty result
     */
    TestMonitorResult() { }

    /**
     * Initialize with all the messages involved
     * @param mode - success, error or failure
     * @param name - the test case name
     * @param end - the ending timestamp in milliseconds
     * @param begin - the starting timestamp in milliseconds
     * @param message - the message from JUnit
     * @param reason - the detailed information of the error or failure
     * @param failureXpath - The failed path to help navigate from the top
     * level to the failed test case
     * @param stackTraceElement - the flattened stack trace of an exception
     * caught for this test case
     * @param fullTestCaseName - name of the full test case
     */
    TestMonitorResult(String mode,
        String name,
        long end,
        long begin,
        String message,
        String reason,
        String failureXpath,
        String stackTraceElement,
        String fullTestCaseName)
    {
        m_mode = mode;
        m_name = name;
        m_longEndTimeStamp = end;
        m_longStartTimeStamp = begin;
        m_message = message;
        m_reason = reason;
        m_path = failureXpath;
        m_stackTraceElement = stackTraceElement;
        m_fullTestCaseName = fullTestCaseName;
    }

    /**
     * Create a Test monitor result for a successful test case
     * @param testCase - The test case that succeeds
     */
    TestMonitorResult(TestCase testCase)
    {
        m_mode = SUCCESS;
        m_name = TestToolUtils.getTestCaseName(testCase);
        // The end time is taken when the result object is created, not when the test finished.
        m_longEndTimeStamp = Calendar.getInstance().getTimeInMillis();
        m_longStartTimeStamp = testCase.getStartTimeStamp();
        m_fullTestCaseName = TestToolUtils.getTestCaseName(testCase);
        m_suite = testCase.getTestSuite();
    }


    /**
     * Input: TestCaseError
     * Output: Web test monitor result
     * Assumption: The TestCaseError argument is really an error (the method did
     * not check for it)
     * Extracts the message, path, reasons and stack traces from the
     * TestCaseError, so that readable results can be inserted into the
     * test result XML file.
     * @param error - the JUnit TestCaseError exception from the test case back
     * to the root test suite
     */
    TestMonitorResult(TestCase testCase, TestCaseError error)
    {
        m_mode = ERROR;
        // Only the error and failure constructors use the short name; the success constructor
        // stores the full name in both fields.
        m_name = testCase.getName();
        m_message = error.getMessage();
        m_longEndTimeStamp = Calendar.getInstance().getTimeInMillis();
        m_longStartTimeStamp = testCase.getStartTimeStamp();
        m_path = error.getErrorPath();
        Throwable errThrown = error.getCause();
        // A fault list is unpacked into one numbered reason and stack trace per fault; any other
        // cause leaves the reason null and uses the error's own trace.
        if (errThrown instanceof TestCaseFaultList)
        {
            int count = 1;
            StringBuilder sb = new StringBuilder();
            StringBuilder sbStackTrace = new StringBuilder();
            Iterator it = ((TestCaseFaultList)errThrown).iterator();
            while (it.hasNext())
            {
                // Every element of the fault list is cast to Error; any other type throws
                // ClassCastException.
                Error err = (Error)it.next();
                sb.append("\n");
                sbStackTrace.append("\n");
                sb.append("error " + count + ": " + err.getMessage());
                // The counter increments here, after its use in the reason line, so both lines of
                // one fault share its number.
                sbStackTrace.append("stack trace for error " + (count++) + ":\n");
                sbStackTrace.append(flatStackTrace(err.getStackTrace()));
            }
            m_reason = sb.toString();
            m_stackTraceElement = sbStackTrace.toString();
        }
        else
        {
            m_reason = null;
            m_stackTraceElement = flatStackTrace(error.getStackTrace());
        }
        m_fullTestCaseName = TestToolUtils.getTestCaseName(testCase);
        m_suite = testCase.getTestSuite();
    }

    /**
     * Input: TestCaseFailure
     * Output: Extracts the message, path, reasons and stack traces from the
     * TestCaseFailure, so that readable results can be inserted into
     * the test result XML file.
     * @param failure - the JUnit TestCaseFailure exception from the test
     * case back to the root test suite
     */
    TestMonitorResult(TestCase testCase, TestCaseFailure failure)
    {
        m_mode = FAILURE;
        m_name = testCase.getName();
        m_message = failure.getMessage();
        m_longEndTimeStamp = Calendar.getInstance().getTimeInMillis();
        m_longStartTimeStamp = testCase.getStartTimeStamp();
        m_path = failure.getFailurePath();
        Throwable errThrown = failure.getCause();
        // A fault list is unpacked into one numbered reason and stack trace per fault; any other
        // cause leaves the reason null and uses the failure's own trace.
        if (errThrown instanceof TestCaseFaultList)
        {
            int count = 1;
            StringBuilder sb = new StringBuilder();
            StringBuilder sbStackTrace = new StringBuilder();
            Iterator it = ((TestCaseFaultList)errThrown).iterator();
            while (it.hasNext())
            {
                Error err = (Error)it.next();
                sb.append("\n");
                sbStackTrace.append("\n");
                sb.append("error " + count + ": " + err.getMessage());
                // The counter increments here, after its use in the reason line, so both lines of
                // one fault share its number.
                sbStackTrace.append("stack trace for error " + (count++) + ":\n");
                sbStackTrace.append(flatStackTrace(err.getStackTrace()));
            }
            m_reason = sb.toString();
            m_stackTraceElement = sbStackTrace.toString();
        }
        else
        {
            m_reason = null;
            m_stackTraceElement = flatStackTrace(failure.getStackTrace());
        }
        m_fullTestCaseName = TestToolUtils.getTestCaseName(testCase);
        m_suite = testCase.getTestSuite();
    }

    /**
     * Retrieve a string representation that can be displayed in the test
     * result GUI to indicate how long each test case takes
     * @return The elapsed time in the format of h:m:s.ms
     */
    public String getElapsedTime()
    {
        // Example: 3723456 ms gives 1:2:3.456; fields are not zero padded, so 5 ms shows as
        // "0:0:0.5".
        long elapsedTime = getLongEndTimeStamp() - getLongStartTimeStamp();

        long ms = elapsedTime % 1000;
        elapsedTime /= 1000;

        long second = elapsedTime % 60;
        elapsedTime /= 60;

        long minute = elapsedTime % 60;
        long hour = elapsedTime / 60;

        return (hour + ":" + minute + ":" + second + "." + ms);
    }

    /**
     * Retrieve the mode (success, failure, error)
     */
    public String getMode() { return m_mode; }

    /**
     * Retrieve the name
     */
    public String getName() { return m_name; }

    /**
     * Retrieve the full test case name
     */
    public String getFullTestCaseName() { return m_fullTestCaseName; }

    /**
     * Retrieve the message
     */
    public String getMessage() { return m_message; }

    /**
     * Retrieve the reason (for error or failure)
     */
    public String getReason() { return m_reason; }

    /**
     * Retrieve the long start time stamp
     */
    public long getLongStartTimeStamp() { return m_longStartTimeStamp; }

    /**
     * Retrieve the long end time stamp
     */
    public long getLongEndTimeStamp() { return m_longEndTimeStamp; }

    /**
     * Retrieve the formatted start time stamp
     */
    public String getStartTimeStamp() { return TestToolUtils.getTimeStamp(getLongStartTimeStamp()); }

    /**
     * Retrieve the formatted end time stamp
     */
    public String getEndTimeStamp() { return TestToolUtils.getTimeStamp(getLongEndTimeStamp()); }

    /**
     * Retrieve the failure xpath. A failure xpath is a good estimated
     * location of the test case file that actually caused the test result
     * failure.
     */
    public String getFailurePath() { return m_path; }

    /**
     * Retrieve the flattened stack trace set from a test case when run
     */
    public String getStackTraceElement()
    {
        return m_stackTraceElement;
    }

    /**
     * Retrieve the suite
     */
    public TestSuite getSuite()
    {
        return m_suite;
    }

    /**
     * Retrieve the depth of this test case in the test class tree
     */
    public int getDepth()
    {
        // A null suite, such as one from the empty constructor, throws here; the root suite gives
        // depth 0.
        TestSuite suite = m_suite;
        int level = 0;
        while (suite.getParent() != null)
        {
            suite = suite.getParent();
            level++;
        }
        return level;
    }


    /**
     * This represents this class as an XML item element
     * @param depth - The depth to indent the XML element in the test class
     * tree so that it displays prettier. 0 means no indent and 1 means one
     * level down
     */
    public String getItemXML(int depth)
    {
        String strItemXML = TestPlanXMLGeneratingUtils.indent(depth) + "<item>\n";
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<mode>" + m_mode + "</mode>\n");
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<name>" + m_name + "</name>\n");
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<fulltestcasename>" + m_fullTestCaseName + "</fulltestcasename>\n");
        // Message, reason and stack trace are escaped; mode, names and path are written as they
        // are.
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<message>" + SafeHTMLString.escapeAttribute(m_message) + "</message>\n");
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<reason>" + SafeHTMLString.escapeAttribute(m_reason) + "</reason>\n");
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<start>" + m_longStartTimeStamp + "</start>\n");
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<end>" + m_longEndTimeStamp + "</end>\n");
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<path>" + m_path + "</path>\n");
        // A null trace is written as the text "null", which the display page treats as no stack
        // trace.
        if (m_stackTraceElement != null)
            strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<stacktrace>" + SafeHTMLString.escapeAttribute(m_stackTraceElement) + "</stacktrace>\n");
        else
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth + 1) + "<stacktrace>" + m_stackTraceElement + "</stacktrace>\n");
        strItemXML += (TestPlanXMLGeneratingUtils.indent(depth) + "</item>\n");
        return strItemXML;
    }

    /**
     * The stack trace elements are flat out in one string
     * @param stackTraceElements - The array of stack trace elements
     */
    public String flatStackTrace(StackTraceElement[] stackTraceElements)
    {
        // A null array yields null rather than an empty string.
        if (stackTraceElements != null)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < stackTraceElements.length; i ++)
            {
                sb.append(stackTraceElements[i].toString()).append("\n");
            }
            return sb.toString();
        }
        else
            return null;
    }

    /**
     * The text "success"
     */
    public static final String SUCCESS = "success";

    /**
     * The text "failure"
     */
    public static final String FAILURE = "failure";

    /**
     * The text "error"
     */
    public static final String ERROR = "error";
}
