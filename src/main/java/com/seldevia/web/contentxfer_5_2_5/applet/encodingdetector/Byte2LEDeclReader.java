/*
 * Reads the XML declaration as two-byte little-endian units and turns each unit into one
 * character. Each read call moves fOffset forward, so later calls carry on where the last one
 * stopped.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

// XMLDeclReader class for UTF-16LE
class Byte2LEDeclReader extends XMLDeclReader
{
    public Byte2LEDeclReader(byte[] b, int off)
    {
        super(b, off);
    }

    public String read(int expectedLength)
        throws XMLDeclException
    {
        String result = "";
        // Rounds the buffer length down to an even number so a trailing odd byte is never read.
        // For example, length 11, offset 2 and expectedLength 5 give min(10, 12) = 10, which
        // yields four characters.
        int endPosition = Math.min(fBuffer.length / 2 * 2, fOffset + expectedLength * 2);

        while (fOffset < endPosition)
        {
            // A non-zero second byte means the unit is not an ASCII character, so the whole
            // declaration is rejected.
            if (fBuffer[fOffset + 1] != 0 || fBuffer[fOffset] > 127)
                throw new XMLDeclException("Illegal character encountered in XML declaration");

            // The first byte carries the character in little-endian order.
            result += new Character((char)fBuffer[fOffset]).toString();
            fOffset += 2;
        }
        return result;
    }
}
