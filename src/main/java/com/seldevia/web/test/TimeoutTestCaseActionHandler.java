/*
 * Handles the "timeoutTestCase" action. While the driver is in service, it records a timeout error
 * against the current test case through its mediator, naming the step given in the request's
 * "teststep" parameter. In every case it then redirects the browser to the current test case URL.
 * bootstrap returns false.
 */
package com.seldevia.web.test;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

class TimeoutTestCaseActionHandler extends TestCaseDriverActionHandler
{
    public static final String TESTSTEP = "teststep";

    TimeoutTestCaseActionHandler(TestCaseDriver driver)
    {
        super(driver, "timeoutTestCase");
    }

    boolean bootstrap()
    {
        return false;
    }

    void service(ServletRequest request, ServletResponse response)
    {
        if(Trace.TESTCASE)
        {
            Trace.println("Run TimeoutTestCaseActionHandler.service()");
        }

        if(TestCaseDriver.inService())
        {
            TestCaseDriver driver = getDriver();
            TestResult testResult = driver.getTestResult();
            TestCaseMediator currentTestCaseMediator = driver.getCurrentTestCaseMediator();

            String stepTrigger = request.getParameter(TESTSTEP);
            // If the parameter is absent, string concatenation puts the text "null" in the
            // message.
            String timeoutMessage = "The test case has timed out at " + stepTrigger + "\n";

            TestCaseError error = new TestCaseError(timeoutMessage);
            currentTestCaseMediator.reportError(testResult, error);
        }

        // Runs outside the in-service check, so the redirect also happens when no error is
        // recorded.
        String url =  resolveCurrentTestCaseURL(request);
        redirectURL(url, request, response);
    }
}
