package com.seldevia.web.env.standalone;

import com.seldevia.web.common.LocaleService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * DmRenderResponseImpl is the implementation of the RenderResponse used in the standalone environment.
 */

public class DmRenderResponseImpl
implements RenderResponse, IStandaloneConstants {
    /**
     * Initialize the response.
     */
    public DmRenderResponseImpl(HttpServletResponse response, String strPortletId, String strActionURI) {
        super();
        m_response = response;
        m_strPortletId = strPortletId;
        m_strActionURI = strActionURI;
    }

    public final String getNamespace() {
        // The id gets a trailing "_" and its dots become underscores, so "my.portlet" gives
        // "my_portlet_". An id starting with a digit, such as "1a", gives "_1a_".
        String strNamespace = (m_strPortletId + "_").replace('.', '_');
        if (!Character.isJavaIdentifierStart(strNamespace.charAt(0))) {
            //Cannot start ID with a number
            strNamespace = "_" + strNamespace;
        }
        return strNamespace;
    }

    /**
     * Not implemented.
     */
    public void setLocale(Locale locale) {
        // intentionally blank
    }

    /**
     * Returns the locale from the LocaleService.
     */
    public Locale getLocale() {
        return LocaleService.getLocale();
    }

    /**
     * This method delegates to the wrapped HttpServletResponse.
     */
    public final void setContentType(String strType)
    throws IllegalArgumentException {
        m_response.setContentType(strType);
    }

    public final String getContentType() {
        return null;
    }

    public final OutputStream getPortletOutputStream()
    throws IllegalStateException, IOException {
        // The output stream, writer, content type and encodeURL methods all return null, so
        // callers must not write through this response.
        return null;
    }
    
    /**
     * Not implemented.
     */        
    public final void setTitle(String title) {
        // intentionally blank
    }

    public final PrintWriter getWriter() 
    throws IllegalStateException, IOException {
        return null;
    }

    public final void setBufferSize(int size) {
        // intentionally blank
    }

    public final int getBufferSize() {
        // This size is fixed and does not follow setBufferSize.
        return 1024;
    }

    public final PortletURL createActionURL() {
        // 0 marks an action URL and 1 a render URL, as DmPortletURLImpl.toString reads them.
        return new DmPortletURLImpl(0, m_strPortletId, m_strActionURI);
    }

    public final PortletURL createRenderURL() {
        return new DmPortletURLImpl(1, m_strPortletId, m_strActionURI);
    }

    /**
     * Not implemented - reset
     */
    public void reset() {
        // intentionally blank
    }

    /**
     * Not implemented - resetBuffer
     */
    public void resetBuffer() {
        // intentionally blank
    }

    /**
     * Not implemented - flushBuffer
     */
    public void flushBuffer() {
        // intentionally blank
    }

    /**
     * Not implemented - encodeURL
     */
    public String encodeURL(String path) {
        return null;
    }
    
    /**
     * Not implemented - isCommitted
     * @return always false
     */
    public boolean isCommitted() {
        return false;
    }

    public void addProperty(String key, String value) {
    }
        
    public void setProperty(String key, String value) {
    }
        
    public String getCharacterEncoding() {
        return null;
    }
        
    /**
     * @return the wrapped HttpServletResponse
     */
    protected HttpServletResponse getHttpServletResponse() {
        return m_response;
    }

    private HttpServletResponse m_response = null;
    private String m_strPortletId = null;
    private String m_strActionURI = null;
    
}
