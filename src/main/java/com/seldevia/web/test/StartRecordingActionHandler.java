/*
 * Handles the driver's "startRecording" action. It asks TestStepRecorder to begin recording, then
 * either redirects to the URL the recorder returns or writes the message the recorder put in the
 * buffer.
 */
package com.seldevia.web.test;

import com.seldevia.web.form.Form;
import com.seldevia.web.test.recorder.TestStepRecorder;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

class StartRecordingActionHandler extends TestCaseDriverActionHandler {
    StartRecordingActionHandler(TestCaseDriver driver) {
        super(driver, "startRecording");
    }

    boolean bootstrap() {
        return false;
    }

    void service(ServletRequest request, ServletResponse response) {
        if (Trace.TESTCASE) Trace.println("run StartRecordingActionHandler.service()");

        // a returned URL is redirected to; otherwise the buffered message is written out
        StringBuffer buffer = new StringBuffer();
        String url = TestStepRecorder.startRecording(request, buffer, TestCaseDriver.getFriend());
        // A null URL and an empty URL both fall through to the message branch.
        if (url != null && url.length() > 0) {
            // A URL that already starts with the context path is used unchanged; otherwise
            // Form.makeUrl rebuilds it against the request, so with context path "/app" the URL
            // "/x" is rebuilt while "/app/x" is not.
            if (!url.startsWith(((HttpServletRequest)request).getContextPath())) {
                url = Form.makeUrl(request, url);
            }
            redirectURL(url, request, response);
        } else {
            outputMessage(buffer, response);
        }
    }
}
