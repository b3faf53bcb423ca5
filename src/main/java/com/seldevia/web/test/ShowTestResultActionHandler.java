/*
 * Handles the test case driver's "showTestResult" action by redirecting, through the inherited
 * redirectURL, to the "/component/showtestresult" page, with the address built from the current
 * request by Form.makeUrl.
 */
package com.seldevia.web.test;

import com.seldevia.web.form.Form;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

class ShowTestResultActionHandler extends TestCaseDriverActionHandler {
    ShowTestResultActionHandler(TestCaseDriver driver) {
        super(driver, "showTestResult");
    }

    boolean bootstrap() {
        return false;
    }

    void service(ServletRequest request, ServletResponse response) {
        if (Trace.TESTCASE) {
            // The blank trace line sets this entry apart from earlier output.
            Trace.println(" ");
            Trace.println("run ShowTestResultActionHandler.service()");
        }

        redirectURL(Form.makeUrl(request, "/component/showtestresult"), request, response);
    }
}
