package com.seldevia.web.test;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This is used to handle loadTestCase action which will
 * 1. create the compound testcase
 * 2. load it into the driver
 * 3. redirect the flow to the current testcase URL.
 *
 */
class LoadTestCaseActionHandler extends TestCaseDriverActionHandler
{
	private static final String ARG_TESTCASE_ID = "testCaseId";
	
	LoadTestCaseActionHandler(TestCaseDriver driver)
	{
		super(driver, "loadTestCase");
	}
	
	boolean bootstrap()
	{
		return true;
	}
	
	void service(ServletRequest request, ServletResponse response)
	{
		if(Trace.TESTCASE)
		{
			Trace.println("run LoadTestCaseActionHandler.service()");	
		}
        
		String testCaseId = request.getParameter(ARG_TESTCASE_ID);
		
		// An empty or missing id throws out of service without a redirect.
		if (testCaseId == null || testCaseId.length() == 0)
		{
			throw new IllegalArgumentException(ARG_TESTCASE_ID + " can't be null or empty.");
		}
		
		try
		{
			TestSuiteMediator baseSuite = TestSuiteMediator.newCompoundTestCase(testCaseId, null, null, null);
			getDriver().loadNewTestSuite(baseSuite);
		}
		catch(Exception e)
		{
			TestCaseError failure = new TestCaseError("Failed to load testcase", e);
			TestCaseMediator.reportSystemError(getDriver().getTestResult(), null, failure);
		}
		
		redirectURL(resolveCurrentTestCaseURL(request), request, response);
	}
}
