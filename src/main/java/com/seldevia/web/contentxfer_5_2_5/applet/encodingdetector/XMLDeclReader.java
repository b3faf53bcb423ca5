package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

// This is a class which reads bytes, converting them to a character sequence using a specific encoding
//
// This knowledge is necessary for determining the encoding of an XML document because the encoding
// info lies in the XML declaration, which itself must be encoded.
abstract class XMLDeclReader
{
    byte[] fBuffer;
    /**
     * Advanced by read(), so repeated calls continue where the last one stopped.
     */
    int fOffset;

    // Reading begins at byte offset off in b
    public XMLDeclReader(byte[] b, int off)
    {
        fBuffer = b;
        fOffset = off;
    }

    // Read expectedLength (or fewer) characters and return a string
    // Note: read() may return an empty string but MUST NOT throw an exception simply because it 
    // tries to read past the end of the buffer
    public abstract String read(int expectedLength) throws XMLDeclException;
}
