/*
 * Bundles the servlet request and response passed to its constructor and returns them on demand.
 * The session is fetched from the request only on the first getSession call and is then cached for
 * later calls.
 */
package com.seldevia.web.formext.component;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DispatchContext {
    private HttpServletRequest m_request = null;
    private HttpServletResponse m_response = null;
    private HttpSession m_session = null;

    public DispatchContext(HttpServletRequest request, HttpServletResponse response) {
        m_request = request;
        m_response = response;
    }

    public HttpSession getSession() {
        if(m_session == null)
            m_session = m_request.getSession();

        return m_session;
    }

    public HttpServletRequest getRequest() {
        return m_request;
    }

    public HttpServletResponse getResponse() {
        return m_response;
    }
}
