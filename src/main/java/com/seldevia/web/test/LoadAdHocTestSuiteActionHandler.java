/*
 * Builds an ad hoc testsuite from the request's ticket parameter, loads it into the driver, then
 * redirects to the current testcase URL whether or not loading succeeded.
 */
package com.seldevia.web.test;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This is used to handle loadAdHocTestSuite action which will
 * 1. create the adhoc testsuite
 * 2. load it into the driver
 * 3. redirect the flow to the current testcase URL.
 *
 */
class LoadAdHocTestSuiteActionHandler extends TestCaseDriverActionHandler
{
	private static final String AD_HOC_TESTSUITE_TICKET = "ticket";
	private static final String IS_RECORDING = "isRecording";
	
	LoadAdHocTestSuiteActionHandler(TestCaseDriver driver)
	{
		super(driver, "loadAdHocTestSuite");
	}
	
	boolean bootstrap()
	{
		return true;
	}
	
	void service(ServletRequest request, ServletResponse response)
	{
		if(Trace.TESTCASE)
		{
			Trace.println("run LoadAdHocTestSuiteActionHandler.service()");	
		}
        
		String ticket = request.getParameter(AD_HOC_TESTSUITE_TICKET);
		// A missing or empty ticket throws before any loading or redirect happens.
		if (ticket == null || ticket.length() == 0)
		{
			throw new IllegalArgumentException(AD_HOC_TESTSUITE_TICKET + " can't be null or empty.");
		}
		
		try
		{
			String isRecording = request.getParameter(IS_RECORDING);
			// Recording mode is on only for the exact string "true"; an absent parameter or "TRUE"
			// gives false.
			TestSuiteMediator baseSuite = TestSuiteMediator.newAdHocTestSuite(ticket, null,
					"true".equals(isRecording));
			getDriver().loadNewTestSuite(baseSuite);
		}
		catch(Exception e)
		{
			// A load failure is reported as a system error on the driver's test result instead of
			// propagating, so the redirect below still runs.
			TestCaseError failure = new TestCaseError("Failed to load testcase", e);
			TestCaseMediator.reportSystemError(getDriver().getTestResult(), null, failure);
		}
		
		redirectURL(resolveCurrentTestCaseURL(request), request, response);
	}
}
