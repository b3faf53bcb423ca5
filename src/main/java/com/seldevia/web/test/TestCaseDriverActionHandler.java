/*
 * Base for handlers that each serve one driver action name: isApplicable matches the request's
 * action against the name given at construction, and subclasses supply bootstrap and service. The
 * shared final helpers do three jobs. They resolve the current test-case URL, falling back to the
 * show-result page and deinitializing the test framework once the driver reports no more test
 * cases. They send an HTTP redirect to a URL made dispatchable. They write a message as a minimal
 * HTML page.
 */
package com.seldevia.web.test;

import com.seldevia.web.common.WrapperRuntimeException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

abstract class TestCaseDriverActionHandler
{
    private String m_forAction = null;
    private TestCaseDriver m_driver = null;

    TestCaseDriverActionHandler(TestCaseDriver driver, String forAction)
    {
        m_driver = driver;
        m_forAction = forAction;
    }
    
    /**
     * Exact, case-sensitive comparison; a null action returns false, but a null m_forAction throws
     * NullPointerException.
     */
    boolean isApplicable(String action)
    {
        return m_forAction.equals(action);
    }
    
    final TestCaseDriver getDriver()
    {
        return m_driver;
    }
    
    abstract boolean bootstrap();
    abstract void service(ServletRequest request, ServletResponse response);
    
    protected final String resolveCurrentTestCaseURL(ServletRequest request)
    {
        boolean testcaseExist = true;
        String url = null;
        try
        {
            url = getDriver().getCurrentTestCaseURL(request, false);
        }
        catch(TestCaseDriver.NoMoreTestCase e)
        {
            testcaseExist = false;
        }
        // Reached only when NoMoreTestCase was thrown; the navigator's show-result URL replaces
        // the null url, and the framework is deinitialized after that URL is built.
        if (!testcaseExist )
        {
            //all test scripts have been executed: redirect to show results
            if (Trace.TESTCASE)
            {
                Trace.println(" ");
                Trace.println("TestCaseDriverActionHandler.getURL: no test case, default to show result");
            }
            url = getDriver().getNavigator().getShowResultURL(request);
            getDriver().deinitTestFramework(request);
        }
        
        return url;
    }
    
    protected final void redirectURL(String url, ServletRequest request, ServletResponse response)
    {
        try{
            // Rejected before the cast or any redirect; the response must be an
            // HttpServletResponse, otherwise the cast throws ClassCastException.
            if (url == null || url.length() == 0)
            {
                throw new IllegalArgumentException("TestCaseDriverActionHandler: try to redirect a empty URL");
            }
            url = TestCaseDriver.makeDispatchableURL(request, url);            
            HttpServletResponse rs = (HttpServletResponse)response;
            rs.sendRedirect(url);
        }
        catch(IOException e)
        {
            // When sendRedirect fails, the URL in this message is the dispatchable form, since url
            // was reassigned before the redirect.
            throw new WrapperRuntimeException("TestCaseDriverActionHandler: Failed to redirect to: " + url, e);
        }
    }
    
    protected final void outputMessage(StringBuffer msg, ServletResponse response)
    {
        try
        {
            HttpServletResponse rs = (HttpServletResponse)response;
            PrintWriter out = rs.getWriter();
            out.println("<html>");
            out.println("<body>");
            out.println("<h3>");
            out.println(msg.toString());
            out.println("</h3>");
            out.println("</body>");
            out.println("</html>");
        }
        catch(IOException e)
        {
            throw new WrapperRuntimeException("TestCaseDriverActionHandler: Failed to output message: "+ msg.toString(), e);
        }
    }
}
