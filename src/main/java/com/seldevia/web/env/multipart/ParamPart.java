package com.seldevia.web.env.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A parameter part of a multipart body. Its value is read completely when the part is created.
 */
public class ParamPart extends Part
{
  private byte[] m_value;
  private String m_strEncoding;
  private boolean m_bLastBoundary;

  ParamPart(String name, InputStream in, String boundary, String encoding) throws IOException
  {
    super(name);
    m_strEncoding = encoding;
    PartInputStream partInput = new PartInputStream(in, boundary);
    ByteArrayOutputStream out = new ByteArrayOutputStream(512);
    byte[] buf = new byte[512];
    int read;
    // Reads up to the boundary that ends this part.
    while ((read = partInput.read(buf)) != -1)
    {
      out.write(buf, 0, read);
    }
    // Tells the parser whether the ending boundary was the closing one, so it stops asking for
    // parts.
    m_bLastBoundary = partInput.isLastBoundary();
    m_value = out.toByteArray();
  }

  boolean isLastBoundary()
  {
    return m_bLastBoundary;
  }

  /**
   * @return the raw bytes of the value
   */
  public byte[] getValue()
  {
    // Returns the stored array itself, not a copy; changing it changes this part's value.
    return m_value;
  }

  /**
   * @return the value decoded with the request's character encoding
   */
  public String getStringValue() throws UnsupportedEncodingException
  {
    return getStringValue(m_strEncoding);
  }

  /**
   * @return the value decoded with the given character encoding
   */
  public String getStringValue(String encoding) throws UnsupportedEncodingException
  {
    // An unknown encoding name raises UnsupportedEncodingException.
    return new String(m_value, encoding);
  }

  public boolean isParam()
  {
    return true;
  }
}
