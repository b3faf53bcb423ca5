// Stand-in for the forms-engine tool library: DOM reading helpers (JDK XML, namespace aware).
package com.seldevia.tools.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMUtility
{
    public static Document loadDocument(Reader reader) throws ParserConfigurationException, SAXException, IOException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(reader));
    }

    private static String localName(Node node)
    {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /** The text of an element (null for none). */
    public static String getContent(Element element)
    {
        return element == null ? null : element.getTextContent();
    }

    /** The first child element of the (local) name, or null. */
    public static Element getChild(Element parent, String name)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && (name.equals(localName(node)) || name.equals(node.getNodeName())))
                return (Element) node;
        }
        return null;
    }

    /** The first child element of the namespace and local name, or null. */
    public static Element getChild(Element parent, String namespace, String name)
    {
        if (parent == null)
            return null;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && name.equals(localName(node))
                && (namespace == null ? node.getNamespaceURI() == null : namespace.equals(node.getNamespaceURI())))
                return (Element) node;
        }
        return null;
    }

    /** The child elements of the (local) name. */
    public static List<Element> getChildren(Element parent, String name)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && (name.equals(localName(node)) || name.equals(node.getNodeName())))
                children.add((Element) node);
        }
        return children;
    }

    /** Writes a node as indented UTF-8 XML. */
    public static void prettyPrintDOM(Node node, java.io.OutputStream out)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(out));
        }
        catch (TransformerException e)
        {
            throw new IllegalStateException("Cannot serialise XML: " + e.getMessage(), e);
        }
    }

    /** A document as UTF-8 XML bytes. */
    public static ByteArrayOutputStream getByteArrayOutputStream(Document document)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out;
        }
        catch (TransformerException e)
        {
            throw new IllegalStateException("Cannot serialise XML: " + e.getMessage(), e);
        }
    }
}
