/*
 * Turns a request reporting a client-side failure into a test case error on the current mediator.
 * The message comes from the clientSideFailure parameter plus the current step name. The run may
 * then be aborted, and the browser is always redirected back to the current test case URL.
 * Subclasses change only the message prefix, through getErrorMessage.
 */
package com.seldevia.web.test;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class CreateClientSideFailureActionHandler extends TestCaseDriverActionHandler {
	CreateClientSideFailureActionHandler(TestCaseDriver driver) {
		// Uses the default frame name; the two-argument constructor lets subclasses register under
		// another one.
		this(driver, "createClientSideFailureAction");
	}

	CreateClientSideFailureActionHandler(TestCaseDriver driver, String frameName) {
		super(driver, frameName);
	}

	boolean bootstrap() {
		return false;
	}

	void service(ServletRequest req, ServletResponse resp) {
		if (Trace.TESTCASE) {
			Trace.println("Run " + getClass().getName() + ".service()");
		}

		if (TestCaseDriver.inService()) {
			TestCaseDriver driver = getDriver();
			TestResult result = driver.getTestResult();
			TestCaseMediator mediator = driver.getCurrentTestCaseMediator();
			String failure = getErrorMessage(req.getParameter("clientSideFailure"));
			TestStep throwingStep = mediator.getCurrentTestStep();
			// A missing current step is reported as the literal text, e.g. "...; test step: null".
			String stepName = (throwingStep != null) ? throwingStep.getName() : "null";

			failure += "; test step: " + stepName;

			mediator.reportError(result, new TestCaseError(failure));
		}

		// This check runs even when the driver is not in service.
		if (TestCaseProcessor.getInstance().abortRunOnJavascriptError()) {
			TestCaseDriver.getInstance().abortTestRun();
		}

		String testCaseURL = resolveCurrentTestCaseURL(req);
		redirectURL(testCaseURL, req, resp);
	}

	protected String getErrorMessage(String failure) {
		return "A client side failure occurred while running the test case: " + " " + failure;
	}
}
