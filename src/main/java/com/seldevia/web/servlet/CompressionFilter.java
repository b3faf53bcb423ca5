/*
 * Compresses HTTP responses with gzip or deflate when the client's Accept-Encoding allows it and
 * the request URI passes the include pattern and the exclude list. init reads the size threshold,
 * debug flag and include pattern once; the exclude set is built lazily on the first request that
 * reaches it and then reused. doFilter marks each request it wraps with a request attribute, so a
 * second pass of the same request through the filter goes straight down the chain instead of being
 * wrapped again. Requests that are not compressed are passed on unchanged, timed only when logging
 * is on.
 */
package com.seldevia.web.servlet;

import com.seldevia.web.env.WDKController;

import java.io.IOException;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Filter for response compression using 'gzip' or 'deflate' content coding,
 * depending on the client's 'Accept-Encoding' header.
 */
public class CompressionFilter implements Filter
{
    /**
     * Destroy method for servlet filter
     */
    public void destroy() {
    }

    /**
     * Init method for this filter
     */
    public void init(FilterConfig filterConfig) {
        m_config = filterConfig;
        // Boolean.valueOf gives true only for "true" in any case, so a missing or other value
        // leaves statistics off.
        m_bLogStats = Boolean.valueOf(filterConfig.getInitParameter("debug")).booleanValue();

        try {
            String threshold = filterConfig.getInitParameter("compressThreshold");
            // With no compressThreshold parameter m_threshold keeps its default of 0; a negative
            // value is accepted and disables compression in doFilter.
            if (threshold != null && threshold.length() > 0) {
                threshold = threshold.toLowerCase();
                if (threshold.endsWith("kb")) {
                    // Only the leading digits count, so "2kb" gives 2 * 1024 = 2048 and "1.5mb"
                    // gives 1 * 1024 * 1024 = 1048576.
                    m_threshold = parseInt(threshold) * 1024;
                } else if (threshold.endsWith("mb")) {
                    m_threshold = parseInt(threshold) * 1024 * 1024;
                } else {
                    m_threshold = Integer.parseInt(threshold);
                }
            }
        }
        catch(NumberFormatException e) {
            log("Failed parsing compressThreshold value", e);
            // A value that cannot be parsed falls back to 0 rather than failing filter
            // initialisation.
            m_threshold = 0;
        }
        if (isLogging())
            log("read threshold: " + m_threshold + " bytes");
        String strIncludedPages = filterConfig.getInitParameter("includepages");
        if (strIncludedPages != null) {
            strIncludedPages = strIncludedPages.trim();
            // The pattern is matched with find in isURLForCompression, so it can match any part of
            // the context-relative path; with no pattern, no URL is compressed.
            if (strIncludedPages.length() > 0)
                m_patternIncludePages = Pattern.compile(
                    strIncludedPages, Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * Returns the number formed by the digits at the start of the string, stopping at the first
     * non-digit; if there are none, Integer.parseInt throws NumberFormatException, which init
     * catches.
     */
    private int parseInt(String threshold) {
        int index; // leading digits index
        for (index = 0; index < threshold.length() && Character.isDigit(threshold.charAt(index)); index++);
        return Integer.parseInt(threshold.substring(0, index));
    }

    /**
     * Main filter method
     */
    public void doFilter(final ServletRequest req,
                         final ServletResponse res,
                         final FilterChain chain)
        throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) req;
        // A threshold below zero turns compression off entirely.
        if (m_threshold > -1) {
            // The checks run in this order so the exclusion check, which also sets the exclude
            // attribute, is reached only for requests not already being processed and not
            // included.
            if (req.getAttribute(CompressionFilter.PROCESSING_RESPONSE) == null &&
                !WDKController.isIncludedRequest(request) &&
                !isExcludedFromCompression(request) &&
                isURLForCompression(request)) {
                // Set before the chain runs so that a forward or include of this same request,
                // passing the filter again, sees the attribute and is not wrapped twice.
                req.setAttribute(CompressionFilter.PROCESSING_RESPONSE, Boolean.TRUE);
                final String ae = request.getHeader("Accept-Encoding");
                boolean gzip;
                // The assignment to gzip happens inside the condition, so gzip is preferred
                // whenever the header contains it anywhere; deflate is checked only when gzip is
                // absent.
                if (ae != null && ((gzip = ae.indexOf("gzip") != -1) || ae.indexOf("deflate") != -1)) {
                    HttpServletResponse response = (HttpServletResponse) res;
                    String strContentEncoding = gzip ? "gzip" : "deflate";
                    CompressingResponseWrapper wrappedResponse;
                    // For form include requests the Content-Encoding header is set up front and
                    // the wrapper gets a threshold of 0, so the response size is not compared
                    // against the configured threshold.
                    if(request.getAttribute(WDKController.REQ_ATTR_FORMINCLUDE) == Boolean.TRUE){
                           response.setHeader("Content-Encoding", strContentEncoding);
                            wrappedResponse = new CompressingResponseWrapper(0,strContentEncoding, response, isLogging());
                    } else {
                            wrappedResponse = new CompressingResponseWrapper(m_threshold,
                                strContentEncoding, response, isLogging());
                    }
                    try {
                        chain.doFilter(req, wrappedResponse);
                    }
                    finally {
                        // Runs in finally so the wrapper is finished even when the chain throws;
                        // statistics below are logged only after normal completion.
                        wrappedResponse.finishResponse();
                    }
                    if (isLogging())
                        logWrapperRequestStats(request, wrappedResponse);
                    return;
                }
            }
        }
        if (isLogging()) {
            long start = System.currentTimeMillis();
            chain.doFilter(req, res);
            long end = System.currentTimeMillis();
            logRequestStats(req, start, end);
        }
        else chain.doFilter(req, res);
    }

    /**
     * Just prints out some statistics for the request, if statistics is on
     */
    private void logRequestStats(ServletRequest req, long start, long end)
    {
        // Requests that finish in under a millisecond are not logged.
        if (end - start > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("time: ");
            sb.append(end - start);
            sb.append(" ms;");
            if (req instanceof HttpServletRequest) {
                HttpServletRequest request = (HttpServletRequest)req;
                sb.append(" url: ");
                sb.append(request.getRequestURI());
                // getSession(false) avoids creating a session just for logging.
                HttpSession session = request.getSession(false);
                if (session != null) {
                    sb.append("; session: ");
                    sb.append(session.getId());
                }
            }
            log(sb.toString());
        }
    }

    /**
     * Prints out statistics for compressing response wrapper
     */
    private void logWrapperRequestStats(HttpServletRequest request,
                                         CompressingResponseWrapper wrapResp)
    {
        CompressingResponseWrapper.Statistics stats = wrapResp.getStatistics();
        if (stats.getProcessingTime() > 0) {
            HttpSession session = request.getSession(false);
            log(stats.toString() +
                "; uri: " + request.getRequestURI() +
                (session != null ? ("; session: "+session.getId()) : ""));
        }
    }

    /**
     * Returns true if it is print some statistics about filtering activity
     * or not
     */
    private boolean isLogging()
    {
        // Statistics are produced when either the debug init parameter or the global trace flag is
        // on.
        return m_bLogStats || Trace.RESPONSE_COMPRESSION;
    }

    /**
     * Logs msg and Throwable t
     */
    private void log(String msg, Throwable t)
    {
        // Each message is prefixed with the filter name and sent both to the trace and to the
        // servlet context log.
        msg = (m_config.getFilterName() + ": " + msg);
        Trace.println(t, msg);
        m_config.getServletContext().log(msg, t);
    }

    /**
     * Logs msg message
     */
    private void log(String msg)
    {
        msg = (m_config.getFilterName() + ": " + msg);
        Trace.println(msg);
        m_config.getServletContext().log(msg);
    }

    private boolean isExcludedFromCompression(HttpServletRequest request) {
        // Built once, using the context path of the first request that gets here; later requests
        // reuse that set.
        if (m_setExcludedPages == null) {
            final HashSet setExcludedPages = new HashSet(11);
            final String strExcludedPages = m_config.getInitParameter("excludepages");
            if (strExcludedPages != null && strExcludedPages.length() > 0) {
                String strContextPath = request.getContextPath();
                if (strContextPath == null || strContextPath.equals("/")) strContextPath = "";
                // Entries may be separated by whitespace or semicolons; with context path "/app"
                // and "/a.jsp; /b.jsp" the set holds "/app/a.jsp" and "/app/b.jsp", compared
                // exactly against the request URI.
                final StringTokenizer tokenizer = new StringTokenizer(strExcludedPages, " \t\n\r\f;");
                while (tokenizer.hasMoreTokens()) {
                    final String strTokenPage = tokenizer.nextToken();
                    if (strTokenPage.length() > 0)
                        setExcludedPages.add(strContextPath + strTokenPage);
                }
            }
            m_setExcludedPages = setExcludedPages;
        }
        boolean fExcluded = m_setExcludedPages.contains(request.getRequestURI());
        // The attribute remembers the exclusion on the request, so a later pass of the same
        // request with a different URI is still treated as excluded.
        if (fExcluded)
            request.setAttribute(CompressionFilter.COMPRESS_EXCLUDE, Boolean.TRUE);
        else if (request.getAttribute(CompressionFilter.COMPRESS_EXCLUDE) != null)
            fExcluded = true;
        return fExcluded;
    }

    private boolean isURLForCompression(HttpServletRequest request) {
        boolean fDoCompress = false;
        if (m_patternIncludePages != null) { // analyze input parameter
            String strPath = request.getRequestURI();
            if (strPath != null && strPath.length() > 0) {
                String strContextPath = request.getContextPath();
                // Only URIs starting with the context path are considered; others are not
                // compressed.
                if (strContextPath != null && strPath.startsWith(strContextPath)) { // assuming here context path in EVERY request starts with the context path
                    strPath = strPath.substring(strContextPath.length());
                    // Paths of "" or "/" are skipped, so the application root is never compressed
                    // by the pattern.
                    if (strPath.length() > 1) { // assuming here "" is the same as "/" = root
                        // With context "/app", URI "/app/docs/" becomes "/docs/" then "/docs"
                        // before matching.
                        while (strPath.length() > 0 && strPath.charAt(strPath.length() - 1) == '/') // driving out trailing slashes
                            strPath = strPath.substring(0, strPath.length() - 1);
                        fDoCompress = m_patternIncludePages.matcher(strPath).find();

                    }
                }
            }
        }
        return fDoCompress;
    }

    /**
     * Lets other code tell whether this filter has taken over the response for the current
     * request.
     */
    public static boolean isCompressed(ServletRequest request) {
        return (request.getAttribute(CompressionFilter.PROCESSING_RESPONSE) != null);
    }

	/**
	 * Loaded once on first use by the static initialisers below, so both attribute names share the
	 * same class name prefix.
	 */
	static Class compressionFilterClass;
    /**
     * Gives "com.seldevia.web.servlet.CompressionFilter.PROCESSING_RESPONSE" as the request
     * attribute name.
     */
    private static final String PROCESSING_RESPONSE = (compressionFilterClass == null ?
        (compressionFilterClass = classForName("com.seldevia.web.servlet.CompressionFilter")) : compressionFilterClass).getName()+".PROCESSING_RESPONSE";
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A class that cannot be found is rethrown as an Error, so class initialisation fails.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static final String COMPRESS_EXCLUDE = (compressionFilterClass == null ?
        (compressionFilterClass = classForName("com.seldevia.web.servlet.CompressionFilter")) : compressionFilterClass).getName()+".COMPRESS_EXCLUDE";

    /**
     * Stores config for this filter
     */
    private FilterConfig m_config;
    // just prints out some useful statistics about requests and such
    // requires also to set debug to true in web.xml
    private boolean m_bLogStats;
    // compress only if more than that number of bytes in response
    private int m_threshold;

    private HashSet m_setExcludedPages = null;

    private static final String STR_INCLUDE_PAGES = "includepages";
    private Pattern m_patternIncludePages = null;

}
