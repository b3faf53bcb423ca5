package com.seldevia.web.env.standalone;

import com.seldevia.web.common.WrapperRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/**
 * Wraps a servlet dispatcher so an include sees the portlet's parameters plus any query string in
 * the target path, with URI and path values taken from that path.
 */
public final class DmPortletRequestDispatcherImpl
        implements PortletRequestDispatcher, IStandaloneConstants {

    private final RequestDispatcher m_requestDispatcher;

    private String m_queryString;

    private final String m_requestURI;

    private final String m_servletPath;

    private String m_pathInfo;

    public DmPortletRequestDispatcherImpl(RequestDispatcher dispatcher,
                                          boolean isNamed, String identifier) {
        m_requestDispatcher = dispatcher;
        // The identifier is split at the first '?'; everything after it is the query string, e.g.
        // "/x/y?a=1" gives URI "/x/y" and query "a=1".
        int questionMark = identifier.indexOf('?');

        if (questionMark > -1) {
            m_queryString = (identifier.substring(questionMark + 1));
            m_requestURI = identifier.substring(0, questionMark);
        } else {
            m_requestURI = identifier;
            // With no query string, the end index for path info becomes the full length.
            questionMark = identifier.length();
        }
        // only look for the sub path before the query string
        int subpath = m_requestURI.indexOf('/', 1);

        // JSP and HTML targets keep the whole request URI, without the query, as servlet path and
        // have no path info.
        if (m_requestURI.endsWith("jsp") || m_requestURI.endsWith("html") || m_requestURI.endsWith("htm")) {
            m_servletPath = m_requestURI;
        } else {
            if (subpath > -1) {
                // For "/app/rest?a=1" the servlet path is "/app" and the path info "/rest".
                m_servletPath = identifier.substring(0, subpath);
                m_pathInfo = identifier.substring(subpath, questionMark);
            } else {
                m_servletPath = m_requestURI;
            }
        }
    }

    /**
     * Presents the render request to included servlets as a GET with no body, using a private
     * parameter map that nested includes can extend and restore.
     */
    protected class RenderHttpServletRequestWrapper
            extends HttpServletRequestWrapper {

        private DmRenderRequestImpl m_renderRequest = null;

        private Hashtable m_hashParamMap = new Hashtable();

        private String m_strIncludedQueryString = null;

        private Stack m_stackParams = new Stack();

        /*
         * Constructor.
         *
         * @param renderRequest The DmPortletRequest that this wrapper wraps
         *
         */
        RenderHttpServletRequestWrapper(DmRenderRequestImpl renderRequest) {
            super(renderRequest.getHttpServletRequest());
            m_renderRequest = renderRequest;
            // Starts from a copy of the render parameters so later merges never alter the render
            // request's own map.
            m_hashParamMap.putAll(m_renderRequest.getParameterMap());
            // The dispatcher's own query string is merged last, so its values come first.
            insertQueryString(m_queryString);
        }

        public String getParameter(String paramName)
                throws IllegalArgumentException {
            String parameter = null;

            String[] values = getParameterValues(paramName);

            if (values != null && values.length > 0) {
                parameter = values[0];
            }
            return parameter;
        }

        protected Hashtable doGetParameterMap() {
            return m_hashParamMap;
        }

        /**
         * Returns an unmodifiable parameter map for this request.
         *
         * @return  an unmodifiable parameter map for this request.
         */
        public Map getParameterMap() {
            return Collections.unmodifiableMap(doGetParameterMap());
        }

        /**
         * returns an enumeration of the request parameter names.
         *
         * @return Enumeration of String objects, each String containing
         *         the name of a request parameter.
         */
        public Enumeration getParameterNames() {
            // This method returns an Enumeration containing
            // the names of the parameters contained in this request.
            Map map = doGetParameterMap();

            // Returns a snapshot of the names, so later merges do not affect an enumeration
            // already handed out.
            Vector parameterNames = new Vector(map.size());
            parameterNames.addAll(doGetParameterMap().keySet());

            return parameterNames.elements();
        }

        /**
         * Returns the values of the request parameters with the
         * given name.
         *
         * @param name a <code>String</code> specifying the name
         *             of the parameter.
         *
         * @return An array of string objects containing the parameter
         *         values.
         */
        public String[] getParameterValues(String name)
                throws IllegalArgumentException {
            return (String[]) doGetParameterMap().get(name);
        }

        /**
         * Returns any extra path information provided
         * in the URL by the portlet.
         *
         * @return A String specifying some extra path information
         *         or null if none exists.
         */
        public String getPathInfo() {
            return m_pathInfo;
        }

        /**
         * Returns any extra path information provided in the URL by the
         * portlet after the context path.  Normally, this is a File path.
         * In this Portlet implementation, this method really returns the same
         * value as getPathInfo.
         *
         * @return A String specifying some extra path information
         *         or null if none exixsts.
         */
        public String getPathTranslated() {
            return getPathInfo();
        }

        /**
         * Returns the request URI of the included resource, without the query string.
         *
         * @return A String specifying the request URI.
         */
        public String getRequestURI() {
            return m_requestURI;
        }

        /**
         * Returns that part of the request portlet URI from beginning to the portlet path.
         *
         * @return A String specifying that part of the request portlet
         *         URI from the beginning to the portlet path.
         */
        public String getServletPath() {
            // a page included from inside the portlet (a component's start page) has its own
            // servlet path, which its form posts back as __dmfServletPath
            String strIncludedPath = (String) getAttribute("javax.servlet.include.servlet_path");
            return (strIncludedPath != null) ? strIncludedPath : m_servletPath;
        }

        /**
         * Insert the given query string into the current request's query string.
         *
         * @param queryString A String representing a query string to insert
         */
        protected void insertQueryString(String queryString) {
            if (queryString != null && queryString.length() > 0) {
                // concate the query string
                if (m_strIncludedQueryString == null || m_strIncludedQueryString.length() == 0) {
                    m_strIncludedQueryString = queryString;
                } else {
                    // The newer query string goes in front, matching the order of merged values
                    // below.
                    m_strIncludedQueryString = queryString + "&" + m_strIncludedQueryString;
                }

                // Existing names are merged into the parsed query map, with new values before old
                // ones; e.g. old a=[1], new a=[2] gives a=[2,1].
                Hashtable hashNewParamMap = new Hashtable(HttpUtils.parseQueryString(queryString));

                Iterator it = m_hashParamMap.keySet().iterator();

                while (it.hasNext()) {
                    String strName = (String) it.next();
                    String[] oldParamValues = (String[]) m_hashParamMap.get(strName);
                    String[] newParamValues = (String[]) hashNewParamMap.get(strName);

                    if (newParamValues == null || newParamValues.length == 0) {
                        hashNewParamMap.put(strName, oldParamValues);
                    } else if (oldParamValues != null && oldParamValues.length > 0) {
                        // need to concate the old and new parameter values
                        final String[] newValues = new String[oldParamValues.length + newParamValues.length];
                        System.arraycopy(newParamValues, 0, newValues, 0, newParamValues.length);
                        System.arraycopy(oldParamValues, 0, newValues, newParamValues.length, oldParamValues.length);

                        hashNewParamMap.put(strName, newValues);
                    }
                }
                // The map is replaced, not edited, so a copy saved by backupParameters stays
                // intact.
                m_hashParamMap = hashNewParamMap;
            }
        }

        /**
         * Return the URI query string of the current request.
         */
        public String getQueryString() {
            return m_strIncludedQueryString;
        }

        /*
         * Request details that are not available to an included resource.
         */
        public StringBuffer getRequestURL() {
            return null;
        }
        public String getProtocol() {
            return null;
        }
        public String getRemoteAddr() {
            return null;
        }
        public String getRemoteHost() {
            return null;
        }
        public String getRealPath(String path) {
            return null;
        }
        public String getCharacterEncoding() {
            return null;
        }
        /**
         * Ignored, since an included resource has no body whose encoding could change.
         */
        public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
        }
        public String getContentType() {
            return null;
        }
        public ServletInputStream getInputStream() throws IOException  {
            return null;
        }
        public BufferedReader getReader() throws IOException {
            return null;
        }
        public int getContentLength() {
            return 0;
        }
        public String getMethod() {
            return "GET";
        }
        public RequestDispatcher getRequestDispatcher(String path) {
            // Nested dispatchers go through this wrapper so query strings in their paths are
            // merged and later undone.
            return new RenderRequestDispatcher(this, path);
        }

        /**
         * A wrapper method to call the superclass getRequestDispatcher method.
         *
         * @param path The path to the resource to include.
         * @return A RequestDispatcher object that acts as a wrapper for the servlet at path.
         */
        protected RequestDispatcher getSuperRequestDispatcher(String path) {
            return super.getRequestDispatcher(path);
        }

        protected void backupParameters() {
            try {
                // A shallow clone is enough because merges replace the map and arrays rather than
                // changing them.
                Hashtable hashBackupParam = (Hashtable) m_hashParamMap.clone();
                // Each backup must be matched by one restoreParameters, in last-in first-out
                // order.
                m_stackParams.push(new Object[]{
                    m_strIncludedQueryString, hashBackupParam});
            } catch (Exception ex) {
                throw new WrapperRuntimeException(ex);
            }
        }

        protected void restoreParameters() {
            Object[] params = (Object[]) m_stackParams.pop();
            m_strIncludedQueryString = (String) params[0];
            m_hashParamMap = (Hashtable) params[1];
        }
    }

    /**
     * Includes the resource (servlet, JSP page, HTML file) in the
     * response.
     *
     * @param request PortletRequest object
     * @param response PortletResponse object
     *
     * @exception java.io.IOException              if an input or output error is
     * detected when the servlet handles the include request.
     *
     * @exception javax.portlet.PortletException if the included
     * resource throws an exception.
     */
    public void include
            (RenderRequest request,
             RenderResponse response)
            throws PortletException, IOException {
        // Works only with this package's render request and response; other implementations fail
        // with ClassCastException.
        DmRenderRequestImpl dmRenderRequest = (DmRenderRequestImpl) request;

        try {
            RenderHttpServletRequestWrapper wrapper =
                    new RenderHttpServletRequestWrapper(dmRenderRequest);

            HttpServletResponse servletResponse =
                    ((DmRenderResponseImpl) response).getHttpServletResponse();

            try {
                // put the request, response and response config into the attribute of the servlet request
                wrapper.setAttribute("javax.portlet.request", request);
                wrapper.setAttribute("javax.portlet.response", response);
                wrapper.setAttribute("javax.portlet.config", dmRenderRequest.getPortletConfig());

                m_requestDispatcher.include(wrapper, servletResponse);

            } finally {
                // remove the attributes
                wrapper.removeAttribute("javax.portlet.request");
                wrapper.removeAttribute("javax.portlet.response");
                wrapper.removeAttribute("javax.portlet.config");
            }
        } catch (java.io.IOException ioe) {
            throw ioe;
        } catch (ServletException se) {
            // The root cause is unwrapped when present so the portlet exception carries the
            // original error.
            if (se.getRootCause() != null) {
                throw new javax.portlet.PortletException(se.getRootCause());
            } else {
                throw new javax.portlet.PortletException(se);
            }
        }
    }

    /**
     * Dispatcher for paths requested from inside an include; it adds the path's query string only
     * while that include runs.
     */
    static class RenderRequestDispatcher implements RequestDispatcher {

        private String m_strPath = null;

        private RenderHttpServletRequestWrapper m_request = null;

        RenderRequestDispatcher(RenderHttpServletRequestWrapper request, String path) {
            m_request = request;
            m_strPath = path;
        }


        /**
         * Forwarding is not supported in the portal environment;
         * this always throws a ServletException.
         */
        public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
            throw new ServletException("can't do forward in a portal environment");
        }

        /**
         * Includes the content of a resource (servlet, JSP page, HTML file) in the response.
         */
        public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
            int index = m_strPath.indexOf('?');

            try {
                m_request.backupParameters();

                // A '?' at position 0 or as the last character counts as no query string.
                if (0 < index && index < m_strPath.length() - 1) {
                    // has query string inside the path name
                    m_request.insertQueryString(m_strPath.substring(index + 1));
                } else
                // no query string is present
                {
                    // A null query string merges nothing but still pushes a backup, so the restore
                    // below is balanced.
                    m_request.insertQueryString(null);
                }

                m_request.getSuperRequestDispatcher(m_strPath).
                        include(request, response);
            } finally //restore the old backupParameters
            {
                // Always runs, so parameters return to their previous state even if the include
                // throws.
                m_request.restoreParameters();
            }
        }
    }


}
