package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector.EncodingInfo;
import com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector.XMLDeclException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * This class is simply a wrapper for the real encoding detector.
 */
public class XMLEncodingDetector {
    /**
     * Null until init runs; the getters depend on a constructor having completed.
     */
    private EncodingInfo m_encodingInfo = null;

    //==================================================================
    //     Public Member Functions
    //==================================================================

    /**
	 * Constructor to create an instance with the contents
	 * of an xml file. Note that it picks up at most the
	 * first 1000 bytes
	 * @param xmlFilePath   the file to process
	 */
    public XMLEncodingDetector(String xmlFilePath) throws IOException, XMLDeclException {
        FileInputStream inStream = null;

        try {
            inStream = new FileInputStream(xmlFilePath);
            init(inStream);
        } finally {
            if (inStream != null) {
                inStream.close();
            }
        }
    }

    /**
     * Constructor to create an instance with the 
     * contents of an input stream
     * 
     * @param inStream   the input stream to process
     */
    public XMLEncodingDetector(InputStream inStream) throws IOException, XMLDeclException {
        // The caller owns this stream; it is read but not closed.
        init(inStream);
    }

    private void init(InputStream inStream) throws IOException, XMLDeclException
    {
        // the first 1000 bytes is what we look at
        byte[] bytes = new byte[1000];

        // A single read may return fewer than 1000 bytes; unread slots stay zero and are still
        // passed to detection.
        inStream.read(bytes);

        m_encodingInfo = com.seldevia.web.contentxfer_5_2_5.applet.encodingdetector.XMLEncodingDetector.determineEncoding(bytes);
    }

    /**
     * Returns the MIME encoding that comes from parsing the XML
     * @return String   the MIME encoding from the XML
     */
    public String getMimeEncoding()   {
        return m_encodingInfo.mimeEncoding;
    }

    /**
     * Returns the Java encoding that notionally corresponds to
     * the MIME encoding returned in <code> getMimeEncoding </code>
	 * The algorithm is: if the MIME encoding is found in the
	 * EncodingMap, return the mapped name; otherwise return the MIME encoding.
     * @return String   the corresponding Java encoding
     */
    public String getJavaEncoding()   {
        // first get the mime encoding
        String mimeEncoding = getMimeEncoding();

        // now query the Xerces mapper, so that encoding names
        // are mapped to Java names consistently.

        String javaEncoding;
        try {
            // Reflection keeps the Xerces class out of the compile-time dependencies.
            Class cl = Class.forName("com.seldevia.xerces_2_3_0.xerces.util.EncodingMap");

            Method method;
            method = cl.getMethod("getIANA2JavaMapping",
             stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);

            // The static method is invoked with a null target; the name is upper-cased before
            // lookup.
            javaEncoding = (String) method.invoke(null, mimeEncoding.toUpperCase());
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure becomes an unchecked exception carrying only the message.
            throw new RuntimeException(e.getMessage());
        }

        // An encoding without a mapping is passed back under its MIME name.
        if (javaEncoding == null) {
            javaEncoding = mimeEncoding;
        }

        return javaEncoding;
    }

    /**
	 * Returns TRUE if the input file/bytes have a BOM
	 * @return  Boolean value indicating BOM
	 */
    public boolean hasBOM()   {
        return m_encodingInfo.had_bom;
    }

    /**
     * Internal method to provide safe access to Class.forName.
     */
    static Class classForName(String className) {
        try  {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Converts the checked exception into an error so callers need not handle it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class stringClass;
}
