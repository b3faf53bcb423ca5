package com.seldevia.web.env.multipart;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes only the data fork of a MacBinary encoded file: the 128-byte MacBinary header (which
 * holds the data fork length, big-endian, at bytes 83 to 86) is dropped, the data fork is
 * written, and the resource fork after it is dropped.
 */
public class MacBinaryDecoderOutputStream extends FilterOutputStream
{
  private static final int HEADER_LENGTH = 128;
  private static final int DATA_LENGTH_OFFSET = 83;

  private int m_iBytesRead = 0;
  private int m_iDataForkLength = 0;

  public MacBinaryDecoderOutputStream(OutputStream out)
  {
    super(out);
  }

  public void write(int b) throws IOException
  {
    // Header bytes 83 to 86 are shifted in big-endian: 00 00 01 00 gives a data fork length of
    // 256. All other header bytes are dropped.
    if (m_iBytesRead >= DATA_LENGTH_OFFSET && m_iBytesRead < DATA_LENGTH_OFFSET + 4)
    {
      m_iDataForkLength = (m_iDataForkLength << 8) | (b & 0xff);
    }
    else if (m_iBytesRead >= HEADER_LENGTH && m_iBytesRead < HEADER_LENGTH + m_iDataForkLength)
    {
      out.write(b);
    }
    m_iBytesRead++;
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    // the header bytes are read one at a time; data fork bytes are passed on in blocks
    int i = 0;
    while (i < len)
    {
      if (m_iBytesRead < HEADER_LENGTH)
      {
        write(b[off + i]);
        i++;
      }
      else
      {
        // Example: with a 256-byte data fork, bytes 128 to 383 are written. Once dataLeft is zero,
        // the rest of each block (the resource fork) is counted but dropped.
        int dataLeft = HEADER_LENGTH + m_iDataForkLength - m_iBytesRead;
        int n = Math.min(len - i, Math.max(dataLeft, 0));
        if (n > 0)
        {
          out.write(b, off + i, n);
        }
        int consumed = (n > 0) ? n : len - i;
        m_iBytesRead += consumed;
        i += consumed;
      }
    }
  }
}
