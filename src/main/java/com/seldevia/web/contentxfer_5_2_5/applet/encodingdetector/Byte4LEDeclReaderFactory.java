/*
 * Each call builds a new Byte4LEDeclReader over the given buffer, starting at byte offset off.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

class Byte4LEDeclReaderFactory implements ReaderFactory
{
    public XMLDeclReader createReader(byte[] b, int off)
    {
        return new Byte4LEDeclReader(b, off);
    }
}
