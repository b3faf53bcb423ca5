/*
 * Each method inspects the wrapped portlet response at call time: render-only features apply only
 * when it is a RenderResponse, redirects only when it is an ActionResponse, and otherwise the call
 * does nothing or falls back to a default. The character encoding and locale set here are kept
 * only as fallbacks, since a render response reports its own values. Headers go to the properties
 * of either kind of response.
 */
package com.seldevia.web.env;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.portlet.ActionResponse;
import javax.portlet.PortletResponse;
import javax.portlet.RenderResponse;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Presents a portlet response as an HttpServletResponse, so the framework can process portlet
 * requests like servlet requests. Output goes to the render response; redirects go to the action
 * response; headers become portlet response properties. What a portlet response cannot do
 * (cookies, status codes, content length) is ignored.
 */
public class DmPortalActionResponse implements HttpServletResponse
{
    private final PortletResponse m_response;
    private String m_strCharacterEncoding = null;
    private Locale m_locale = null;
    /**
     * Created on the first getWriter call for a non-render response and returned again on later
     * calls, so repeated calls share one writer.
     */
    private PrintWriter m_discardWriter = null;

    public DmPortalActionResponse(PortletResponse response)
    {
        m_response = response;
    }

    /**
     * @return the portlet response
     */
    public PortletResponse getPortletResponse()
    {
        return m_response;
    }

    /**
     * Null when the wrapped response is not a RenderResponse; most methods below use this null to
     * choose their fallback.
     */
    private RenderResponse getRenderResponse()
    {
        return (m_response instanceof RenderResponse) ? (RenderResponse)m_response : null;
    }

    /**
     * Cookies are dropped without error.
     */
    public void addCookie(Cookie cookie)
    {
    }

    public boolean containsHeader(String strName)
    {
        // Always false, since headers set through this wrapper become portlet properties and are
        // not tracked here.
        return false;
    }

    public String encodeURL(String strUrl)
    {
        return m_response.encodeURL(strUrl);
    }

    public String encodeRedirectURL(String strUrl)
    {
        // Redirect URLs get the same portlet URL encoding as ordinary URLs.
        return m_response.encodeURL(strUrl);
    }

    public String encodeUrl(String strUrl)
    {
        return encodeURL(strUrl);
    }

    public String encodeRedirectUrl(String strUrl)
    {
        return encodeRedirectURL(strUrl);
    }

    public void sendError(int nStatus, String strMessage) throws IOException
    {
        // Instead of setting a status, the error surfaces to the caller as an exception, e.g.
        // sendError(404, "x") throws "HTTP error 404: x".
        throw new IOException("HTTP error " + nStatus + (strMessage != null ? ": " + strMessage : ""));
    }

    public void sendError(int nStatus) throws IOException
    {
        sendError(nStatus, null);
    }

    /**
     * Redirects an action response; in a render response a redirect is not possible.
     */
    public void sendRedirect(String strLocation) throws IOException
    {
        if (m_response instanceof ActionResponse)
        {
            ((ActionResponse)m_response).sendRedirect(strLocation);
        }
        else
        {
            // Callers that may run during a render must catch this unchecked exception.
            throw new IllegalStateException("A portlet render response cannot redirect to " + strLocation);
        }
    }

    public void setDateHeader(String strName, long date)
    {
        // The date is stored as its millisecond count in decimal, not as an HTTP date string.
        m_response.setProperty(strName, String.valueOf(date));
    }

    public void addDateHeader(String strName, long date)
    {
        m_response.addProperty(strName, String.valueOf(date));
    }

    public void setHeader(String strName, String strValue)
    {
        m_response.setProperty(strName, strValue);
    }

    public void addHeader(String strName, String strValue)
    {
        m_response.addProperty(strName, strValue);
    }

    public void setIntHeader(String strName, int value)
    {
        m_response.setProperty(strName, String.valueOf(value));
    }

    public void addIntHeader(String strName, int value)
    {
        m_response.addProperty(strName, String.valueOf(value));
    }

    /**
     * Status codes are dropped without error.
     */
    public void setStatus(int nStatus)
    {
    }

    public void setStatus(int nStatus, String strMessage)
    {
    }

    public String getCharacterEncoding()
    {
        RenderResponse render = getRenderResponse();
        if (render != null)
        {
            return render.getCharacterEncoding();
        }
        // Only a non-render response uses the encoding from setCharacterEncoding, or "ISO-8859-1"
        // when none was set.
        return (m_strCharacterEncoding != null) ? m_strCharacterEncoding : "ISO-8859-1";
    }

    public String getContentType()
    {
        RenderResponse render = getRenderResponse();
        return (render != null) ? render.getContentType() : null;
    }

    /**
     * @return the portlet output of a render response; an action response has no output, so what
     *         is written there is dropped
     */
    public ServletOutputStream getOutputStream() throws IOException
    {
        RenderResponse render = getRenderResponse();
        // Each call wraps a new stream; for an action response that is a fresh in-memory buffer
        // nobody reads, so its bytes are lost.
        final OutputStream out = (render != null) ? render.getPortletOutputStream() : new ByteArrayOutputStream();
        return new ServletOutputStream()
        {
            public void write(int b) throws IOException
            {
                out.write(b);
            }

            public void write(byte[] b, int off, int len) throws IOException
            {
                out.write(b, off, len);
            }

            public void flush() throws IOException
            {
                out.flush();
            }
        };
    }

    /**
     * @return the portlet writer of a render response; an action response has no output, so what
     *         is written there is dropped
     */
    public PrintWriter getWriter() throws IOException
    {
        RenderResponse render = getRenderResponse();
        if (render != null)
        {
            return render.getWriter();
        }
        if (m_discardWriter == null)
        {
            // The writer's bytes go to an in-memory buffer that is never read.
            m_discardWriter = new PrintWriter(new ByteArrayOutputStream());
        }
        return m_discardWriter;
    }

    public void setCharacterEncoding(String strEncoding)
    {
        m_strCharacterEncoding = strEncoding;
    }

    public void setContentLength(int length)
    {
    }

    public void setContentType(String strType)
    {
        RenderResponse render = getRenderResponse();
        if (render != null)
        {
            // the portlet API takes the MIME type without parameters
            int idx = strType.indexOf(';');
            // Parameters after ';' are cut off, e.g. "text/html; charset=UTF-8" becomes
            // "text/html"; a null type throws NullPointerException here.
            render.setContentType((idx == -1) ? strType : strType.substring(0, idx).trim());
        }
    }

    public void setBufferSize(int size)
    {
        RenderResponse render = getRenderResponse();
        if (render != null)
        {
            render.setBufferSize(size);
        }
    }

    public int getBufferSize()
    {
        RenderResponse render = getRenderResponse();
        // An action response has no buffer, so its size is reported as 0.
        return (render != null) ? render.getBufferSize() : 0;
    }

    public void flushBuffer() throws IOException
    {
        RenderResponse render = getRenderResponse();
        if (render != null)
        {
            render.flushBuffer();
        }
    }

    public void resetBuffer()
    {
        RenderResponse render = getRenderResponse();
        if (render != null)
        {
            render.resetBuffer();
        }
    }

    public boolean isCommitted()
    {
        RenderResponse render = getRenderResponse();
        // An action response is never reported as committed.
        return (render != null) && render.isCommitted();
    }

    public void reset()
    {
        RenderResponse render = getRenderResponse();
        if (render != null)
        {
            render.reset();
        }
    }

    public void setLocale(Locale locale)
    {
        // Only a non-render response uses this value.
        m_locale = locale;
    }

    public Locale getLocale()
    {
        RenderResponse render = getRenderResponse();
        if (render != null)
        {
            return render.getLocale();
        }
        // Without a render response or a set locale, the JVM default locale is returned.
        return (m_locale != null) ? m_locale : Locale.getDefault();
    }
}
