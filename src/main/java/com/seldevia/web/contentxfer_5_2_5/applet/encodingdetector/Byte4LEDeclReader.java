/*
 * Reads the XML declaration as four-byte little-endian units and keeps only the first byte of each
 * as a character. Repeated read calls continue from the advanced fOffset.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

// UCS-4 XMLDeclReader for UCS-4LE
class Byte4LEDeclReader extends XMLDeclReader
{
    public Byte4LEDeclReader(byte[] b, int off)
    {
        super(b, off);
    }

    public String read(int expectedLength)
        throws XMLDeclException
    {
        String result = "";
        // Stops at the last whole four-byte unit. For example, length 14, offset 0 and
        // expectedLength 5 give min(12, 20) = 12, which yields three characters.
        int endPosition = Math.min(fBuffer.length / 4 * 4, fOffset + expectedLength * 4);

        while (fOffset < endPosition)
        {
            // The three trailing bytes must be zero for the unit to be an ASCII character.
            if (fBuffer[fOffset] > 127 ||
                fBuffer[fOffset + 1] != 0 ||
                fBuffer[fOffset + 2] != 0 ||
                fBuffer[fOffset + 3] != 0)
                throw new XMLDeclException("Illegal character encountered in XML declaration");

            // In little-endian order the first byte holds the character.
            result += new Character((char)fBuffer[fOffset]).toString();
            fOffset += 4;
        }
        return result;
    }
}
