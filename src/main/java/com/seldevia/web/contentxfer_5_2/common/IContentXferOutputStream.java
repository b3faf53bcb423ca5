package com.seldevia.web.contentxfer_5_2.common;

import java.io.IOException;

/**
 * Writes the content of a transfer; implementations wrap an
 * <code>OutputStream</code>.
 */
public interface IContentXferOutputStream
{
    /**
     * Writes all bytes of <code>buffer</code>.
     */
    public void write(byte [] buffer) throws IOException;

    /**
     * Writes <code>nLength</code> bytes of <code>buffer</code> starting at <code>nOffset</code>.
     */
    public void write(byte [] buffer, int nOffset, int nLength) throws IOException;

    /**
     * Writes one byte.
     */
    public void write(int nData) throws IOException;

    /**
     * Flushes any buffered output bytes.
     */
    public void flush() throws IOException;
}
