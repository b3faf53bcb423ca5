package com.seldevia.web.env.multipart;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * An input stream which reads the upload data from an input stream,
 * limited to the expected total number of bytes.
 */
public class LimitedServletInputStream extends ServletInputStream
{
  public LimitedServletInputStream(InputStream in, int totalExpected) 
  {
    m_in = in;
    m_iTotalExpected = totalExpected;
  }

  /**
   * Caps the read at the bytes still expected, so a line read never goes past the declared total.
   */
  public int readLine(byte[] b, int off, int len) throws IOException 
  {
    int left = m_iTotalExpected - m_iTotalRead;
    if (left <= 0) 
    {
      return -1;
    }

    int result = readLine2(b, off, Math.min(left, len));
    if (result > 0) 
    {
      m_iTotalRead += result;
    }
    return result;
  }

  /**
   * Read in a line. Return -1 if end of stream reached, 0 if len is not
   * positive. Otherwise return the number of bytes read on the line.
   */
  public int readLine2(byte[] b, int off, int len) throws IOException
  {
    // Stops after a '\n', which is kept in the buffer, or after len bytes. It returns -1 only when
    // nothing was read before end of stream.
    if (len <= 0)
    {
      return 0;
    }
    int count = 0, c;

    while ((c = m_in.read()) != -1)
    {
      b[off++] = (byte) c;
      count++;

      if (c == '\n' || count == len)
      {
        break;
      }
    }
    return count > 0 ? count : -1;
  }

  public int read() throws IOException 
  {
    if (m_iTotalRead >= m_iTotalExpected)
    {
      return -1;
    }
    // The counter advances only on real bytes, so end of stream does not use up the expected
    // total.
    int result = m_in.read();
    if (result != -1)
    {
      m_iTotalRead++;
    }
    return result;
  }

  public int read(byte[] b, int off, int len) throws IOException 
  {
    int left = m_iTotalExpected - m_iTotalRead;
    if (left <= 0)
    {
      return -1;
    }

    // delegate, but change the number of bytes to read
    int result = m_in.read(b, off, Math.min(left, len));
    if (result > 0) 
    {
      m_iTotalRead += result;
    }
    return result;
  }

  private InputStream m_in;
  private int m_iTotalExpected = 0;
  private int m_iTotalRead = 0;
}
