package com.seldevia.web.env.multipart;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.portlet.ActionRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Reads the parts of a multipart/form-data request body one after the other. A file part must
 * be read (or left) before the next part is requested; what is left of it is skipped.
 */
public class MultipartParser
{
  private static final String DEFAULT_ENCODING = "ISO-8859-1";
  private static final int MAX_HEADER_LINE = 8 * 1024;

  private InputStream m_in;
  private String m_strBoundary;
  private String m_strEncoding;
  private PartInputStream m_lastPartInput = null;
  private boolean m_bDone = false;

  /**
   * @param request the request
   * @param bBuffer true to read the body through a buffer
   * @param bLimitLength true to read no more than the content length of the request
   */
  public MultipartParser(HttpServletRequest request, boolean bBuffer, boolean bLimitLength) throws IOException
  {
    init(request.getContentType(), request.getInputStream(), request.getContentLength(), bBuffer, bLimitLength,
         request.getCharacterEncoding());
  }

  /**
   * @param request the portlet action request
   * @param bBuffer true to read the body through a buffer
   * @param bLimitLength true to read no more than the content length of the request
   * @param encoding the character encoding of the parameters; null for the request's
   */
  public MultipartParser(ActionRequest request, boolean bBuffer, boolean bLimitLength, String encoding) throws IOException
  {
    init(request.getContentType(), request.getPortletInputStream(), request.getContentLength(), bBuffer, bLimitLength,
         (encoding != null) ? encoding : request.getCharacterEncoding());
  }

  private void init(String contentType, InputStream in, int contentLength, boolean bBuffer, boolean bLimitLength,
                    String encoding) throws IOException
  {
    if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data"))
    {
      throw new IOException("Posted content type isn't multipart/form-data: " + contentType);
    }
    m_strBoundary = extractBoundary(contentType);
    if (m_strBoundary == null)
    {
      throw new IOException("Separation boundary was not specified");
    }
    m_strEncoding = (encoding != null) ? encoding : DEFAULT_ENCODING;

    InputStream input = in;
    if (bBuffer)
    {
      input = new BufferedInputStream(input, 8 * 1024);
    }
    // A negative content length means unknown, so no limit is applied.
    if (bLimitLength && contentLength >= 0)
    {
      input = new LimitedServletInputStream(input, contentLength);
    }
    m_in = input;

    // skip the preamble up to the first boundary
    String line;
    // Lines before the first boundary line are skipped. A body that ends before any boundary is
    // rejected.
    do
    {
      line = readLine();
      if (line == null)
      {
        throw new IOException("Corrupt form data: premature ending");
      }
    }
    while (!line.startsWith("--" + m_strBoundary));
    // A closing boundary right away means a body with no parts.
    if (line.startsWith("--" + m_strBoundary + "--"))
    {
      m_bDone = true;
    }
  }

  /**
   * @return the next part, or null when there are no more parts
   */
  public Part readNextPart() throws IOException
  {
    if (m_lastPartInput != null)
    {
      // Closing the last file part skips its unread data. It also tells whether the boundary that
      // ended it was the closing one.
      m_lastPartInput.close();
      m_bDone = m_lastPartInput.isLastBoundary();
      m_lastPartInput = null;
    }
    if (m_bDone)
    {
      return null;
    }

    // headers up to the empty line; a header may continue on lines starting with white space
    String disposition = null;
    String partContentType = null;
    String header = null;
    String line;
    while (true)
    {
      line = readLine();
      if (line == null)
      {
        // End of input inside the headers ends the parts rather than failing.
        m_bDone = true;
        return null;
      }
      boolean continuation = line.length() > 0 && Character.isWhitespace(line.charAt(0));
      // A header is finished only when a line that does not continue it arrives, so folded lines
      // are joined with a space first. This check runs before the empty-line break so the last
      // header is not lost.
      if (header != null && !continuation)
      {
        String lower = header.toLowerCase();
        if (lower.startsWith("content-disposition:"))
        {
          disposition = header.substring("content-disposition:".length()).trim();
        }
        else if (lower.startsWith("content-type:"))
        {
          partContentType = header.substring("content-type:".length()).trim();
        }
        header = null;
      }
      if (line.length() == 0)
      {
        break;
      }
      header = continuation && header != null ? header + " " + line.trim() : line;
    }

    // Only Content-Disposition and Content-Type are kept; other part headers are ignored.
    if (disposition == null)
    {
      throw new IOException("Corrupt form data: no content disposition");
    }
    String name = getDispositionValue(disposition, "name");
    String filePath = getDispositionValue(disposition, "filename");

    // No filename parameter means a plain field. It is read completely here, so the stream already
    // stands at the next part.
    if (filePath == null)
    {
      ParamPart part = new ParamPart(name, m_in, m_strBoundary, m_strEncoding);
      m_bDone = part.isLastBoundary();
      return part;
    }

    String fileName = null;
    // An empty filename (no file chosen) gives a file part with a null file name.
    if (filePath.length() > 0)
    {
      // browsers may send the full client path; only its last component is the file name
      int idx = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
      // Example: "C:\docs\a.txt" gives "a.txt". A path ending in a separator gives null.
      fileName = filePath.substring(idx + 1);
      if (fileName.length() == 0)
      {
        fileName = null;
      }
    }
    FilePart part = new FilePart(name, m_in, m_strBoundary,
                                 (partContentType != null) ? partContentType : "application/octet-stream",
                                 fileName, filePath);
    m_lastPartInput = (PartInputStream)part.getInputStream();
    return part;
  }

  /**
   * @return the boundary named in the content type, or null
   */
  private static String extractBoundary(String contentType)
  {
    // Example: multipart/form-data; boundary="xyz"; charset=utf-8 gives xyz. Quotes are removed
    // only when they enclose the whole value.
    int idx = contentType.toLowerCase().lastIndexOf("boundary=");
    if (idx == -1)
    {
      return null;
    }
    String boundary = contentType.substring(idx + "boundary=".length()).trim();
    int end = boundary.indexOf(';');
    if (end != -1)
    {
      boundary = boundary.substring(0, end).trim();
    }
    if (boundary.length() >= 2 && boundary.charAt(0) == '"' && boundary.charAt(boundary.length() - 1) == '"')
    {
      boundary = boundary.substring(1, boundary.length() - 1);
    }
    return boundary;
  }

  /**
   * @return the value of a parameter of the Content-Disposition header, null when absent
   */
  private static String getDispositionValue(String disposition, String strName)
  {
    // The parameter name is matched without regard to case, but the value keeps its original case.
    String lower = disposition.toLowerCase();
    int idx = -1;
    int from = 0;
    while ((idx = lower.indexOf(strName + "=", from)) != -1)
    {
      // the parameter name must start after a separator, so "name" is not found in "filename"
      if (idx == 0 || lower.charAt(idx - 1) == ' ' || lower.charAt(idx - 1) == ';')
      {
        break;
      }
      from = idx + 1;
    }
    if (idx == -1)
    {
      return null;
    }
    String value = disposition.substring(idx + strName.length() + 1).trim();
    if (value.startsWith("\""))
    {
      int end = value.indexOf('"', 1);
      // A quoted value runs to the next quote, or to the end if there is none. An unquoted value
      // runs to the next ';'.
      return (end == -1) ? value.substring(1) : value.substring(1, end);
    }
    int end = value.indexOf(';');
    return ((end == -1) ? value : value.substring(0, end)).trim();
  }

  /**
   * @return the next line without its line break, in the request encoding; null at end
   */
  private String readLine() throws IOException
  {
    byte[] buf = new byte[MAX_HEADER_LINE];
    // At most MAX_HEADER_LINE bytes are read per call.
    int len = PartInputStream.readLine(m_in, buf, 0, buf.length);
    if (len == -1)
    {
      return null;
    }
    // A trailing LF and then CR are stripped, so both CRLF and bare LF line ends work.
    if (len > 0 && buf[len - 1] == '\n')
    {
      len--;
    }
    if (len > 0 && buf[len - 1] == '\r')
    {
      len--;
    }
    // The default encoding, ISO-8859-1, maps every byte to a character.
    return new String(buf, 0, len, m_strEncoding);
  }
}
