/*
 * When the driver is in service, takes the pending throwable from the error message service. It
 * reports that throwable on the current test case mediator as an unhandled error. It then
 * redirects back to the current test case URL.
 */
package com.seldevia.web.test;

import com.seldevia.web.common.ErrorMessageService;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class CreateExceptionErrorActionHandler extends TestCaseDriverActionHandler {
	CreateExceptionErrorActionHandler(TestCaseDriver driver) {
		super(driver, "createTestCaseErrorAction");
	}

	boolean bootstrap() {
		return false;
	}

	void service(ServletRequest req, ServletResponse resp) {
		if (Trace.TESTCASE) {
			Trace.println("Run CreateExceptionActionHandler.service()");
		}

		if (TestCaseDriver.inService()) {
			TestCaseDriver driver = getDriver();
			TestResult result = driver.getTestResult();
			TestCaseMediator mediator = driver.getCurrentTestCaseMediator();
			Throwable throwable = null;

			try {
				throwable = ErrorMessageService.getService().getThrowable();
			} catch (Exception e) {
				Trace.error("Encountered error in CreateExceptionErrorActionHandler; message = " + e.getMessage(), null);
				throwable = e;
			}
			mediator.reportError(result, new TestCaseError("An unhandled error occurred during test execution.",
			        throwable));
		}

		String testCaseURL = resolveCurrentTestCaseURL(req);
		redirectURL(testCaseURL, req, resp);
	}
}
