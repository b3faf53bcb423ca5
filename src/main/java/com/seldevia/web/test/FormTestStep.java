/*
 * Base for steps of a FormTestCase: subclasses decide from the current Form whether they apply and
 * which client events to produce, and may check initial rendering.
 */
package com.seldevia.web.test;

import com.seldevia.web.form.Form;
import com.seldevia.web.test.clientevent.ClientEvent;

public abstract class FormTestStep extends TestStep {
	public FormTestStep(FormTestCase testCase) {
		super(testCase);
	}

	public FormTestStep() {
	}

	public final FormTestCase getFormTestCase() {
		return (FormTestCase) super.getTestCase();
	}

	public void verifyInitialRendering(Form form) {
		// NOP
	}

	public abstract boolean isApplicable(Form form);

	public abstract ClientEvent[] getClientEvents(Form form);
}
