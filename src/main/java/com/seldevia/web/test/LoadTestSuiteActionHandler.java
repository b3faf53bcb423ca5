package com.seldevia.web.test;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This is used to handle loadTestSuite action which will
 * 1. create the testsuite
 * 2. load it into the driver
 * 3. redirect the flow to the current testcase URL.
 *
 */
class LoadTestSuiteActionHandler extends TestCaseDriverActionHandler
{
	LoadTestSuiteActionHandler(TestCaseDriver driver)
	{
		super(driver, "loadTestSuite");
	}
	
	boolean bootstrap()
	{
		return true;
	}
	
	void service(ServletRequest request, ServletResponse response)
	{
		if(Trace.TESTCASE)
		{
			Trace.println("run LoadTestSuiteActionHandler.service()");	
		}
		
		String testSuiteId = request.getParameter("testSuiteId");
		
		// Missing or empty id throws directly; only creation and loading failures are turned into
		// reported errors.
		if (testSuiteId == null || testSuiteId.length() == 0)
		{
			throw new IllegalArgumentException("testSuiteId can't be null or empty.");
		}
		
		try
		{
			TestSuiteMediator baseSuite = TestSuiteMediator.newInstance(testSuiteId, null);
			getDriver().loadNewTestSuite(baseSuite);
		}
		catch(Exception e)
		{
			// After a failed load, the redirect below still goes to whatever testcase is current.
			TestCaseError failure = new TestCaseError("Failed to load testsuite", e);
			TestCaseMediator.reportSystemError(getDriver().getTestResult(), null, failure);
		}
		
		redirectURL(resolveCurrentTestCaseURL(request), request, response);
	}
}
