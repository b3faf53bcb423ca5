/*
 * Handles the driver's "storeClientEvent" action by forwarding a client-side user event, given by
 * component id, test id, event name and event arguments, to TestStepRecorder. It does this only
 * while a recording is in progress.
 */
package com.seldevia.web.test;

import com.seldevia.web.test.recorder.TestStepRecorder;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

class StoreClientEventActionHandler extends TestCaseDriverActionHandler {
    StoreClientEventActionHandler(TestCaseDriver driver) {
        super(driver, "storeClientEvent");
    }

    boolean bootstrap() {
        return false;
    }

    void service(ServletRequest request, ServletResponse response) {
        if (Trace.TESTCASE) Trace.println("run StoreClientEventActionHandler.service()");

        // When nothing is being recorded the event is dropped without notice, and no response is
        // written in either case.
        if (TestStepRecorder.isRecording())
            TestStepRecorder.storeClientUserEvent(request.getParameter(COMPONENT_ID_ARG),
                    request.getParameter(TEST_ID_ARG),
                    request.getParameter(EVENT_NAME_ARG),
                    request.getParameter(EVENT_ARGS_ARG),
                    TestCaseDriver.getFriend());
    }

    /**
     * Names of the request parameters that carry the event fields; a missing one is passed on as
     * null.
     */
    private static final String COMPONENT_ID_ARG   = "componentId";
    private static final String TEST_ID_ARG        = "testId";
    private static final String EVENT_NAME_ARG     = "eventName";
    private static final String EVENT_ARGS_ARG     = "eventArgs";
}
