package com.seldevia.web.contentxfer.server;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.contentxfer_5_2.common.ContentXferOutputStream;
import com.seldevia.web.contentxfer_5_2.common.IContentXferOutputStream;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferDeflaterOutputStream;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferResponse;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * This class wraps an HttpServletResponse. It provides methods to define the
 *  content length and content type being returned by the servlet, together
 *  with exposing the servlet's output stream. <br/>
 * <br/>NOTE: *** should only be used in a server environment ***
 *
 */

public class ContentXferServerResponse implements IContentXferResponse, com.seldevia.web.contentxfer_5_2.common.IContentXferResponse
{
  /**
   * Constructor accepting a HttpServletResponse as argument.
   *
   * @param response The HttpServletResponse which should be wrapped by this
   *        ContentXferServerResponse instance. Specifying a null reference
   *        will result in an IllegalArgumentException
   */
  public ContentXferServerResponse(HttpServletResponse response)
  {
    // The rejection happens before any field is set, so every instance holds a non-null response
    // and later methods never check it.
    if (response == null)
      throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_RESPONSE_MANDATORY", LocaleService.getLocale()));
    m_response = response;
  }

  /**
   *  Sets the content type of the response and the BackupType header.
   *  A null or empty type results in an IllegalArgumentException.
   */
  public void setStreamType(String strType)
  {
    // An empty string is rejected the same as null, so the servlet never sends a blank content
    // type.
    if (strType == null || strType.length() == 0)
      throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STREAM_TYPE_MANDATORY", LocaleService.getLocale()));
    m_response.setContentType(strType);
    // The same type goes out in a separate BackupType header as well as the Content-Type header.
    m_response.setHeader("BackupType", strType);
  }

  /**
   *  Sets the content length of the response.
   *  A length of -1 results in an IllegalArgumentException.
   */
  public void setStreamLength(long lLength)
  {
    // Only -1 is refused; other negative values and lengths above Integer.MAX_VALUE get through
    // the check.
    if (lLength == -1)
      throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STREAM_LENGTH_MANDATORY", LocaleService.getLocale()));
    Long length = new Long(lLength);
    // intValue keeps only the low 32 bits, so a length over 2147483647 turns into a wrong or
    // negative int; for example 2147483648 becomes -2147483648.
    m_response.setContentLength(length.intValue());
  }

  /**
   * Signals that the full content of the document has been written back.
   * @param bContentSent True indicates the full document content has been writen
   *        to the servlet response stream.
   */
  public void setHasContentBeenSent(boolean bContentSent) {
    this.m_bHasContentBeenSent = bContentSent;
  }

  public boolean getHasContentBeenSent() {
    return m_bHasContentBeenSent;
  }

  public IContentXferOutputStream getContentXferOutputStream()
  {
    // The 5.2 stream wraps the 5.2.5 stream, so the cast holds only when
    // getContentXferOutputStreamEx returns the plain ContentXferOutputStream and not null.
    return new ContentXferOutputStream((com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream)getContentXferOutputStreamEx(), m_friend);
  }

  public com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream getContentXferOutputStreamEx()
  {
    com.seldevia.web.contentxfer_5_2_5.common.IContentXferOutputStream iOutputStream = null;

    // use the deflater stream when inline compression is on, the plain stream otherwise
    try
    {
    	
    	// Compression is on by default, so callers must turn it off before asking for the stream
    	// if they want uncompressed output.
    	if ( m_bInlineCompressionMode == true )
    	{
    		iOutputStream = new ContentXferDeflaterOutputStream(m_response.getOutputStream());
    	}
    	else
    	{
    		iOutputStream = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferOutputStream(m_response.getOutputStream());
    	} 	
    }
    catch(IOException e)
    {
      // An IOException is only printed, so the method then returns null and callers have to handle
      // that.
      System.out.println(new StringBuffer().append("[ContentXferServerResponse.getContentXferOutputStreamEx()]").
                                                            append(" - Logging the otherwise unhandled exception: ").append(e.toString()).toString());
    }

    return iOutputStream;
  }

  /**
   * This only affects streams obtained after the call; a stream already returned keeps its mode.
   */
  public void setInlineCompressionMode( boolean bInlineCompressionMode )
  {
    m_bInlineCompressionMode = bInlineCompressionMode;
  }


  private static NlsResourceBundle s_lookup = new NlsResourceBundle("com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");

  private HttpServletResponse m_response = null;
  private boolean m_bHasContentBeenSent = false;
  private boolean m_bInlineCompressionMode = true;
  /**
   * This shared token is handed to each 5.2 ContentXferOutputStream built in
   * getContentXferOutputStream.
   */
  private static Friend m_friend = new Friend();

  /**
   * Only code inside this class can call the private constructor, so m_friend is the only
   * instance.
   */
  public static class Friend {

    private Friend() {
    }
  }
}
