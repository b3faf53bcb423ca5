/*
 * Handles the driver's "startRecordingTransaction" action by passing the request's name and
 * invoker parameters to TestStepRecorder so it can open a named recording transaction. No response
 * body is written here.
 */
package com.seldevia.web.test;

import com.seldevia.web.test.recorder.TestStepRecorder;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

class StartRecordingTransactionActionHandler extends TestCaseDriverActionHandler {
    StartRecordingTransactionActionHandler(TestCaseDriver driver) {
        super(driver, "startRecordingTransaction");
    }

    boolean bootstrap() {
        return false;
    }

    void service(ServletRequest request, ServletResponse response) {
        if (Trace.TESTCASE) Trace.println("run StartRecordingTransactionActionHandler.service()");

        // A parameter missing from the request reaches the recorder as null.
        TestStepRecorder.startRecordingTransaction(request.getParameter(NAME_ARG),
                request.getParameter(INVOKER_ARG),
                TestCaseDriver.getFriend());
    }

    /**
     * Request parameter names, package-visible so other classes in the package can refer to them.
     */
    static final String NAME_ARG     = "name";
    static final String INVOKER_ARG = "invoker";
}
