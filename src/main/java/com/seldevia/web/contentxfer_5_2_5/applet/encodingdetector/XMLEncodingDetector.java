package com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector;

public abstract class XMLEncodingDetector {

    // BOM values
    private static byte[] fUTF8_BOM = {(byte)0xEF, (byte)0xBB, (byte)0xBF};
    private static byte[] fUTF16BE_BOM = {(byte)0xFE, (byte)0xFF};
    private static byte[] fUTF16LE_BOM = {(byte)0xFF, (byte)0xFE};
    private static byte[] fUCS4BE_BOM = {(byte)0x00, (byte)0x00, (byte)0xFE, (byte)0xFF};
    private static byte[] fUCS4LE_BOM = {(byte)0xFF, (byte)0xFE, (byte)0x00, (byte)0x00};

    // Values of the first 4 bytes that occur when the document starts with an XML declaration
    // ("<?xml" in each encoding).  For UCS-4, the full sequence is 0 0 0 3C 0 0 0 3F 0 0 0 78 0 0 0 6D.
    private static byte[] fUTF8_decl = {(byte)0x3C, (byte)0x3F, (byte)0x78, (byte)0x6D}; 
    private static byte[] fUTF16BE_decl = {(byte)0x00, (byte)0x3C, (byte)0x00, (byte)0x3F};
    private static byte[] fUTF16LE_decl = {(byte)0x3C, (byte)0x00, (byte)0x3F, (byte)0x00};
    private static byte[] fUCS4BE_decl = {(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x3C};
    private static byte[] fUCS4LE_decl = {(byte)0x3C, (byte)0x00, (byte)0x00, (byte)0x00};

    // The most important part of these is fDeclReader, which encapsulates the encoding-dependent
    // reading of the XML declaration into a convenient string
    private static EncodingData fUTF8_Info = new EncodingData("UTF-8", fUTF8_BOM, fUTF8_decl, new ByteDeclReaderFactory());  // same reader as 8-bit
    private static EncodingData fUTF16BE_Info = new EncodingData("UTF-16BE", fUTF16BE_BOM, fUTF16BE_decl, new Byte2BEDeclReaderFactory());
    private static EncodingData fUTF16LE_Info = new EncodingData("UTF-16LE", fUTF16LE_BOM, fUTF16LE_decl, new Byte2LEDeclReaderFactory());
    private static EncodingData fUCS4BE_Info = new EncodingData("UCS-4-BE", fUCS4BE_BOM, fUCS4BE_decl, new Byte4BEDeclReaderFactory());
    private static EncodingData fUCS4LE_Info = new EncodingData("UCS-4-LE", fUCS4LE_BOM, fUCS4LE_decl, new Byte4LEDeclReaderFactory());

    // List of our encodings
    private static EncodingData[] fEncodings = {fUCS4BE_Info, fUCS4LE_Info, fUTF16BE_Info, fUTF16LE_Info, fUTF8_Info};

    private XMLEncodingDetector() {}
    
    // Utility function to see whether b1 starts with b2, starting at offset off in b1
    // Will not read past end of b1
    private static boolean startsWith(byte[] b1, byte[] b2, int off) { 

        for (int i = 0; i < b2.length; ++i)
        {
            // A b2 longer than what remains of b1 counts as no match, never as an index error.
            if (i + off >= b1.length)
                return false;

            if (b1[i + off] != b2[i])
                return false;
        }

        return true;
    }
    
    // Thrown if XML decl is present but contains no encoding.  If the decl was present and invalid,
    // we would throw a regular XMLDeclException.
    static class XMLDeclNoEncodingException extends XMLDeclException
    {
        XMLDeclNoEncodingException(String msg)
        {
            super(msg);
        }
    }

    // Thrown if detected encoding is inconsistent
    static class EncodingMismatchException extends XMLDeclException
    {
        EncodingMismatchException(String msg)
        {
            super(msg);
        }
    }

    // Read the XML declaration and return the value of its encoding attribute.
    // The declaration may only contain ASCII characters, so the reader rejects anything else.
    private static String readEncodingFromXMLDecl(XMLDeclReader decl_reader)
        throws XMLDeclException
    {
        // Read first part
        String possibleDecl = null;
        final String xmlDeclMarker = "<?xml";
        // A short buffer returns fewer characters, so the equals test below fails instead of
        // overrunning the buffer.
        possibleDecl = decl_reader.read(xmlDeclMarker.length());

        // Make sure we have the marker
        if (!possibleDecl.equals("<?xml"))
            throw new XMLDeclException("XML delaration is invalid or not present");

        // keep appending until we break
        String newString = "";
        int total = 0;
        
        // read one char at a time
        final int chars_to_read = 1;

        while (true) {

            newString = decl_reader.read(chars_to_read);
            
            // An empty read means the buffer ran out before '>' was found.
            if (newString.equals(""))
                break;

            possibleDecl += newString;
 
            if (newString.equals(">"))
                break;

            // Caps the scan at about 1000 characters after "<?xml" so that a missing '>' cannot
            // make it read the whole document.
            if (total > 1000) {
                throw new XMLDeclException("XML delaration was not terminated");
            }

            total += chars_to_read;
        }

        // newString is empty only if the loop left through the end-of-buffer break.
        if (newString.equals(""))
            throw new XMLDeclException("Unexpected end of buffer while processing XML declaration");
        
        // Now search for the encoding
        int n = possibleDecl.indexOf("encoding=");
        
        // Encoding not found in declaration?
        if (n == -1)
            throw new XMLDeclNoEncodingException("Encoding not found in XML declaration");

        // extract encoding  =  "xxxx"
        // where the delimiter is whatever character follows the '='
        try {
            int valueStart = n + "encoding=".length();
            // Whatever character follows '=' becomes the closing delimiter, usually a quote; e.g.
            // encoding='UTF-8' gives UTF-8.
            char delimiter = possibleDecl.charAt(valueStart);
            int valueEnd = possibleDecl.indexOf(delimiter, valueStart + 1);

            if (valueEnd == -1)
                throw new XMLDeclException("XML declaration invalid");

            return possibleDecl.substring(valueStart + 1, valueEnd);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            throw new XMLDeclException("XML declaration invalid");
        }
    }

    public static EncodingInfo determineEncoding(byte[] buffer)
        throws XMLDeclException
    {
        EncodingData encoding_from_BOM = null;
        EncodingData encoding_from_decl = null;
        EncodingInfo encoding_info = new EncodingInfo();
        int offset = 0;   // in bytes, not TCHARs
        encoding_info.had_bom = false;

        // See if the document begins with a BOM
        for (int i = 0; i < fEncodings.length; ++i)
        {
            // Only the first matching BOM counts, so the order of fEncodings decides between
            // UCS-4LE and UTF-16LE.
            if (startsWith(buffer, fEncodings[i].getBOM(), offset))
            {
                encoding_from_BOM = fEncodings[i];
                offset = fEncodings[i].getBOM().length;
                encoding_info.had_bom = true;
                break;
            }
        }

        // See what the document starts with (BOM or no BOM so we know what kind of bytes we're looking at)
        for (int i = 0; i < fEncodings.length; ++i)
        {
            // The prolog pattern is checked after the BOM, because a BOM shifts where the
            // declaration starts.
            if (startsWith(buffer, fEncodings[i].getFirst4DeclBytes(), offset))
            {
                encoding_from_decl = fEncodings[i];
                break;
            }
        }

        // If we found a pattern corresponding to one of our encodings
        // then grab the right kind of reader and try to find the XML declaration.
        if (encoding_from_decl != null)
        {
            // See if the two encodings disagree.  If they do, throw an exception
            if (encoding_from_BOM != null && encoding_from_BOM != encoding_from_decl)
            {
                String msg = "Encoding detected in Byte Order Marker" +
                    " does not match encoding of XML document";
                throw new EncodingMismatchException(msg);
            }

            try {
                // The reader starts after the BOM, so the byte-width rules apply from the first
                // character of the declaration.
                XMLDeclReader decl_reader = encoding_from_decl.getXMLDeclReader().createReader(buffer, offset);
                encoding_info.mimeEncoding = readEncodingFromXMLDecl(decl_reader);

                if (encoding_from_BOM != null)
                    encoding_info.bomEncodingName = encoding_from_decl.getName();
                
                // If the encoding from the XML decl is UTF-16 and the one we detected was 
                // UTF-16(B/L)E then we use that instead of just UTF-16.  
                if (encoding_info.mimeEncoding.equals("UTF-16") &&
                    ("UTF-16BE".equals(encoding_info.bomEncodingName) ||
                     "UTF-16LE".equals(encoding_info.bomEncodingName)))
                    encoding_info.mimeEncoding = encoding_from_decl.getName();

                // So far so good.  Return the name from either the BOM or the XML decl
                return encoding_info;
            }
            catch (XMLDeclNoEncodingException e)
            {
                // The XML decl has no encoding.
                // The next lines fall through.
            }
            catch (XMLDeclException e)
            {
                // The document has an invalid XML decl;
                // the exception is thrown out to the client
                throw e;
            }

        }

        // If we get here, no XML decl pattern was found, or the XML decl had no encoding.

        // If the document starts with a BOM then use it
        if (encoding_from_BOM != null)
        {
            // Only UTF-8 and UTF-16 may omit the encoding in the declaration; a UCS-4 BOM on its
            // own is rejected.
            if (encoding_from_BOM == fUTF8_Info ||
                encoding_from_BOM == fUTF16BE_Info ||
                encoding_from_BOM == fUTF16LE_Info)
            {
                // return either UTF-8 or UTF-16
                encoding_info.mimeEncoding = encoding_from_BOM.getName();
                encoding_info.bomEncodingName = encoding_info.mimeEncoding;
                return encoding_info;
            }
            else
            {
                String msg = "No encoding was specified in the XML declaration" +
                    ", which is only allowed for UTF-8/16";
                throw new XMLDeclNoEncodingException(msg);
            }
        }

        // If the document begins with null bytes then it must be 16-bit or UCS-4, but
        // we have failed to find either a BOM or XML decl so we don't know which one it is.
        if ((buffer.length > 0 && buffer[0] == 0x00) || (buffer.length > 1 && buffer[1] == 0x00))
        {
            String msg = "No Byte Order Marker or XML delaration found" +
                " in non-UTF-8 document";
            throw new XMLDeclException(msg);
        }

        // Otherwise assume we have UTF-8
        encoding_info.mimeEncoding = "UTF-8";
        return encoding_info;
    }
}
