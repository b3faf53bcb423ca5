/*
 * A DateInput that, while test steps are recorded, reads the request only once until
 * resetCommitChange is called; XFormsDateInputTag calls it after each render. Outside recording,
 * every call reads the request, and an invisible input never does.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.test.recorder.TestStepRecorder;

public class XFormsDateInput extends DateInput {

	private boolean hasCommitChange = false;

	public XFormsDateInput() {
	}

	public void updateStateFromRequest() {
		if (!isVisible())
			return;

		if (!TestStepRecorder.isRecording()) {
			super.updateStateFromRequest();
		} else if (!hasCommitChange) {
			super.updateStateFromRequest();
			commitChange();
		}
	}

	public void resetCommitChange() {
		this.hasCommitChange = false;
	}

	public void commitChange() {
		this.hasCommitChange = true;
	}

	public String getFocusId() {		
		return getElementName("date");
	}

}
