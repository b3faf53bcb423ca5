package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.IOException;

/**
 * Reads the content of a transfer. The content is either a single file or
 * an archive; implementations wrap an <code>InputStream</code>.
 */
public interface IContentXferInputStream
{
    /**
     * Reads up to <code>nLength</code> bytes into <code>buffer</code> starting at
     * <code>nOffSet</code>.
     *
     * @return the number of bytes read, or -1 at the end of the stream
     */
    public int read(byte [] buffer, int nOffSet, int nLength) throws IOException;

    /**
     * Reads up to <code>buffer.length</code> bytes into <code>buffer</code>.
     *
     * @return the number of bytes read, or -1 at the end of the stream
     */
    public int read(byte [] buffer) throws IOException;

    /**
     * Reads the next byte of data.
     *
     * @return the byte read, or -1 at the end of the stream
     */
    public int read() throws IOException;

    /**
     * Closes the stream.
     */
    public void close() throws IOException;
}
