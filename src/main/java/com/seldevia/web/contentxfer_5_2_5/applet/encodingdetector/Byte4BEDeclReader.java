/*
 * Reads the XML declaration as four-byte big-endian units and keeps only the last byte of each as
 * a character. Repeated read calls continue from the advanced fOffset.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

// UCS-4 XMLDeclReader for UCS-4BE
class Byte4BEDeclReader extends XMLDeclReader
{
    public Byte4BEDeclReader(byte[] b, int off)
    {
        super(b, off);
    }

    public String read(int expectedLength)
        throws XMLDeclException
    {
        String result = "";
        // Rounds the buffer length down to a multiple of four so a partial unit is never read. For
        // example, length 10, offset 4 and expectedLength 5 give min(8, 24) = 8, which yields one
        // character.
        int endPosition = Math.min(fBuffer.length / 4 * 4, fOffset + expectedLength * 4);

        while (fOffset < endPosition)
        {
            // The three leading bytes must be zero, or the unit lies outside ASCII and an
            // exception is thrown.
            if (fBuffer[fOffset] != 0 ||
                fBuffer[fOffset + 1] != 0 ||
                fBuffer[fOffset + 2] != 0 ||
                fBuffer[fOffset + 3] > 127)
                throw new XMLDeclException("Illegal character encountered in XML declaration");

            // In big-endian order the final byte holds the character.
            result += new Character((char)fBuffer[fOffset + 3]).toString();
            fOffset += 4;
        }
        return result;
    }
}
