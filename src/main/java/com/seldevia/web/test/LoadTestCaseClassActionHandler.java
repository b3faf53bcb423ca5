package com.seldevia.web.test;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This is used to handle loadTestCaseClass action which will
 * 1. create the testcase
 * 2. load it into the driver
 * 3. redirect the flow to the current testcase URL.
 *
 */
class LoadTestCaseClassActionHandler extends TestCaseDriverActionHandler
{
	LoadTestCaseClassActionHandler(TestCaseDriver driver)
	{
		super(driver, "loadTestCaseClass");
	}
	
	boolean bootstrap()
	{
		return true;
	}
	
	void service(ServletRequest request, ServletResponse response)
	{
		if(Trace.TESTCASE)
		{
			Trace.println("run LoadTestCaseClassActionHandler.service()");	
		}
		
		String testCaseClass = request.getParameter("testCaseClass");
		
		// Validation happens before the try, so this exception reaches the caller instead of the
		// test result.
		if (testCaseClass == null || testCaseClass.length() == 0)
		{
			throw new IllegalArgumentException("testCaseClass can't be null or empty.");
		}
		
		try
		{
			// Failures carry the requested class name in the message so the reported system error
			// identifies what failed to load.
			TestCaseMediator testCase = TestCaseMediator.newInstance(testCaseClass, null, null, null, null, null);
			getDriver().loadNewTestCase(testCase);
		}
		catch(Exception e)
		{
			TestCaseError failure = new TestCaseError("Failed to load testcase class: " + testCaseClass, e);
			TestCaseMediator.reportSystemError(getDriver().getTestResult(), null, failure);
		}
		
		redirectURL(resolveCurrentTestCaseURL(request), request, response);	
	}
}
