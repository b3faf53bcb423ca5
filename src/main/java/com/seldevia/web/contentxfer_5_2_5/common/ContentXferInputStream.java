package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class is responsible for reading data from an <code>InputStream</code>
 * object.
 */
public class ContentXferInputStream implements IContentXferInputStream 
{
    /**
     * Creates a new ContentXferInputStream object given an
     * <code>InputStream</code>.
     *
     * @param inputStream The <code>InputStream</code> object to be
     *        used as the underlying object.
     */
    public ContentXferInputStream(InputStream inputStream)
    {
        // Rejecting null here means the null checks in the read and close methods cannot fail for
        // an object built through this constructor.
        if (inputStream == null)
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_INPUT_STREAM_IS_MANDATORY"));
        }
        m_inputStream = inputStream;
    }

    /**
     * Reads up to len bytes of data from the input stream into an array of
     * bytes. An attempt is made to read as many as len bytes, but a smaller
     * number may be read. The number of bytes actually read is returned as
     * an integer.
     *
     * @param buffer The buffer into which the data is read.
     * @param nOffSet The start offset in <code>buffer</code> at which the data is
     *        written.
     * @param nLength The maximum number of bytes read.
     * @return The total number of bytes read into the buffer or -1 if
     *         there is no more data because the end of the stream has
     *         been reached.
     *
     * @exception IOException if there is a problem reading from the stream.
     */
    public int read(byte [] buffer, int nOffSet, int nLength)
            throws IOException
    {
        // Delegates directly, so a short read or -1 at end of stream is passed through unchanged;
        // callers must loop.
        if (m_inputStream == null)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_INPUT_STREAM_NOT_SET"));
        }
        return m_inputStream.read(buffer, nOffSet, nLength);
    }

    /**
     * Reads some number of bytes from the input stream and stores them into
     * the buffer array <code>buffer</code>. The number of bytes actually read
     * is returned as an integer.
     *
     * @param buffer The buffer into which the data is read.
     * @return The total number of bytes read into the buffer or -1 if
     *         there is no more data because the end of the stream has
     *         been reached.
     *
     * @exception IOException if there is a problem reading from the stream.
     */
    public int read(byte [] buffer)
            throws IOException
    {
        if (m_inputStream == null)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_INPUT_STREAM_NOT_SET"));
        }
        return m_inputStream.read(buffer);
    }

    /**
     * Reads the next byte of data from the input stream.
     *
     * @return The next byte of data, or -1 if the end of the stream
     *         is reached.
     *
     * @exception IOException if there is a problem reading from the stream.
     */
    public int read()
            throws IOException
    {
        if (m_inputStream == null)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_INPUT_STREAM_NOT_SET"));
        }
        return m_inputStream.read();
    }

    /**
     * Closes this input stream and releases any system resources associated with
     * the stream, unless closing the underlying stream has been turned off.
     *
     * @exception IOException if there is a problem closing the stream.
     */
    public void close()
            throws IOException
    {
        if (m_inputStream == null)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_INPUT_STREAM_NOT_SET"));
        }
        // When closing is turned off the wrapper leaves the underlying stream open, letting one
        // stream carry several transfers; the owner must then close it.
        if (m_closeStream)
        {
            m_inputStream.close();
        }
    }
    
    public boolean getCloseStream()
    {
        return m_closeStream;
    }

    public void setCloseStream(boolean closeStream)
    {
        m_closeStream = closeStream;
    }

    private static NLSContentXfer s_lookup = new NLSContentXfer();
    private InputStream m_inputStream = null;
    /**
     * Defaults to true, so close() closes the wrapped stream unless setCloseStream(false) is
     * called.
     */
    private boolean m_closeStream = true;
}
