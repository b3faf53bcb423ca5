/*
 * Each call builds a new Byte2LEDeclReader over the given buffer, starting at byte offset off.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

class Byte2LEDeclReaderFactory implements ReaderFactory
{
    public XMLDeclReader createReader(byte[] b, int off)
    {
        return new Byte2LEDeclReader(b, off);
    }
}
