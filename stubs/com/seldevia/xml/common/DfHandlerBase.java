// Stand-in for the XML-application library: base of SAX handlers that also get lexical and declaration events.
package com.seldevia.xml.common;

import org.xml.sax.SAXException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public class DfHandlerBase extends DefaultHandler implements LexicalHandler, DeclHandler
{
    public void startDTD(String name, String publicId, String systemId) throws SAXException
    {
    }

    public void endDTD() throws SAXException
    {
    }

    public void startEntity(String name) throws SAXException
    {
    }

    public void endEntity(String name) throws SAXException
    {
    }

    public void startCDATA() throws SAXException
    {
    }

    public void endCDATA() throws SAXException
    {
    }

    public void comment(char[] ch, int start, int length) throws SAXException
    {
    }

    public void elementDecl(String name, String model) throws SAXException
    {
    }

    public void attributeDecl(String eName, String aName, String type, String mode, String value) throws SAXException
    {
    }

    public void internalEntityDecl(String name, String value) throws SAXException
    {
    }

    public void externalEntityDecl(String name, String publicId, String systemId) throws SAXException
    {
    }
}
