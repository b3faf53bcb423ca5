/*
 * Handles the "traceClientMessage" action by writing the request's "message" parameter to the
 * trace output, and only when TESTCASE tracing is on; it writes nothing to the response.
 */
package com.seldevia.web.test;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

class TraceClientMessageActionHandler extends TestCaseDriverActionHandler
{
    public static final String MESSAGE_ARG = "message";

    TraceClientMessageActionHandler(TestCaseDriver driver)
    {
        super(driver, "traceClientMessage");
    }

    boolean bootstrap()
    {
        return false;
    }

    void service(ServletRequest request, ServletResponse response)
    {
        if (Trace.TESTCASE)
        {
            String m = request.getParameter(MESSAGE_ARG);
            Trace.println("run TraceClientMessageActionHandler.service() : " + m);
        }
    }
}
