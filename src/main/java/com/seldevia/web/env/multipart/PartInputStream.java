/*
 * Streams the content of one multipart part by reading the underlying stream one line at a time
 * and stopping at the boundary line. fill() copies each line into an internal buffer but holds
 * back its trailing line break in m_pending until the next line shows it is not the break before
 * the boundary. The read, skip and close methods all draw from that buffer, and close drains the
 * rest, so the caller can go on to the next part's headers. isLastBoundary reports whether the
 * closing boundary, or the end of the body, ended the part.
 */
package com.seldevia.web.env.multipart;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * Reads the content of one part of a multipart body: the bytes up to the next boundary line. The
 * line break before the boundary belongs to the boundary, not to the content. The boundary line
 * itself is read and dropped, so the underlying stream is left at the next part's headers.
 * The underlying stream is read a line at a time and never beyond the boundary line.
 */
public class PartInputStream extends FilterInputStream
{
  private static final int BUFFER_SIZE = 64 * 1024;

  private final byte[] m_boundary;
  /**
   * Two extra bytes hold a held-back CRLF from the previous line in front of a line of up to
   * BUFFER_SIZE content bytes.
   */
  private final byte[] m_buf = new byte[BUFFER_SIZE + 2];
  private int m_iCount = 0;
  private int m_iPos = 0;
  /**
   * The line break (CR, LF or CRLF) withheld from the last line copied; it is emitted only if
   * another content line follows, and is dropped when the boundary comes next.
   */
  private byte[] m_pending = new byte[0];
  private boolean m_bEof = false;
  private boolean m_bLastBoundary = false;

  /**
   * @param in the multipart body, positioned at the start of the part content
   * @param boundary the boundary of the body, without the leading "--"
   */
  PartInputStream(InputStream in, String boundary)
  {
    super(in);
    // Uses the platform default charset; the boundary is expected to be ASCII, as in multipart
    // bodies.
    m_boundary = ("--" + boundary).getBytes();
  }

  /**
   * @return true if the boundary that ended this part was the closing one
   */
  boolean isLastBoundary()
  {
    return m_bLastBoundary;
  }

  /**
   * Reads lines until content is available or the boundary is reached.
   */
  private void fill() throws IOException
  {
    // Loops because a line can yield no content, for example a lone "\r\n" after an empty pending,
    // or the merged break of a split CRLF.
    while (!m_bEof && m_iPos >= m_iCount)
    {
      byte[] line = new byte[BUFFER_SIZE];
      int len = readLine(in, line, 0, line.length);
      if (len == -1)
      {
        // body ended without a closing boundary
        m_bEof = true;
        m_bLastBoundary = true;
        return;
      }
      if (isBoundary(line, len))
      {
        m_bEof = true;
        return;
      }
      // A line that filled the whole buffer and ended in '\r' leaves pending {'\r'}; the lone "\n"
      // read next completes that CRLF, so the pair is held back together rather than emitted as
      // content.
      if (len == 1 && line[0] == '\n' && m_pending.length == 1 && m_pending[0] == '\r')
      {
        // a line break split by a full line buffer
        m_pending = new byte[] { '\r', '\n' };
        continue;
      }

      // the line break at the end of a line is held back until it is known not to precede the
      // boundary
      int content = len;
      byte[] pending;
      // For example, with pending empty, the line "abc\r\n" makes the buffer "abc" and pending
      // CRLF; if the next line is "def\r\n", the buffer becomes "\r\ndef"; if it is the boundary
      // instead, the CRLF is never emitted.
      if (len >= 2 && line[len - 2] == '\r' && line[len - 1] == '\n')
      {
        content = len - 2;
        pending = new byte[] { '\r', '\n' };
      }
      else if (len >= 1 && (line[len - 1] == '\n' || line[len - 1] == '\r'))
      {
        content = len - 1;
        pending = new byte[] { line[len - 1] };
      }
      else
      {
        pending = new byte[0];
      }

      m_iCount = 0;
      m_iPos = 0;
      System.arraycopy(m_pending, 0, m_buf, 0, m_pending.length);
      m_iCount = m_pending.length;
      System.arraycopy(line, 0, m_buf, m_iCount, content);
      m_iCount += content;
      m_pending = pending;
    }
  }

  /**
   * Matches "--" plus the boundary at the start of the line, then an optional "--" marking the
   * closing boundary, then only whitespace such as the line break.
   */
  private boolean isBoundary(byte[] line, int len)
  {
    if (len < m_boundary.length)
    {
      return false;
    }
    for (int i = 0; i < m_boundary.length; i++)
    {
      if (line[i] != m_boundary[i])
      {
        return false;
      }
    }
    int rest = m_boundary.length;
    // rest + 1 < len needs both dash bytes to be inside the line before they are examined.
    if (rest + 1 < len && line[rest] == '-' && line[rest + 1] == '-')
    {
      m_bLastBoundary = true;
      rest += 2;
    }
    for (int i = rest; i < len; i++)
    {
      if (!Character.isWhitespace((char)line[i]))
      {
        // The closing flag set just above is cleared again when trailing text shows this was not a
        // boundary line after all.
        m_bLastBoundary = false;
        return false;
      }
    }
    return true;
  }

  /**
   * Reads one line (up to and including '\n', or len bytes) from a stream without reading
   * beyond it.
   *
   * @return the number of bytes read, -1 at end of stream
   */
  static int readLine(InputStream in, byte[] b, int off, int len) throws IOException
  {
    // ServletInputStream.readLine has the same contract, reading up to and including '\n' and
    // returning -1 at end.
    if (in instanceof ServletInputStream)
    {
      return ((ServletInputStream)in).readLine(b, off, len);
    }
    int count = 0;
    int c;
    // Reads a byte at a time so that no byte after the line break is consumed from the shared
    // stream.
    while (count < len && (c = in.read()) != -1)
    {
      b[off + count++] = (byte)c;
      if (c == '\n')
      {
        break;
      }
    }
    return (count > 0) ? count : -1;
  }

  public int read() throws IOException
  {
    fill();
    if (m_iPos >= m_iCount)
    {
      return -1;
    }
    return m_buf[m_iPos++] & 0xff;
  }

  public int read(byte[] b) throws IOException
  {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    if (len == 0)
    {
      return 0;
    }
    fill();
    if (m_iPos >= m_iCount)
    {
      return -1;
    }
    int n = Math.min(len, m_iCount - m_iPos);
    System.arraycopy(m_buf, m_iPos, b, off, n);
    m_iPos += n;
    return n;
  }

  public int available() throws IOException
  {
    // Counts only bytes already buffered, so it can be 0 even though more content follows.
    return m_iCount - m_iPos;
  }

  /**
   * Goes through read() so that the withheld line breaks and the boundary check apply to skipped
   * bytes too.
   */
  public long skip(long n) throws IOException
  {
    long skipped = 0;
    while (skipped < n && read() != -1)
    {
      skipped++;
    }
    return skipped;
  }

  public boolean markSupported()
  {
    return false;
  }

  /**
   * Reads the rest of the part, so the underlying stream is positioned after it. The underlying
   * stream is not closed.
   */
  public void close() throws IOException
  {
    // Discarding the buffered bytes forces fill() to read further lines until the boundary or the
    // end of the body is reached.
    while (!m_bEof)
    {
      m_iPos = m_iCount;
      fill();
    }
    m_iPos = m_iCount;
  }
}
