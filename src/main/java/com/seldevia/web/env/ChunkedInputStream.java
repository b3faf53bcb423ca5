package com.seldevia.web.env;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an HTTP body sent with "Transfer-Encoding: chunked": each chunk is a hexadecimal size
 * line (optionally followed by extensions after ';'), the data and a line break; a chunk of size
 * zero, optionally followed by trailer lines and an empty line, ends the body.
 */
public class ChunkedInputStream extends FilterInputStream
{
    /**
     * Data bytes still unread in the current chunk. Zero means the next size line must be read
     * first.
     */
    private int m_iChunkLeft = 0;
    private boolean m_bEof = false;
    /**
     * The first size line has no line break of a previous chunk before it.
     */
    private boolean m_bFirstChunk = true;

    public ChunkedInputStream(InputStream in)
    {
        super(in);
    }

    /**
     * Reads the size line of the next chunk.
     */
    private void nextChunk() throws IOException
    {
        if (!m_bFirstChunk)
        {
            // the line break after the previous chunk's data
            readLine();
        }
        m_bFirstChunk = false;
        // A line that ends at end of stream without a line break still counts as a line; null only
        // comes when nothing was left at all.
        String line = readLine();
        if (line == null)
        {
            throw new IOException("Unexpected end of chunked data");
        }
        int idx = line.indexOf(';');
        // Extensions after ';' are dropped, e.g. "1A;name=x" gives size "1A", which is 26 bytes.
        String size = ((idx == -1) ? line : line.substring(0, idx)).trim();
        try
        {
            m_iChunkLeft = Integer.parseInt(size, 16);
        }
        catch (NumberFormatException e)
        {
            // A size above 7FFFFFFF does not fit an int and fails here as well.
            throw new IOException("Bad chunk size: " + size);
        }
        if (m_iChunkLeft == 0)
        {
            // trailer lines up to the empty line
            String trailer;
            do
            {
                trailer = readLine();
            }
            while (trailer != null && trailer.length() > 0);
            m_bEof = true;
        }
    }

    /**
     * @return a line without its line break, null at end of stream
     */
    private String readLine() throws IOException
    {
        StringBuffer buf = new StringBuffer(16);
        int c;
        while ((c = in.read()) != -1)
        {
            if (c == '\n')
            {
                break;
            }
            if (c != '\r')
            {
                // '\r' is dropped wherever it appears, so both CRLF and a bare LF end a line.
                buf.append((char)c);
            }
        }
        if (c == -1 && buf.length() == 0)
        {
            return null;
        }
        return buf.toString();
    }

    public int read() throws IOException
    {
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        return (n == -1) ? -1 : (b[0] & 0xff);
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
        {
            // A zero-length read returns before any chunk state changes, so it never consumes a
            // size line.
            return 0;
        }
        if (m_iChunkLeft == 0 && !m_bEof)
        {
            nextChunk();
        }
        if (m_bEof)
        {
            // Once the last chunk is seen, every further read returns -1.
            return -1;
        }
        // The read is capped at the chunk's remaining bytes so the next size line is never
        // returned as data.
        int n = in.read(b, off, Math.min(len, m_iChunkLeft));
        if (n == -1)
        {
            throw new IOException("Unexpected end of chunked data");
        }
        m_iChunkLeft -= n;
        return n;
    }

    public long skip(long n) throws IOException
    {
        byte[] buf = new byte[512];
        long skipped = 0;
        while (skipped < n)
        {
            // The data has to be read to skip it, because the underlying stream also holds size
            // lines that in.skip would pass over.
            int read = read(buf, 0, (int)Math.min(buf.length, n - skipped));
            if (read == -1)
            {
                break;
            }
            skipped += read;
        }
        return skipped;
    }

    public int available() throws IOException
    {
        // This is capped by the bytes left in the chunk, e.g. 100 bytes buffered with 10 left
        // gives 10. It is 0 at a chunk boundary.
        return m_bEof ? 0 : Math.min(in.available(), m_iChunkLeft);
    }

    public boolean markSupported()
    {
        // The decoding state cannot be rewound, so mark and reset are not offered.
        return false;
    }
}
