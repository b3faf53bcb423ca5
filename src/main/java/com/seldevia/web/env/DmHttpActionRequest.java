package com.seldevia.web.env;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * The servlet request of a form action processed before the page is rendered, with the session
 * and servlet path given by the caller.
 */
public class DmHttpActionRequest extends HttpServletRequestWrapper implements DmActionRequest
{
    private HttpSession m_session;
    private String m_strServletPath;

    /**
     * @param request the request
     * @param session the session of the action
     * @param strServletPath the servlet path to report; null for the request's
     */
    public DmHttpActionRequest(HttpServletRequest request, HttpSession session, String strServletPath)
    {
        super(request);
        // A null session leaves the wrapped request's own session in use.
        m_session = session;
        m_strServletPath = strServletPath;
    }

    public HttpSession getSession()
    {
        return (m_session != null) ? m_session : super.getSession();
    }

    public HttpSession getSession(boolean bCreate)
    {
        // The given session is returned even when bCreate is false, so the action always sees the
        // caller's session.
        return (m_session != null) ? m_session : super.getSession(bCreate);
    }

    public String getServletPath()
    {
        return (m_strServletPath != null) ? m_strServletPath : super.getServletPath();
    }
}
