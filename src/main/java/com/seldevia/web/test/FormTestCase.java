/*
 * Base for form test cases whose steps are added as FormTestSteps and read back by casting the
 * current step; setUp and tearDown are empty.
 */
package com.seldevia.web.test;

import com.seldevia.web.form.Form;

public abstract class FormTestCase extends TestCase {
	public interface ClientEventListener {
		void preGetEventFromStep(Form form);

		void postGetEventFromStep(Form form);
	}

	public FormTestCase() {
	}

	protected void addFormTestStep(FormTestStep step) {
		super.addTestStep(step);
	}

	public void setUp() {
	}

	public void tearDown() {
	}

	protected FormTestStep getCurrentFormTestStep() {
		return (FormTestStep) super.getCurrentTestStep();
	}
}
