package com.seldevia.web.contentxfer_5_2_5.applet;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads the link instructions file written by the link detector applet into
 * a DOM tree for the upload applets.
 */
public class UploadContentXmlUtil
{
    /**
     * Parses the link instructions XML from the given stream.
     * The stream is not closed here; the caller owns it.
     *
     * @param inputStream the link instructions XML
     * @return the root element of the instructions (its "item" elements name the files)
     */
    public Element parseLinkInstructions(InputStream inputStream)
        throws ParserConfigurationException, SAXException, IOException
    {
        // A new factory with default settings (non-validating, not namespace-aware) is created on
        // every call.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Malformed or empty input fails here with SAXException. The stream is read but not
        // closed.
        Document document = builder.parse(inputStream);
        return document.getDocumentElement();
    }
}
