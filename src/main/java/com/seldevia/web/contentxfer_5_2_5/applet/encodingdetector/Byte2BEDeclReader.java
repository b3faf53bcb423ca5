package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

// XMLDeclReader class for UTF-16BE
class Byte2BEDeclReader extends XMLDeclReader
{
    public Byte2BEDeclReader(byte[] b, int off)
    {
        super(b, off);
    }

    public String read(int expectedLength)
        throws XMLDeclException
    {
        String result = "";
        // Rounding the buffer length down to a multiple of 2 stops a trailing odd byte from being
        // read as half a character; e.g. a 7-byte buffer at offset 2 with expectedLength 5 ends at
        // 6.
        int endPosition = Math.min(fBuffer.length / 2 * 2, fOffset + expectedLength * 2); 

        while (fOffset < endPosition)
        {
            // Only code units 0x00..0x7F pass: the high byte must be zero and, since Java bytes
            // are signed, the low byte is at most 127.
            if (fBuffer[fOffset] != 0 || fBuffer[fOffset + 1] > 127)
                throw new XMLDeclException("Illegal character encountered in XML declaration");

            // Don't just append to the result in "append(fBuffer[fOffset]);" 
            // since this seems to emit the ascii value of the string!!!
            result += new Character((char)fBuffer[fOffset + 1]).toString();
            fOffset += 2;
        }
        return result;
    }
}
