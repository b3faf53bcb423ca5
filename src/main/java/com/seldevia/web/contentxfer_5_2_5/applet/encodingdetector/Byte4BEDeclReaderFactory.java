/*
 * Each call builds a new Byte4BEDeclReader over the given buffer, starting at byte offset off.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

class Byte4BEDeclReaderFactory implements ReaderFactory
{
    public XMLDeclReader createReader(byte[] b, int off)
    {
        return new Byte4BEDeclReader(b, off);
    }
}
