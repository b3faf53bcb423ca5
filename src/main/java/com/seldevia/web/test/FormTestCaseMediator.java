/*
 * Adapts the generic mediator to a FormTestCase by forwarding each hook. setUp and tearDown go to
 * the test case. Per-step questions such as applicability, client events and initial rendering are
 * answered by casting the step to FormTestStep. The pre and post client event hooks reach the test
 * case only when it implements FormTestCase.ClientEventListener. Server event verifiers are given
 * the parameter types Form, Control and ArgumentList.
 */
package com.seldevia.web.test;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.test.clientevent.ClientEvent;

/**
 * Specialization of the TestCaseMediator base class
 * tailored specifically to work with FormTestCase
 * and FormTestSteps.
 */
class FormTestCaseMediator extends TestCaseMediator {
	FormTestCaseMediator(FormTestCase formTestCase) {
		super(formTestCase);
	}

	/*
	 * @see TestCaseMediator#setUp()
	 */
	void setUp() {
		getFormTestCase().setUp();
	}

	/*
	 * @see TestCaseMediator#tearDown()
	 */
	void tearDown() {
		getFormTestCase().tearDown();
	}

	/*
	 * @see TestCaseMediator#onPreGetClientEventFromStep(Form)
	 */
	void onPreGetClientEventFromStep(Form form) {
		TestCase testCase = getTestCase();

		// Test cases that don't implement the listener are skipped without error.
		if (testCase instanceof FormTestCase.ClientEventListener) {
			FormTestCase.ClientEventListener listener = (FormTestCase.ClientEventListener) testCase;
			listener.preGetEventFromStep(form);
		}
	}

	/*
	 * @see TestCaseMediator#onPostGetClientEventFromStep(Form)
	 */
	void onPostGetClientEventFromStep(Form form) {
		TestCase testCase = getTestCase();

		if (testCase instanceof FormTestCase.ClientEventListener) {
			FormTestCase.ClientEventListener listener = (FormTestCase.ClientEventListener) testCase;
			listener.postGetEventFromStep(form);
		}
	}

	/*
	 * @see TestCaseMediator#isStepApplicable(TestStep, Form)
	 */
	boolean isStepApplicable(TestStep testStep, Form form) {
		// While driver playback is paused no step is applicable, and the step's own isApplicable
		// is not called because && short-circuits.
		return (!TestCaseDriver.getInstance().isPlaybackPaused() && ((FormTestStep) testStep).isApplicable(form));
	}

	/*
	 * @see TestCaseMediator#getClientEventsFromStep(TestStep, Form)
	 */
	ClientEvent[] getClientEventsFromStep(TestStep testStep, Form form) {
		return ((FormTestStep) testStep).getClientEvents(form);
	}

	/*
	 * @see TestCaseMediator#verifyInitialRendering(TestStep, Form)
	 */
	void verifyInitialRendering(TestStep step, Form form) {
		((FormTestStep) step).verifyInitialRendering(form);
	}

	/*
	 * @see TestCaseMediator#getServerEventVerifierParamTypes()
	 */
	Class[] getServerEventVerifierParamTypes() {
		return g_formServerEventVerifierParamTypes;
	}

	/*
	 * @see TestCaseMediator#getCurrentTestStep()
	 */
	TestStep getCurrentTestStep() {
		// The current step is whatever the FormTestCase tracks, cast to FormTestStep.
		return getFormTestCase().getCurrentFormTestStep();
	}

	private FormTestCase getFormTestCase() {
		return (FormTestCase) getTestCase();
	}

	/**
	 * The same array instance is returned to every caller of getServerEventVerifierParamTypes.
	 */
	private static final Class[] g_formServerEventVerifierParamTypes = { Form.class, Control.class,
	        ArgumentList.class };
}
