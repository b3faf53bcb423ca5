/*
 * Wraps a request being included in the Plumtree environment so that getRequestDispatcher first
 * sets the servlet include attributes for the target path on the wrapped request. getAttribute
 * answers from the wrapped request, while removeAttribute removes from the request that the
 * wrapped request itself wraps, so the wrapped request must be an HttpServletRequestWrapper for
 * either method to work.
 */
package com.seldevia.web.env.plumtree;

import com.seldevia.web.env.IncludedHttpServletRequestWrapper;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * HttpServletRequest wrapper for the Plumtree environment.
 *
 */
public class PlumtreeIncludedHttpServletRequestWrapper extends IncludedHttpServletRequestWrapper {
  /**
   * The wrapped request.
   */
  private HttpServletRequest m_request = null;

  public PlumtreeIncludedHttpServletRequestWrapper(HttpServletRequest request) {
    super(request);
    m_request = request;
  }

  public RequestDispatcher getRequestDispatcher(String strPath) {
    // An empty path sets no attributes and goes straight to the superclass dispatcher.
    if (strPath.length() > 0) {
      // Set the servlet include attributes for the target path on the wrapped request

      String strServletPath = null;
      String strRequestURI = null;
      String strQueryString = null;
      String strPathInfo = null;

      int nQMOffset = strPath.indexOf("?");
      // For "/view.jsp?id=5" under context path "/app", servlet_path becomes "/view.jsp",
      // request_uri "/app/view.jsp" and query_string "id=5"; without a question mark the whole
      // path is the servlet path.
      if ( nQMOffset != -1) {
        strServletPath = strPath.substring(0, nQMOffset);
        strRequestURI = m_request.getContextPath() + strServletPath;

        strQueryString = strPath.substring(nQMOffset+1);
      } else {
        strServletPath = strPath.substring(0);
        strRequestURI = m_request.getContextPath() + strServletPath;
      }

      m_request.setAttribute("javax.servlet.include.servlet_path", strServletPath);
      m_request.setAttribute("javax.servlet.include.request_uri", strRequestURI);
      if (strQueryString != null ) {
        m_request.setAttribute("javax.servlet.include.query_string", strQueryString);
      } else {
        // the query string attribute is left in place on IBM servers
        String strServerInfo = m_request.getSession().getServletContext().getServerInfo();
        // A null server info also leaves the attribute in place; getSession() here creates a
        // session if none exists.
        if (strServerInfo != null && strServerInfo.indexOf("IBM") == -1) {
          m_request.removeAttribute("javax.servlet.include.query_string");
        }
      }
      if (strPathInfo != null ) {
        m_request.setAttribute("javax.servlet.include.path_info", strPathInfo);
      } else {
        m_request.removeAttribute("javax.servlet.include.path_info");
      }
    }
    return super.getRequestDispatcher(strPath);
  }

  public Object getAttribute(String strKey) {
    Object innerValue = null;
    Object wrappedValue = null;
    ServletRequest innerRequest = null;
    innerRequest = ((HttpServletRequestWrapper)m_request).getRequest();
   
    innerValue = innerRequest.getAttribute(strKey);
    wrappedValue = m_request.getAttribute(strKey);
    if(wrappedValue != null && !wrappedValue.equals(innerValue)) {
      int i=0;
    }
    // The result is always the wrapped request's own value.
    return m_request.getAttribute(strKey);
  }

  public void removeAttribute(String strKey) {
    ServletRequest innerRequest = null;
    innerRequest = ((HttpServletRequestWrapper)m_request).getRequest();
   
    // Removal happens only on the inner request and only when it holds the key; m_request itself
    // is not asked to remove it.
    if(innerRequest.getAttribute(strKey) != null) {
      innerRequest.removeAttribute(strKey);
    }
    m_request.getAttribute(strKey);
    
  }
};// end of PlumtreeIncludedHttpServletRequestWrapper class
