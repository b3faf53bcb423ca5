/*
 * Wraps an HTTP request so that code reached through a servlet include or a portal dispatch sees
 * the included target's path, URI and query parameters instead of the outer request's. Query
 * parameters come from two parsed sources, merged by getQueryParameterMap with included values
 * winning. The first is the outer query string, used when the request was forwarded or runs in a
 * portal. The second is the include query string, taken from an explicit override, an include
 * attribute, or the text after '?' in the include request URI. Parameter lookups fall back to the
 * wrapped request and then to a multipart parser, which the constructor creates once per request
 * and shares through a request attribute. Under the IBM portal environment, getRequestDispatcher
 * stores the target's query string in a request attribute, and the dispatcher it returns clears
 * that attribute after each include.
 */
package com.seldevia.web.env;

import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.env.ibm.IbmPortalEnvironment;
import com.seldevia.web.env.multipart.MultipartRequest;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpUtils;

public class IncludedHttpServletRequestWrapper extends HttpServletRequestWrapper
{

    /**
     * Reuses a multipart parser already stored on the request, so wrapping the same request
     * several times parses the body only once. A new parser is built only for multipart/form-data
     * content, matched case-insensitively, when none is stored.
     */
    public IncludedHttpServletRequestWrapper(HttpServletRequest request)
    {
        super(request);
        m_multiPartRequest = null;
        String strContentType = request.getContentType();
        m_multiPartRequest = (MultipartRequest)request.getAttribute("com.seldevia.web.env.multipartRequest");
        if(strContentType != null && strContentType.toLowerCase().startsWith("multipart/form-data") && m_multiPartRequest == null)
            try
            {
                // The cache directory is static, so the config lookup runs only until it yields a
                // value and later multipart requests reuse that path. OS type 1 selects the unix
                // key, type 3 the mac key, and any other value the windows key.
                if(m_strCacheDirectory == null)
                {
                    IConfigLookup lookup = ConfigService.getConfigLookup();
                    Context context = new Context();
                    int iOpSystem = OperatingSystem.type(System.getProperty("os.name"));
                    if(iOpSystem == 1)
                        m_strCacheDirectory = lookup.lookupString("application.contentxfer.server.contentlocationunix", context);
                    else
                    if(iOpSystem == 3)
                        m_strCacheDirectory = lookup.lookupString("application.contentxfer.server.contentlocationmac", context);
                    else
                        m_strCacheDirectory = lookup.lookupString("application.contentxfer.server.contentlocationwindows", context);
                }
                // An IOException here leaves m_multiPartRequest null, so lookups use only the
                // query maps and the wrapped request.
                m_multiPartRequest = new MultipartRequest(request, m_strCacheDirectory);
                // Storing the parser on the request lets later wrappers of the same request pick
                // it up instead of reading the body again.
                request.setAttribute("com.seldevia.web.env.multipartRequest", m_multiPartRequest);
            }
            catch(IOException ioexception) { }
    }

    /**
     * Prefers the include path-info attribute set for an included target, else the wrapped
     * request's own value.
     */
    public String getPathInfo()
    {
        String pathInfo = (String)getAttribute("javax.servlet.include.path_info");
        if(pathInfo == null)
            pathInfo = super.getPathInfo();
        return pathInfo;
    }

    public String getContextPath()
    {
        String contextPath = null;
        if(contextPath == null)
            contextPath = super.getContextPath();
        return contextPath;
    }

    /**
     * Takes the include request URI when present and cuts off everything from the first '?',
     * because that attribute may carry a query that getIncludedQueryParameterMap reads separately.
     * For example, '/app/page.jsp?a=1' yields '/app/page.jsp'; a '?' at index 0 is kept.
     */
    public String getRequestURI()
    {
        String strRequestURI = (String)getAttribute("javax.servlet.include.request_uri");
        if(strRequestURI == null)
            strRequestURI = super.getRequestURI();
        if(strRequestURI != null)
        {
            int index = strRequestURI.indexOf('?');
            if(index > 0)
                strRequestURI = strRequestURI.substring(0, index);
        }
        return strRequestURI;
    }

    public String getServletPath()
    {
        String servletPath = (String)getAttribute("javax.servlet.include.servlet_path");
        if(servletPath == null)
            servletPath = super.getServletPath();
        return servletPath;
    }

    /**
     * Rebuilds a query string from the merged query parameter map instead of returning the raw
     * string, so parameters from the wrapped request alone are left out. Pair order follows
     * Hashtable iteration, not the original order. Only values are URL-encoded; names are appended
     * as they are. Returns null when no pair was written.
     */
    public String getQueryString()
    {
        StringBuffer returnedQueryString = new StringBuffer(256);
        Set params = getQueryParameterMap().entrySet();
        for(Iterator paramsIterator = params.iterator(); paramsIterator.hasNext();)
        {
            Map.Entry param = (Map.Entry)paramsIterator.next();
            String name = (String)param.getKey();
            Object value = param.getValue();
            if(value != null)
            {
                if(returnedQueryString.length() > 0)
                    returnedQueryString.append('&');
                if(value instanceof String)
                    returnedQueryString.append(name).append('=').append(URLEncoderCache.getEncodedString(value.toString()));
                else
                if(value instanceof Object[])
                {
                    Object values[] = (Object[])value;
                    for(int i = 0; i < values.length; i++)
                    {
                        if(i > 0)
                            returnedQueryString.append("&");
                        returnedQueryString.append(name).append('=').append(URLEncoderCache.getEncodedString(values[i].toString()));
                    }

                }
            }
        }

        return returnedQueryString.length() != 0 ? returnedQueryString.toString() : null;
    }

    /**
     * Looks in the merged query map first, then the wrapped request, then the multipart parser, so
     * included or forwarded query values override posted values of the same name.
     */
    public String getParameter(String name)
    {
        Object obValue = null;
        Hashtable paramTable = getQueryParameterMap();
        if(paramTable != null)
            obValue = paramTable.get(name);
        if(obValue == null)
            obValue = super.getParameter(name);
        // Query maps hold String[] values, so only the first element is returned; a=x&a=y gives
        // "x".
        if(obValue instanceof String[])
        {
            String values[] = (String[])obValue;
            obValue = values[0];
        }
        if(obValue == null && m_multiPartRequest != null)
            obValue = m_multiPartRequest.getParameter(name);
        String parameterValue = obValue != null ? obValue.toString() : null;
        return parameterValue;
    }

    /**
     * Names come from getParameterMap, which merges the wrapped parameters with the query maps.
     * Multipart names are used only when that map is empty and are never merged in.
     */
    public Enumeration getParameterNames()
    {
        Enumeration names = ((Hashtable)getParameterMap()).keys();
        if(!names.hasMoreElements() && m_multiPartRequest != null)
            names = m_multiPartRequest.getParameterNames();
        return names;
    }

    /**
     * Same precedence as getParameter but returns the whole array; the cast holds because
     * parseQueryString stores String[] values.
     */
    public String[] getParameterValues(String name)
    {
        String values[] = null;
        Hashtable paramTable = getQueryParameterMap();
        if(paramTable != null)
            values = (String[])paramTable.get(name);
        if(values == null)
            values = super.getParameterValues(name);
        if(values == null && m_multiPartRequest != null)
            values = m_multiPartRequest.getParameterValues(name);
        return values;
    }

    /**
     * Builds a fresh Hashtable on every call, with the wrapped request's parameters first and then
     * the query map entries, which replace any of the same name. Multipart parameters are not part
     * of it.
     */
    public Map getParameterMap()
    {
        Hashtable parameterTable = new Hashtable();
        parameterTable.putAll(super.getParameterMap());
        parameterTable.putAll(getQueryParameterMap());
        return parameterTable;
    }

    public StringBuffer getRequestURL()
    {
        String includedPageUrl = getRequestURI();
        String queryString = getQueryString();
        if(queryString != null && queryString.length() > 0)
            includedPageUrl = includedPageUrl + '?' + queryString;
        StringBuffer myAbsoluteUrl = null;
        try
        {
            HttpServletRequest request = (HttpServletRequest)getRequest();
            StringBuffer currentPageUrl = HttpUtils.getRequestURL(request);
            URL myUrl = new URL(currentPageUrl.toString());
            URL myAbsoluteUrl2 = new URL(myUrl, includedPageUrl);
            myAbsoluteUrl = new StringBuffer(myAbsoluteUrl2.toExternalForm());
        }
        catch(Exception e)
        {
            // Any failure, such as a malformed URL, is rethrown unchecked, carrying the
            // exception's string form.
            throw new RuntimeException(e.toString());
        }
        return myAbsoluteUrl;
    }

    /**
     * A string given to setIncludedQueryString takes precedence over any attribute. Otherwise the
     * IBM portal environment reads the attribute set by getRequestDispatcher, and other
     * environments read the standard include query attribute. If that is empty, the text after a
     * '?' in the include request URI is used, provided the '?' is neither first nor last. Returns
     * null when nothing non-empty is found.
     */
    private Hashtable getIncludedQueryParameterMap()
    {
        String includedQueryString = null;
        Hashtable timedQueryTable = null;
        if(m_strIncludedQueryString != null)
            includedQueryString = m_strIncludedQueryString;
        else
        {
            if(EnvironmentService.getEnvironment() instanceof IbmPortalEnvironment)
                includedQueryString = (String)getAttribute("javax.servlet.include.query_string.dctm");
            else
                includedQueryString = (String)getAttribute("javax.servlet.include.query_string");
            if(includedQueryString == null || includedQueryString.length() < 1)
            {
                String includedRequestUri = (String)getAttribute("javax.servlet.include.request_uri");
                if(includedRequestUri != null)
                {
                    int index = includedRequestUri.indexOf('?');
                    if(index > 0 && index < includedRequestUri.length() - 1)
                        includedQueryString = includedRequestUri.substring(index + 1);
                }
            }
        }
        if(includedQueryString != null && includedQueryString.length() > 0)
            timedQueryTable = (Hashtable)HttpUtils.parseQueryString(includedQueryString);
        else
            timedQueryTable = null;
        return timedQueryTable;
    }

    /**
     * Parses the wrapped request's own query string only when the bridge attribute marks the
     * request as forwarded or the environment is a portal. Otherwise those values are reachable
     * only through the wrapped request's parameters.
     */
    private Hashtable getForwardedQueryParameterMap()
    {
        Hashtable queryTable = null;
        String initialQueryString = super.getQueryString();
        Boolean forwarded = (Boolean)getAttribute("URLDispatchBridge.requestForwarded");
        if(initialQueryString != null && initialQueryString.length() > 0 && (forwarded != null && forwarded.equals(Boolean.TRUE) || EnvironmentService.getEnvironment().isPortalEnvironment()))
            queryTable = (Hashtable)HttpUtils.parseQueryString(initialQueryString);
        return queryTable;
    }

    /**
     * Forwarded values go in first and included values second, so an included parameter replaces a
     * forwarded one with the same name. Returns an empty table, never null, when neither source
     * has data.
     */
    private Hashtable getQueryParameterMap()
    {
        Hashtable includedQueryParameterMap = getIncludedQueryParameterMap();
        Hashtable forwardedQueryParameterMap = getForwardedQueryParameterMap();
        Hashtable parameterMap = new Hashtable();
        if(forwardedQueryParameterMap != null)
            parameterMap.putAll(forwardedQueryParameterMap);
        if(includedQueryParameterMap != null)
            parameterMap.putAll(includedQueryParameterMap);
        return parameterMap;
    }

    /**
     * Under the IBM portal environment, the query string after the first '?' in path (null if
     * there is none) is stored before the inner dispatcher is built, so
     * getIncludedQueryParameterMap can read it during the include. For example, "/x.jsp?a=1"
     * stores "a=1". Other environments get the wrapped request's dispatcher unchanged.
     */
    public RequestDispatcher getRequestDispatcher(String path)
    {
        RequestDispatcher requestDispatcher = null;
        if(EnvironmentService.getEnvironment() instanceof IbmPortalEnvironment)
        {
            String queryString = null;
            if(path != null)
            {
                int i = path.indexOf("?");
                if(i >= 0)
                    queryString = path.substring(i + 1);
            }
            setAttribute("javax.servlet.include.query_string.dctm", queryString);
            requestDispatcher = new RequestDispatcherIBMWrapper(path);
        }
        if(requestDispatcher == null)
            requestDispatcher = super.getRequestDispatcher(path);
        return requestDispatcher;
    }

    /**
     * Gives the inner dispatcher class the wrapped request's dispatcher, bypassing the IBM branch
     * of the override above.
     */
    public RequestDispatcher getSuperRequestDispatcher(String path)
    {
        RequestDispatcher requestDispatcher = null;
        requestDispatcher = super.getRequestDispatcher(path);
        return requestDispatcher;
    }

    /**
     * Takes precedence over every include attribute for this wrapper's query parameters; passing
     * null restores the attribute lookup.
     */
    public void setIncludedQueryString(String includedQueryString)
    {
        m_strIncludedQueryString = includedQueryString;
    }
    private MultipartRequest m_multiPartRequest;
    /**
     * Shared by all instances; set by the first multipart request that needs it and never reset.
     */
    private static String m_strCacheDirectory = null;
    private String m_strIncludedQueryString;
    private static final String INCLUDE_PATH_INFO_ATTR = "javax.servlet.include.path_info";
    public static final String INCLUDE_QUERY_STRING_ATTR = "javax.servlet.include.query_string";
    public static final String INCLUDE_QUERY_STRING_ATTR2 = "javax.servlet.include.query_string.dctm";
    private static final String INCLUDE_REQUEST_URI_ATTR = "javax.servlet.include.request_uri";
    private static final String INCLUDE_SERVLET_PATH_ATTR = "javax.servlet.include.servlet_path";
    public static final String MULTIPART_REQUEST = "com.seldevia.web.env.multipartRequest";
    private static final String OS_PROPERTY_NAME = "os.name";

    private class RequestDispatcherIBMWrapper implements RequestDispatcher
    {
        public void forward(ServletRequest request, ServletResponse response)
            throws ServletException, IOException
        {
            // forward unwraps one wrapper level and hands the wrapped request to the real
            // dispatcher, while include passes this wrapper itself.
            if(request instanceof IncludedHttpServletRequestWrapper)
                m_requestDispatcher.forward(((IncludedHttpServletRequestWrapper)request).getRequest(), response);
            else
                m_requestDispatcher.forward(request, response);
        }

        public void include(ServletRequest request, ServletResponse response)
            throws ServletException, IOException
        {
            if(request instanceof IncludedHttpServletRequestWrapper)
                m_requestDispatcher.include((IncludedHttpServletRequestWrapper)request, response);
            else
                m_requestDispatcher.include(request, response);
            // Resetting the attribute to empty makes later lookups fall through to the include
            // request URI, so one include's query does not carry into later reads.
            setAttribute("javax.servlet.include.query_string.dctm", "");
        }

        RequestDispatcher m_requestDispatcher;

        RequestDispatcherIBMWrapper(String path)
        {
            m_requestDispatcher = null;
            // Removing path info before the dispatcher is created makes getPathInfo fall back to
            // the wrapped request's value.
            removeAttribute("javax.servlet.include.path_info");
            m_requestDispatcher = getSuperRequestDispatcher(path);
        }
    }

}
