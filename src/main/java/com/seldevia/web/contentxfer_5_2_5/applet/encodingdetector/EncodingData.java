/*
 * Bundles, for one encoding, its name, its byte order mark, the opening bytes of "<?xml" in that
 * encoding, and the factory that builds a matching reader. The getters return the stored
 * references as given.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

// Defines Byte Order Marker, XML doc prologue, and corresponding XMLDeclReader
class EncodingData
{
    private String fName;
    private byte[] fBOMBytes;
    /**
     * The detector compares these bytes at the offset just after any BOM to pick the encoding.
     */
    private byte[] fPrologStartBytes;
    /**
     * The detector uses this factory to build the reader that reads the declaration text.
     */
    private ReaderFactory fDeclReader;            

    public EncodingData(String name, byte[] bomBytes, byte[] startBytes, ReaderFactory declReader)
    {
        fName = name;
        fBOMBytes = bomBytes;
        fPrologStartBytes = startBytes;
        fDeclReader = declReader;
    }

    public String getName()
    {
        return fName;
    }

    public byte[] getBOM()
    {
        return fBOMBytes;
    }

    public byte[] getFirst4DeclBytes()
    {
        return fPrologStartBytes;
    }
    
    public ReaderFactory getXMLDeclReader()
    {
        return fDeclReader;
    }
}
