/*
 * Wraps an HTTP servlet request as a portlet action request and removes the portal's own routing
 * parameters from the parameter map at construction. The body can be read either as a character
 * reader or as a raw stream, never both. Two flags record which one was handed out, and once
 * either is set the character encoding can no longer be changed. Both readers refuse form-encoded
 * bodies.
 */
package com.seldevia.web.env.standalone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.portlet.ActionRequest;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;

public final class DmActionRequestImpl
        extends DmPortletRequestImpl
        implements ActionRequest {

    /**
     * Set only after getPortletInputStream passes its checks; from then on getReader and
     * setCharacterEncoding throw.
     */
    private boolean m_inputStreamUsed;

    private boolean m_readerUsed;

    /**
     * The internal request parameters that are added by the portal to be removed from the parameter map.
     */
    private static final String[] s_arrInternalRequestParameters = {"portletId",
                                                                    "urlType",
                                                                    "portletMode"};

    /**
     * The parameter map is copied into a Hashtable so the removals leave the servlet request's own
     * map unchanged; for example portletId=5&foo=1 leaves only foo in the portlet's view.
     */
    public DmActionRequestImpl(HttpServletRequest servletRequest,
                               PortletSession session,
                               PortletConfig config,
                               PortletPreferences preferences) {
        super(servletRequest, session, config, preferences);

        //
        // We need to remove the request parameters that are used by the portal
        // so remove them here and reset the parameter map.
        //
        final Hashtable hashParameters = new Hashtable(servletRequest.getParameterMap());

        for (int i = 0; i < s_arrInternalRequestParameters.length; i++) {
            hashParameters.remove(s_arrInternalRequestParameters[i]);
        }

        super.setParameterMap(hashParameters);

    }

    public String getContentType() {
        String contentType = getHttpServletRequest().getContentType();

        // Falls back to a request attribute named CONTENT_TYPE when the servlet request has no
        // content type; the result may still be null.
        if (contentType == null) {
            contentType = (String) this.getAttribute("CONTENT_TYPE");
        }
        return contentType;

    }

    public int getContentLength() {
        return -1;
    }

    public void setCharacterEncoding(String newCharSet)
            throws UnsupportedEncodingException,
            IllegalStateException {

        // The encoding must be settled before the body is read, so it is refused once either the
        // reader or the stream has been handed out.
        if (m_inputStreamUsed || m_readerUsed) {
            throw new IllegalStateException();
        }
        getHttpServletRequest().setCharacterEncoding(newCharSet);
    }

    public String getCharacterEncoding() {
        return getHttpServletRequest().getCharacterEncoding();
    }

    public BufferedReader getReader()
            throws UnsupportedEncodingException,
            IllegalStateException,
            IOException {
        String contentType = this.getContentType();

        // This check goes through getContentType, so the CONTENT_TYPE attribute fallback applies
        // here too, and a null type is allowed.
        if (null != contentType && contentType.equals("application/x-www-form-urlencoded")) {
            throw new IllegalStateException();
        }

        if (m_inputStreamUsed) {
            throw new IllegalStateException("Input stream has already been accessed.");
        }

        // Marked only after both checks pass, so a refused call leaves the stream still available.
        m_readerUsed = true;

        return getHttpServletRequest().getReader();
    }

    public InputStream getPortletInputStream()
            throws IOException,
            IllegalStateException {

        if (m_readerUsed) {
            throw new IllegalStateException("Reader has already been accessed.");
        }

        HttpServletRequest request = getHttpServletRequest();

        // Only POST bodies are checked; on a POST a missing content type is refused just like form
        // data, unlike in getReader.
        if (request.getMethod().equals("POST")) {
            String contentType = request.getContentType();
            if (contentType == null
                    || contentType.equals("application/x-www-form-urlencoded")) {
                throw new IllegalStateException(
                        "User request HTTP POST data is of type " +
                                "application/x-www-form-urlencoded. This data has " +
                                "been already processed by the portlet-container and " +
                                "is available as request parameters.");
            }
        }
        m_inputStreamUsed = true;

        return request.getInputStream();

    }

}
