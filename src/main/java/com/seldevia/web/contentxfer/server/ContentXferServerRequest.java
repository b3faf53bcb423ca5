/*
 * Adapts an HttpServletRequest to both the 5_2_5 and the 5_2 transfer request interfaces. Content
 * type, length and parameters come straight from the servlet request. The input stream is built on
 * first use and cached, inflating when inline compression is on, and the 5_2 stream wraps that
 * same cached 5_2_5 stream.
 */
package com.seldevia.web.contentxfer.server;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer_5_2.common.ContentXferInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferInflaterInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferRequest;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class ContentXferServerRequest implements IContentXferRequest, com.seldevia.web.contentxfer_5_2.common.IContentXferRequest {

  public ContentXferServerRequest(HttpServletRequest request)
  {
    if (request == null) {
      throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_REQUEST_MANDATORY",LocaleService.getLocale()));
    }
    m_request = request;
  }

  public String getStreamType() {
    return m_request.getContentType();
  }

  public String getBackupStreamType() {
    String retval = m_request.getHeader("BackupType");
    // The BackupType header is used only if it names one of the two known types; otherwise the
    // backuptype parameter is returned, which may be null.
    if(retval == null || (!retval.equalsIgnoreCase("application/x-wdkXferArchive") && ! retval.equalsIgnoreCase("application/x-wdkXferError")))
      retval = m_request.getParameter("backuptype");
    return retval;
  }

  public long getStreamLength() {
    // The servlet API gives -1 when the length is unknown, so this then returns -1.
    Integer length = new Integer(m_request.getContentLength());
    return length.longValue();
  }

  public com.seldevia.web.contentxfer_5_2.common.IContentXferInputStream getContentXferInputStream() {
      //The implementation here returns a 5_2 IContentXferInputStream derived from a 5_2_5 IContentXferInputStream
      return new ContentXferInputStream((com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream)getContentXferInputStreamEx(),m_friend);
  }

    //The implementation here returns a 5_2_5 IContentXferInputStream
  public IContentXferInputStream getContentXferInputStreamEx() {
    // Because the stream is built once, setInlineCompressionMode must be called before the first
    // stream request; later changes do not affect the cached stream.
    if(m_iInputStream == null) {
      com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream is = null;
      try {
        if(m_bInlineCompressionMode)
          is = new ContentXferInflaterInputStream(m_request.getInputStream());
        else
          is = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferInputStream(m_request.getInputStream());

        is.setCloseStream(false);
        m_iInputStream = is;
      } catch (IOException e) {
		// On an IOException the field stays null, so this call returns null and the next call
		// tries again.
		System.out.println("[ContentXferServerRequest.getContentXferInputStreamEx()] - Logging the otherwise unhandled exception: "+e.toString());
      }
    }

    return m_iInputStream;
  }

  public String getFileToRetrieve() {
    return m_request.getParameter("fileToRetrieve");
  }

  public String getTicketToRetrieve() {
    return m_request.getParameter("ticketToRetrieve");
  }

  public void setInlineCompressionMode(boolean bInlineCompressionMode) {
    m_bInlineCompressionMode = bInlineCompressionMode;
  }

  //Resource strings
  private static NlsResourceBundle  s_lookup = new NlsResourceBundle("com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");
  private HttpServletRequest  m_request = null;
  com.seldevia.web.contentxfer_5_2_5.common.IContentXferInputStream m_iInputStream = null;
  private boolean m_bInlineCompressionMode = true;

  /**
   * The private constructor means only this class can create Friend; it makes the single instance
   * m_friend.
   */
  public static class Friend {
    private Friend() { }
  }

  private static Friend m_friend = new Friend();
}
