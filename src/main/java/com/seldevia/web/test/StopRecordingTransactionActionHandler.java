/*
 * Handles the driver's "stopRecordingTransaction" action by passing the request's name and invoker
 * parameters to TestStepRecorder so it closes that transaction.
 */
package com.seldevia.web.test;

import com.seldevia.web.test.recorder.TestStepRecorder;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

class StopRecordingTransactionActionHandler extends TestCaseDriverActionHandler {
    StopRecordingTransactionActionHandler(TestCaseDriver driver) {
        super(driver, "stopRecordingTransaction");
    }

    boolean bootstrap() {
        return false;
    }

    void service(ServletRequest request, ServletResponse response) {
        if (Trace.TESTCASE) Trace.println("run StopRecordingTransactionActionHandler.service()");

        // These literals are the same values as NAME_ARG and INVOKER_ARG in the start handler.
        TestStepRecorder.stopRecordingTransaction(request.getParameter("name"),
                request.getParameter("invoker"),
                TestCaseDriver.getFriend());
    }
}
