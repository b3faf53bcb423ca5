package com.seldevia.web.test.servlet;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.test.TestCaseError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet to handle the initiation of test scripts.  Appends query parameters
 * indicating to serve test scripts to HTTP URLs.
 */
public class TestCaseDriverServlet extends HttpServlet {

    /**
     * Marker added to the redirect target. A request with it set to "true" is served instead of
     * redirected again, which stops the redirect from repeating forever.
     */
    private static final String IS_REDIRECTING_PARAMETER = "isRedirectingTestCase";

    /**
     * Serves a test script if the query parameters are appropriate.  Otherwise
     * redirects the client to a new URL with query parameters to serve test scripts.
     */
    public final void doGet(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
    {
        // Runtime failures are rethrown wrapped, so the message names this servlet.
        try
        {
            setUp(servletRequest, servletResponse);
        }
        catch (RuntimeException e)
        {
            throw new WrapperRuntimeException("TestCaseDriverServlet: runtime exception", e);
        }
    }

    /**
     * Serves a test script if the query parameters are appropriate.  Otherwise
     * redirects the client to a new URL with query parameters to serve test scripts.
     */
    public final void doPost(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
    {
        // Same handling as doGet, so both verbs behave the same way.
        try
        {
            setUp(servletRequest, servletResponse);
        }
        catch (RuntimeException e)
        {
            throw new WrapperRuntimeException("TestCaseDriverServlet: runtime exception", e);
        }
    }

    /**
     * Serves the script when the request has a non-empty __dmfClientId or the redirect marker.
     * Otherwise it redirects to /wdk/redirect.jsp, passing the original URL plus its parameters
     * and the marker as one __dmfUrl value.
     */
    private void setUp(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
    {
        String clientId = servletRequest.getParameter("__dmfClientId");
        if ((clientId != null && clientId.length() > 0) || "true".equals(servletRequest.getParameter(IS_REDIRECTING_PARAMETER)))
        {
            // Serve the test script.
            TestCaseDriver.getInstance().serviceRequest(servletRequest, servletResponse);
        }
        else
        {
            // Redirect.
            StringBuffer buffer = servletRequest.getRequestURL();
            // getRequestURL never includes the query string, so this branch rebuilds it from the
            // parameter map. A multi-valued parameter becomes repeated pairs, e.g. a=1&a=2.
            if (buffer.indexOf("?") == -1)
            {
                // Start the query string
                buffer.append("?");

                // Append as query parameters the query parameters from this request
                Map parameters = servletRequest.getParameterMap();
                Set entries = parameters.entrySet();
                for (Iterator i = entries.iterator(); i.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)i.next();

                    String key = (String)entry.getKey();
                    String[] values = (String[])entry.getValue();
                    for (int j = 0, valuesSize = values.length; j < valuesSize; j++)
                    {
                        // Append the query parameter with properly encoded value.
                        String value = values[j];
                        try
                        {
                            // Only values are URL-encoded; keys are appended as they are.
                            buffer.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            throw new WrapperRuntimeException(e);
                        }
                    }
                }

                // Drop the trailing separator, if any parameters were appended
                int lastAmpersand = buffer.lastIndexOf("&");
                // With no parameters nothing was appended and the buffer ends with "?". A request
                // URL without a query has no "&", so nothing is deleted then.
                if (lastAmpersand != -1)
                {
                    buffer.deleteCharAt(lastAmpersand);
                }
            }

            // The marker is always appended with "&", whether or not any parameters came first.
            buffer.append("&").append(IS_REDIRECTING_PARAMETER).append("=").append("true");

            // Construct the redirect URL.
            StringBuffer redirectBuffer = new StringBuffer("/wdk/redirect.jsp?__dmfUrl=");
            String encodedURL;
            try
            {
                encodedURL = URLEncoder.encode(buffer.toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new TestCaseError(e.getLocalizedMessage());
            }
            redirectBuffer.append(encodedURL);
            String redirectUrl = Form.makeUrl(servletRequest, redirectBuffer.toString());

            // Send the redirect response.
            try
            {
                // The IOException is turned into an unchecked TestCaseError because the handler
                // methods declare no checked exceptions.
                servletResponse.sendRedirect(redirectUrl);
            }
            catch (IOException e)
            {
                throw new TestCaseError(e.getLocalizedMessage());
            }
        }
    }
}
