/*
 * Text area that, during test recording, reads its value from the request only once until
 * resetCommitChange is called. When not recording, it updates on every request. A hidden text area
 * ignores the request.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.test.recorder.TestStepRecorder;

public class XFormsTextArea extends TextArea {
    /**
     * Override to add recording support.
     */
    public void updateStateFromRequest() {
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
