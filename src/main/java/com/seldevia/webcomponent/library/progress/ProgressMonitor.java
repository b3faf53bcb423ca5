package com.seldevia.webcomponent.library.progress;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ProgressBarUpdater;
import com.seldevia.web.formext.component.Component;

/**
 * Base component for progress pages. Completion and cancel both return from the top form and
 * report the outcome through the "success" return value.
 */
public class ProgressMonitor extends Component {
	/**
	 * Sets the "success" return argument to "true" and returns from the top
	 * component.
	 */
	public void onProgressComplete(Control control, ArgumentList args) {
		// The value is set on this component before the top form returns, so callers read
		// "success" as "true" on completion.
		setReturnValue("success", "true");
		((Component) getTopForm()).setComponentReturn();
	}

	/**
	 * Sets the "success" return argument to "false" to indicate that the user
	 * cancelled, and returns from the top component.
	 */
	public void onCancel(Control control, ArgumentList args) {
		setReturnValue("success", "false");
		((Component) getTopForm()).setComponentReturn();
	}

	protected ProgressBarUpdater getProgressBarUpdaterControl(boolean bManditory) {
		return (ProgressBarUpdater) getControl0("progressbarupdater", bManditory, ProgressBarUpdater.class);
	}

	protected Label getJobNameLabelControl(boolean bManditory) {
		return (Label) getControl0("jobname", bManditory, com.seldevia.web.form.control.Label.class);
	}

	/**
	 * With bManditory true, the lookup is typed by name and class. Otherwise only the name is
	 * used.
	 */
	Control getControl0(String name, boolean bManditory, Class type) {
		return bManditory ? getControl(name, type) : getControl(name);
	}
}
