package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * This class inflates (decompresses) incoming data (content files) before it is
 * written to the hard disk.
 */
public class ContentXferInflaterInputStream extends ContentXferInputStream
{
    /**
     * Creates a new ContentXferInflaterInputStream object by creating an
     * InflaterInputStream from the given <code>java.io.InputStream</code>
     * object and handing it to the parent class.
     *
     * @param inputStream This <code>java.io.InputStream</code> object
     *        is used to create a <code>InflaterInputStream</code> to
     *        be handled by the parent class.
     */
    public ContentXferInflaterInputStream(InputStream inputStream)
    {
        // Only data written by a DeflaterOutputStream, such as ContentXferDeflaterOutputStream
        // produces, can be read back through this wrapper.
        super(new InflaterInputStream(inputStream));
    }
}
