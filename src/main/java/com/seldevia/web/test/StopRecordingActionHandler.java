/*
 * Handles the driver's "stopRecording" action by telling TestStepRecorder to stop and then writing
 * whatever message it left in the buffer.
 */
package com.seldevia.web.test;

import com.seldevia.web.test.recorder.TestStepRecorder;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

class StopRecordingActionHandler extends TestCaseDriverActionHandler {
    StopRecordingActionHandler(TestCaseDriver driver) {
        super(driver, "stopRecording");
    }

    boolean bootstrap() {
        return false;
    }

    void service(ServletRequest request, ServletResponse response) {
        if (Trace.TESTCASE) Trace.println("run StopRecordingActionHandler.service()");

        StringBuffer buffer = new StringBuffer();
        TestStepRecorder.stopRecording(request, buffer, TestCaseDriver.getFriend());
        // The buffer is written out even when the recorder added nothing to it.
        outputMessage(buffer, response);
    }
}
