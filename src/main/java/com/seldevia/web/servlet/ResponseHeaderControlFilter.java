/*
 * Lets browsers cache static files for a long time by giving their URLs a version segment and
 * serving those URLs with caching headers. init stores the version segment and extension set in
 * static fields, which the static makeUrl and restoreOriginalUrl read, so page code can rewrite
 * URLs without a reference to the filter. doFilter recognises the segment after the context path,
 * rejects non-static and WEB-INF or META-INF targets with 404, sets Cache-Control and Expires, and
 * forwards to the path with the segment removed. destroy clears the segment so that makeUrl stops
 * rewriting.
 */
package com.seldevia.web.servlet;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lets browsers cache the static resources of the application (scripts, style sheets, images,
 * applet archives) and still get new versions after an upgrade.
 *
 * While the filter is active, makeUrl() puts a version segment after the context path of each
 * static resource URL, e.g. "/app/wdk/x.js" becomes "/app/_rhc1a2b3c/wdk/x.js". The filter
 * serves such URLs by setting the caching headers (Cache-Control max-age and Expires) and
 * forwarding to the original resource. A new version token (init parameter "version", by
 * default the start time of the application) gives new URLs, so stale copies are not used.
 *
 * Init parameters: "version", "maxAge" (seconds, default one year), "extensions" (comma
 * separated list of the file extensions treated as static) and "debug".
 */
public class ResponseHeaderControlFilter implements Filter
{
    /** Start of the version segment in rewritten URLs. */
    private static final String URL_MARKER = "/_rhc";

    /**
     * Used until init reads an "extensions" parameter; the parameter replaces this list rather
     * than adding to it.
     */
    private static final String DEFAULT_EXTENSIONS = "js,css,gif,jpg,jpeg,png,bmp,ico,htc,swf,jar,cab,zip";

    /**
     * One year in seconds: 365 * 24 * 60 * 60 = 31536000.
     */
    private static final long DEFAULT_MAX_AGE = 365L * 24 * 60 * 60;

    /** The version segment, e.g. "/_rhc1a2b3c"; null while no filter is active. */
    private static String s_strVersionSegment = null;

    /** The extensions of the static resources, in lower case. */
    private static Set s_extensions = parseExtensions(DEFAULT_EXTENSIONS);

    private FilterConfig m_config = null;

    private boolean m_bLogStats;

    private long m_lMaxAge = DEFAULT_MAX_AGE;

    /**
     * Makes the URL of a resource; the URL of a static resource gets the version segment while
     * the filter is active.
     *
     * @param strUrl the URL: a path starting with the context path, or (with bAddContextPath) a
     *        path relative to the web application
     * @param request the current request
     * @param bAddContextPath true to put the context path in front of the path
     * @return the URL to write into the page
     */
    public static String makeUrl(String strUrl, ServletRequest request, boolean bAddContextPath)
    {
        // The request must be an HttpServletRequest, or this cast throws ClassCastException.
        String strContextPath = ((HttpServletRequest)request).getContextPath();
        String strPath;
        if (bAddContextPath)
        {
            // With context "/app" and bAddContextPath, "wdk/x.js" and "/wdk/x.js" both become the
            // path "/wdk/x.js".
            strPath = strUrl.startsWith("/") ? strUrl : "/" + strUrl;
        }
        else if (strUrl.startsWith(strContextPath + "/"))
        {
            strPath = strUrl.substring(strContextPath.length());
        }
        else
        {
            // not a path of this application (relative or absolute URL): left as it is
            return strUrl;
        }

        // The static field is read once into a local variable, so a concurrent destroy cannot make
        // it null between the check and its use.
        String strVersionSegment = s_strVersionSegment;
        // Paths that already carry the marker are not prefixed twice; e.g. "/wdk/x.js" gives
        // "/app/_rhc1a2b3c/wdk/x.js", while "/wdk/page.jsp" stays "/app/wdk/page.jsp".
        if (strVersionSegment != null && !strPath.startsWith(URL_MARKER) && isStaticResource(strPath))
        {
            strPath = strVersionSegment + strPath;
        }
        return strContextPath + strPath;
    }

    /**
     * Removes the version segment that makeUrl() added.
     *
     * @param strUrl a URL, as made by makeUrl() or not
     * @param request the current request
     * @return the URL without the version segment
     */
    public static String restoreOriginalUrl(String strUrl, HttpServletRequest request)
    {
        if (strUrl == null)
        {
            return null;
        }
        String strContextPath = request.getContextPath();
        String strPrefix = strContextPath + URL_MARKER;
        if (strUrl.startsWith(strPrefix))
        {
            // Looks for the slash that ends the version token; "/app/_rhcV/wdk/x.js" gives
            // "/app/wdk/x.js", while "/app/_rhcV" with no following slash is returned unchanged.
            int end = strUrl.indexOf('/', strPrefix.length());
            if (end != -1)
            {
                return strContextPath + strUrl.substring(end);
            }
        }
        return strUrl;
    }

    public void init(FilterConfig filterConfig) throws ServletException
    {
        m_config = filterConfig;
        m_bLogStats = Boolean.valueOf(filterConfig.getInitParameter("debug")).booleanValue();

        String strMaxAge = filterConfig.getInitParameter("maxAge");
        if (strMaxAge != null && strMaxAge.trim().length() > 0)
        {
            try
            {
                m_lMaxAge = Long.parseLong(strMaxAge.trim());
            }
            catch (NumberFormatException e)
            {
                throw new ServletException("Invalid maxAge: " + strMaxAge);
            }
        }

        String strExtensions = filterConfig.getInitParameter("extensions");
        if (strExtensions != null && strExtensions.trim().length() > 0)
        {
            // Because the set is static, the last filter instance to initialise decides the
            // extensions for all of them.
            s_extensions = parseExtensions(strExtensions);
        }

        String strVersion = filterConfig.getInitParameter("version");
        if (strVersion == null || strVersion.trim().length() == 0)
        {
            // The default token is the start time in seconds, written in base 36, so each restart
            // produces new URLs.
            strVersion = Long.toString(System.currentTimeMillis() / 1000, Character.MAX_RADIX);
        }
        s_strVersionSegment = URL_MARKER + strVersion.trim();

        if (isLogging())
        {
            log("version segment " + s_strVersionSegment + ", max-age " + m_lMaxAge + ", extensions " + s_extensions);
        }
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
        throws IOException, ServletException
    {
        if (!(req instanceof HttpServletRequest) || !(res instanceof HttpServletResponse))
        {
            chain.doFilter(req, res);
            return;
        }
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;

        // The path inside the application, without the context path; any path without the marker
        // passes through untouched.
        String strPath = request.getRequestURI().substring(request.getContextPath().length());
        if (!strPath.startsWith(URL_MARKER))
        {
            chain.doFilter(req, res);
            return;
        }

        // The token between the marker and the next slash is not compared with the current
        // version, so URLs carrying an older token are served as well.
        int end = strPath.indexOf('/', URL_MARKER.length());
        if (end == -1)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String strOriginal = strPath.substring(end);
        // The case-insensitive check keeps the forward from reaching the protected WEB-INF and
        // META-INF directories through a rewritten URL.
        String strUpper = strOriginal.toUpperCase();
        if (!isStaticResource(strOriginal) || strUpper.startsWith("/WEB-INF/") || strUpper.startsWith("/META-INF/"))
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        response.setHeader("Cache-Control", "public, max-age=" + m_lMaxAge);
        // Expires is given in milliseconds, so the max-age in seconds is multiplied by 1000.
        response.setDateHeader("Expires", System.currentTimeMillis() + m_lMaxAge * 1000);
        if (isLogging())
        {
            log("serving " + strOriginal + " with caching headers");
        }
        // A forward rather than a redirect keeps the versioned URL in the browser, so the browser
        // caches the response under that URL.
        request.getRequestDispatcher(strOriginal).forward(request, response);
    }

    public void destroy()
    {
        s_strVersionSegment = null;
    }

    /**
     * The extension is taken from the last dot before any query string and must come after the
     * last slash; "/wdk/x.js?v=1" gives "js", while "/a.b/file" has its dot in a directory name
     * and is not static.
     */
    private static boolean isStaticResource(String strPath)
    {
        int end = strPath.length();
        int query = strPath.indexOf('?');
        if (query != -1)
        {
            end = query;
        }
        int dot = strPath.lastIndexOf('.', end);
        int slash = strPath.lastIndexOf('/', end);
        if (dot == -1 || dot < slash)
        {
            return false;
        }
        return s_extensions.contains(strPath.substring(dot + 1, end).toLowerCase());
    }

    private static Set parseExtensions(String strExtensions)
    {
        Set extensions = new HashSet();
        // Both commas and spaces separate tokens, so "js, css" gives {"js", "css"}.
        StringTokenizer tokens = new StringTokenizer(strExtensions, ", ");
        while (tokens.hasMoreTokens())
        {
            extensions.add(tokens.nextToken().toLowerCase());
        }
        return extensions;
    }

    private boolean isLogging()
    {
        // Logging is on with the "debug" init parameter or with the Trace flag.
        return m_bLogStats || Trace.RESPONSE_HEADER_CONTROL;
    }

    private void log(String msg)
    {
        msg = m_config.getFilterName() + ": " + msg;
        Trace.println(msg);
        m_config.getServletContext().log(msg);
    }
}
