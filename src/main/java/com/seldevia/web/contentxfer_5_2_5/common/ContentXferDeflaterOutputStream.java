package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * This class compresses the outgoing data (content files) before it is sent
 * across the connection.
 */
public class ContentXferDeflaterOutputStream extends ContentXferOutputStream
{
    /**
     * Creates a new ContentXferDeflaterOutputStream object by creating a
     * DeflaterOutputStream from the given <code>java.io.OutputStream</code>
     * object and handing it to the parent class.
     *
     * @param outputStream This <code>java.io.OutputStream</code> object
     *        is used to create a <code>DeflaterOutputStream</code> object to
     *        be handled by the parent class.
     */
    public ContentXferDeflaterOutputStream(OutputStream outputStream)
    {
        // The compressor owns the caller's stream; nothing here closes it, so the caller must
        // still close the underlying stream after finish().
        super(new DeflaterOutputStream(outputStream));
    }


    /**
     * Write any remaining buffered data to the output stream and complete the
     * compressed output stream.
     *
     * @exception IOException if there is a problem writing to the output stream.
     *
     */
    public void finish()
            throws IOException
    {
        // finish() writes the deflater's trailing compressed block; without it the receiver cannot
        // inflate the last bytes. The cast holds because the constructor always wraps a
        // DeflaterOutputStream.
        if (getOutputStream() != null)
        {
            ((DeflaterOutputStream)getOutputStream()).finish();
        }
        // The parent finish() runs after the deflater has completed, so any later step sees the
        // full compressed output.
        super.finish();
    }
}
