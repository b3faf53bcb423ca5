// Stand-in for the XML-application library: makes SAX parsers (the JAXP default, Apache Xerces on this classpath).
package com.seldevia.xml.common;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DfParserFactory
{
    public static XMLReader newXMLReader() throws SAXException
    {
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newSAXParser().getXMLReader();
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
    }
}
