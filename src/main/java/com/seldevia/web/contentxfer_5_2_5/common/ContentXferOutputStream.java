package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is responsible for writing data to the given
 * <code>java.io.OutputStream</code> object.
 *
 */
public class ContentXferOutputStream implements IContentXferOutputStream
{
    /**
     * Creates an output stream filter built on the specified underlying
     * output stream.
     *
     * @param outputStream This <code>java.io.OutputStream</code> object will
     *        be the underlying stream for the given ContentXferOutputStream.
     */
    public ContentXferOutputStream(OutputStream outputStream)
    {
        // Rejecting null here means the null checks in the other methods cannot fail for an object
        // built through this constructor.
        if (outputStream == null)
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_OUTPUT_STREAM_IS_MANDATORY"));
        }
        m_outputStream = outputStream;
    }

    /**
     * Writes bytes from the specified byte array to this <code>OutputStream</code>
     * object.
     *
     * @param buffer The data
     *
     * @exception IOException If an I/O error occurs.
     */
    public void write(byte [] buffer)
            throws IOException
    {
        if (m_outputStream == null)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_OUTPUT_STREAM_NOT_SET"));
        }
        m_outputStream.write(buffer);
    }

    /**
     * Writes <code>nLength</code> bytes from the specified
     * byte array starting at offset <code>nOffset</code> to this
     * <code>OutputStream</code> object.
     *
     * @param buffer The data
     * @param nOffset The starting position in the data.
     * @param nLength The number of bytes to write.
     * @throws IOException - if an error occurs.
     */
    public void write(byte [] buffer, int nOffset, int nLength)
            throws IOException
    {
        if (m_outputStream == null)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_OUTPUT_STREAM_NOT_SET"));
        }
        // Delegates directly; offset and length checks are left to the wrapped stream.
        m_outputStream.write(buffer, nOffset, nLength);
    }

    /**
     * Writes the specified byte to this <code>OutputStream</code> object.
     *
     * @param nData The byte
     * @throws IOException - if an I/O error occurs. In particular, an
     *         IOException may be thrown if the output stream has been
     *         closed.
     */
    public void write(int nData)
            throws IOException
    {
        if (m_outputStream == null)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_OUTPUT_STREAM_NOT_SET"));
        }
        m_outputStream.write(nData);
    }

    /**
     * Flushes this output stream and forces any buffered output bytes
     * to be written out.
     *
     * @throws IOException if an I/O error occurs.
     */
    public void flush()
            throws IOException
    {
        if (m_outputStream == null)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_OUTPUT_STREAM_NOT_SET"));
        }
        // Flush does not complete a compressed stream; finish() must be called first, as
        // copyStream does.
        m_outputStream.flush();
    }

    /**
     * Complete the writing of the data.
     *
     * @throws IOException if an I/O error occurs.
     */
    public void finish()
            throws IOException
    {
        // does nothing here; subclasses such as the compressed output stream
        // override the method
    }

    /**
     * Returns the underlying <code>OutputStream</code> object.
     *
     * @return The underlying <code>OutputStream</code> object.
     */
    OutputStream getOutputStream()
    {
        // Package-private so that subclasses in this package, like the deflater stream, can reach
        // the wrapped stream and cast it.
        return m_outputStream;
    }

    private static NLSContentXfer s_lookup = new NLSContentXfer();
    private OutputStream m_outputStream = null;
}
