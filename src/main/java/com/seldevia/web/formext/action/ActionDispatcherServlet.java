/*
 * Servlet that turns the request path into an action name and includes the actiondispatcher
 * component with that name as its action parameter, so lookup and execution happen in the same
 * response. GET and POST take the same path. service wraps the standard HttpServlet method routing
 * with optional trace logging, and log writes each message both to the trace output and to the
 * servlet log.
 */
package com.seldevia.web.formext.action;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class ActionDispatcherServlet extends HttpServlet
{
    private static final String ACTIONDISPATCHER_COMPONENT = "actiondispatcher";
    private static final String ARG_ACTION = "action";

    public ActionDispatcherServlet()
    {
    }

    public final String getServletInfo()
    {
        // Uses the servlet name from its config, so it relies on init having supplied a config.
        return getServletConfig().getServletName();
    }

    public final void service(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        doService(req, resp);
    }

    private void doService(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        if(Trace.ACTIONSERVICE)
            log("ActionDispatcher: " + getServletInfo() + " servlet initiated");
        if(Trace.ACTIONSERVICE)
        {
            // getRequestURL rebuilds the URL without the query string, so the query is appended by
            // hand for the log.
            StringBuffer sb = HttpUtils.getRequestURL(req);
            String str = req.getQueryString();
            if(str != null && str.length() > 0)
                sb.append("?").append(str);
            log("ActionDispatcher: Request = " + sb.toString());
        }
        try
        {
            // The superclass routes by HTTP method to doGet or doPost below; any other method gets
            // HttpServlet's default handling.
            super.service(req, resp);
        }
        catch(RuntimeException re)
        {
            // Runtime exceptions are logged whatever the trace switch says and then rethrown
            // unchanged; checked exceptions pass through without this log.
            log("ActionDispatcher: Exception: " + re.toString());
            throw re;
        }
        finally
        {
            if(Trace.ACTIONSERVICE)
                log("ActionDispatcher: " + getServletInfo() + " servlet completed");
        }
    }

    public final void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        dispatchAction(req, resp);
    }

    public final void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        dispatchAction(req, resp);
    }

    public final void log(String strMsg)
    {
        Trace.println(strMsg);
        super.log(strMsg);
    }

    protected void dispatchAction(HttpServletRequest req, HttpServletResponse resp)
    {
        try
        {
            String action = deriveActionName(req);
            if(action == null || action.length() == 0)
                throw new IllegalArgumentException("Action has not been specified");
            // Builds "/component/actiondispatcher?action=<name>" with the name appended as it
            // stands; path info "/checkin" gives "/component/actiondispatcher?action=checkin".
            StringBuffer buf = new StringBuffer(256);
            buf.append("/");
            buf.append("component");
            buf.append("/");
            buf.append("actiondispatcher");
            buf.append("?action=");
            buf.append(action);
            RequestDispatcher rd = req.getRequestDispatcher(buf.toString());
            // include rather than forward, so control comes back here and the servlet spec keeps
            // the included component from changing status or headers.
            rd.include(req, resp);
        }
        catch(IOException e)
        {
            // dispatchAction declares no checked exceptions, so dispatch failures are wrapped as
            // runtime exceptions, which doService then logs.
            throw new WrapperRuntimeException("Failed to dispatch action", e);
        }
        catch(ServletException e)
        {
            throw new WrapperRuntimeException("Failed to dispatch action", e);
        }
    }

    /**
     * Takes the path segment after the first '/' up to the next '/'. "/checkin/extra" gives
     * "checkin", "/props" gives "props", "/" gives the empty string, and null path info or a path
     * without '/' leaves null; dispatchAction rejects the last three cases.
     */
    private final String deriveActionName(HttpServletRequest req)
    {
        String pathInfo = null;
        String action = null;
        pathInfo = req.getPathInfo();
        if(pathInfo != null)
        {
            int i = pathInfo.indexOf('/');
            if(i != -1)
            {
                int j = i + 1;
                i = pathInfo.indexOf('/', j);
                if(i == -1)
                    action = pathInfo.substring(j);
                else
                    action = pathInfo.substring(j, i);
            }
            if(Trace.ACTIONSERVICE)
                Trace.println("ActionDispatcher: Action = '" + action + "'");
        }
        return action;
    }
}
