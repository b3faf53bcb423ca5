/*
 * Drives ResponseHeaderControlFilter, DRLDispatcher and ActionDispatcherServlet directly through
 * servlet objects built with java.lang.reflect.Proxy. The request proxy answers context path /app,
 * scheme http and server dms.example:8080. Its request dispatcher logs each call as the method
 * name plus the requested path. The response proxy logs redirects and errors into m_events and
 * header values into m_headers, and the assertions read those two collections in order.
 * startFilter must run before filter. Whether a filter is running decides how Form.makeUrl
 * rewrites URLs, so stopFilter destroys any filter left behind.
 */
package com.seldevia.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.ActionDispatcherServlet;
import com.seldevia.web.formext.drl.DRLDispatcher;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;

/**
 * The URLs the pages and dispatchers build: resource URLs with the version segment of the caching
 * filter (and the filter serving them), the redirect of the DRL dispatcher and the include of the
 * action dispatcher.
 */
public class ResourceUrlRulesTest
{
    /** what happened to the request: "forward /x", "chain", "redirect url", "error 404", headers */
    private final List<String> m_events = new ArrayList<String>();
    /**
     * Maps header name to value as passed to setHeader or setDateHeader; Expires arrives as a Long
     * time in milliseconds.
     */
    private final Map<String, Object> m_headers = new HashMap<String, Object>();
    /**
     * Holds the running filter or null; a test that destroys the filter itself sets this to null
     * so stopFilter does not destroy it a second time.
     */
    private ResponseHeaderControlFilter m_filter;

    @After
    public void stopFilter()
    {
        if (m_filter != null)
            m_filter.destroy();
    }

    /**
     * Every request method not listed below answers null; a null host means the request has no
     * Host header.
     */
    private HttpServletRequest request(final String uri, final String pathInfo, final String host)
    {
        return (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpServletRequest.class }, (p, m, a) -> {
                switch (m.getName())
                {
                    case "getContextPath": return "/app";
                    case "getRequestURI": return uri;
                    case "getPathInfo": return pathInfo;
                    case "getScheme": return "http";
                    case "getServerName": return "dms.example";
                    case "getServerPort": return 8080;
                    case "getHeader": return "Host".equals(a[0]) ? host : null;
                    case "getRequestDispatcher":
                        // The inner dispatcher logs the method called plus the path passed to
                        // getRequestDispatcher (a of the outer call), for example "forward
                        // /wdk/include/x.js".
                        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RequestDispatcher.class },
                            (p2, m2, a2) -> { m_events.add(m2.getName() + " " + a[0]); return null; });
                    default: return null;
                }
            });
    }

    private HttpServletRequest request(String uri)
    {
        // The default Host header names the port, matching the server name and port the proxy
        // reports.
        return request(uri, null, "dms.example:8080");
    }

    /**
     * Only header setting, redirects and errors are recorded; every other response method answers
     * null.
     */
    private HttpServletResponse response()
    {
        return (HttpServletResponse)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpServletResponse.class }, (p, m, a) -> {
                switch (m.getName())
                {
                    case "setHeader":
                    // Both header kinds share one map, so setting the same name again replaces the
                    // earlier value.
                    case "setDateHeader": m_headers.put((String)a[0], a[1]); return null;
                    case "sendRedirect": m_events.add("redirect " + a[0]); return null;
                    case "sendError": m_events.add("error " + a[0]); return null;
                    default: return null;
                }
            });
    }

    /**
     * Only the version and maxAge init parameters are answered, and a null argument means that
     * parameter is absent.
     */
    private void startFilter(final String version, final String maxAge) throws ServletException
    {
        m_filter = new ResponseHeaderControlFilter();
        m_filter.init((FilterConfig)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { FilterConfig.class }, (p, m, a) -> {
                if (!m.getName().equals("getInitParameter"))
                    return null;
                return "version".equals(a[0]) ? version : "maxAge".equals(a[0]) ? maxAge : null;
            }));
    }

    private void filter(HttpServletRequest request) throws Exception
    {
        // The chain only records that the request was passed on.
        FilterChain chain = (req, res) -> m_events.add("chain");
        m_filter.doFilter(request, response(), chain);
    }

    @Test
    public void staticResourceUrlsGetTheVersionWhileTheFilterRuns() throws Exception
    {
        HttpServletRequest request = request("/app/component/x");
        assertEquals("/app/wdk/include/x.js", Form.makeUrl(request, "wdk/include/x.js"));

        // Starting the filter with version v1 makes Form.makeUrl insert _rhcv1 after the context
        // path; before the start, the same call returns the plain path.
        startFilter("v1", null);
        assertEquals("/app/_rhcv1/wdk/include/x.js", Form.makeUrl(request, "wdk/include/x.js"));
        assertEquals("/app/_rhcv1/wdk/theme/a.CSS?t=1", Form.makeUrl(request, "/wdk/theme/a.CSS?t=1"));
        // JSP pages are not versioned, even when a middle segment ends in .gif, while the
        // uppercase CSS file keeps both the version and its query.
        assertEquals("/app/wdk/page.jsp", Form.makeUrl(request, "/wdk/page.jsp"));
        assertEquals("/app/wdk/x.gif/page.jsp", Form.makeUrl(request, "/wdk/x.gif/page.jsp"));
        assertEquals("/app/_rhcv1/images/a.gif", ResponseHeaderControlFilter.makeUrl("images/a.gif", request, true));
        // URLs of other applications and relative URLs stay as they are
        assertEquals("http://cdn.example/x.js", ResponseHeaderControlFilter.makeUrl("http://cdn.example/x.js", request, false));
        // A path outside /app counts as another application and is left as it is.
        assertEquals("/other/x.js", ResponseHeaderControlFilter.makeUrl("/other/x.js", request, false));
        // a versioned URL is not versioned twice, and can be turned back
        assertEquals("/app/_rhcv1/wdk/include/x.js",
            ResponseHeaderControlFilter.makeUrl("/app/_rhcv1/wdk/include/x.js", request, false));
        assertEquals("/app/wdk/include/x.js",
            ResponseHeaderControlFilter.restoreOriginalUrl("/app/_rhcv1/wdk/include/x.js", request));

        // Destroying the filter switches versioning off again, as the next call shows, and
        // m_filter is nulled so stopFilter skips it.
        m_filter.destroy();
        m_filter = null;
        assertEquals("/app/wdk/include/x.js", Form.makeUrl(request, "/wdk/include/x.js"));
    }

    @Test
    public void filterServesVersionedUrlsWithCachingHeaders() throws Exception
    {
        // With maxAge 60, Expires must fall between the start time plus 60000 ms and the time of
        // the check plus 60000 ms.
        startFilter("v1", "60");
        long before = System.currentTimeMillis();
        // The versioned path is forwarded with both the context path and the _rhcv1 segment
        // removed.
        filter(request("/app/_rhcv1/wdk/include/x.js"));
        assertEquals("[forward /wdk/include/x.js]", m_events.toString());
        assertEquals("public, max-age=60", m_headers.get("Cache-Control"));
        long expires = ((Long)m_headers.get("Expires")).longValue();
        assertTrue(expires >= before + 60000 && expires <= System.currentTimeMillis() + 60000);

        m_events.clear();
        m_headers.clear();
        // An unversioned path is passed down the chain without any caching header, and the bare
        // version segment with nothing after it is answered with 404.
        filter(request("/app/wdk/include/x.js"));
        filter(request("/app/_rhcv1"));
        assertEquals("[chain, error 404]", m_events.toString());
        assertNull(m_headers.get("Cache-Control"));

        try
        {
            // A maxAge that is not a number makes init throw ServletException; m_filter already
            // holds the new object, so stopFilter destroys that one.
            startFilter("v2", "soon");
            fail("bad maxAge accepted");
        }
        catch (ServletException e)
        {
            // refused at start
        }
    }

    @Test
    public void drlPathBecomesTheQueryOfTheRedirect() throws Exception
    {
        DRLDispatcher drl = new DRLDispatcher();
        // The path segments alternate name and value, and a trailing name without a value becomes
        // name= in the query.
        drl.doGet(request("/app/drl/objectId/0900000180000101/format/pdf/versionLabel",
                          "/objectId/0900000180000101/format/pdf/versionLabel", "dms.example:8080"), response());
        // the port is written only when the browser named one
        drl.doGet(request("/app/drl/objectId/0900", "/objectId/0900", "dms.example"), response());
        // nothing to redirect to
        drl.doGet(request("/app/drl/", "/", "dms.example"), response());
        // The path holding only a slash yields no redirect, so only two events are recorded.
        assertEquals(2, m_events.size());
        assertEquals("redirect http://dms.example:8080/app/drl.html?objectId=0900000180000101&format=pdf&versionLabel=",
                     m_events.get(0));
        // No port in the Host header means no port in the redirect.
        assertEquals("redirect http://dms.example/app/drl.html?objectId=0900", m_events.get(1));
    }

    @Test
    public void actionPathNamesTheActionTheDispatcherComponentRuns() throws Exception
    {
        ActionDispatcherServlet actions = new ActionDispatcherServlet();
        // Only the first path segment names the action; the extra segment is dropped from the
        // include.
        actions.doGet(request("/app/action/checkin/extra", "/checkin/extra", null), response());
        assertEquals("[include /component/actiondispatcher?action=checkin]", m_events.toString());
        try
        {
            // A path without an action name throws IllegalArgumentException instead of sending an
            // error response.
            actions.doGet(request("/app/action/", "/", null), response());
            fail("no action dispatched");
        }
        catch (IllegalArgumentException e)
        {
            // no action named
        }
    }
}
