package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.Text;
import com.seldevia.web.test.recorder.TestStepRecorder;

/**
 * Extended text box for XForms to add text box value commit
 * capability for recording use.
 */
public class XFormsText extends Text {
    /**
     * Override to add recording support.
     */
    public void updateStateFromRequest() {
        // Hidden text boxes keep their value and are never read from the request.
        if (!isVisible()) {
            return;
        }

        if (!TestStepRecorder.isRecording()) {
            super.updateStateFromRequest();
        } else if (!hasCommitChange) {
            super.updateStateFromRequest();
            commitChange();
        }
    }

    public void resetCommitChange() {
        hasCommitChange = false;
    }

    public void commitChange() {
        hasCommitChange = true;
    }
    private boolean hasCommitChange = false;
}
