/*
 * Reads the XML declaration one byte per character, which fits a declaration written only in
 * ASCII. Each read call moves fOffset forward so the next call resumes there.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

// XMLDeclReader class for UTF-8
class ByteDeclReader extends XMLDeclReader
{
    public ByteDeclReader(byte[] b, int off)
    {
        super(b, off);
    }

    public String read(int expectedLength)
        throws XMLDeclException
    {
        String result = "";
        // Stops early at the buffer end instead of failing. For example, a 6-byte buffer, offset 3
        // and expectedLength 5 give min(6, 8) = 6, which yields three characters.
        int endPosition = Math.min(fBuffer.length, fOffset + expectedLength);
        
        while (fOffset < endPosition)
        {
            if (fBuffer[fOffset] > 127)
                throw new XMLDeclException("Illegal character encountered in XML declaration");

            result += new Character((char)fBuffer[fOffset]).toString();
            ++fOffset;
        }
        return result;
    }
}
