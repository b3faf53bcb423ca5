/*
 * Each call builds a new ByteDeclReader over the given buffer, starting at byte offset off.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

class ByteDeclReaderFactory implements ReaderFactory
{
    public XMLDeclReader createReader(byte[] b, int off)
    {
        return new ByteDeclReader(b, off);
    }
}
