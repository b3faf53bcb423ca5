// Stand-in for the forms-engine tool library: DOM building and serialising helpers (JDK XML).
package com.seldevia.tools.util;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtility
{
    /** A new document element of the name. */
    public static Element createElement(Document document, String name)
    {
        Element element = document.createElement(name);
        document.appendChild(element);
        return element;
    }

    /** A new child element of the name. */
    public static Element createElement(Element parent, String name)
    {
        Element element = parent.getOwnerDocument().createElement(name);
        parent.appendChild(element);
        return element;
    }

    /** A new child element holding the text as a CDATA section. */
    public static Element createCDATAElement(Element parent, String name, String text)
    {
        Element element = createElement(parent, name);
        element.appendChild(parent.getOwnerDocument().createCDATASection(text == null ? "" : text));
        return element;
    }

    /** The first child element of the (qualified or local) name, or null. */
    public static Element findFirstChild(Element parent, String name)
    {
        String local = name.indexOf(':') >= 0 ? name.substring(name.indexOf(':') + 1) : name;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && (name.equals(n.getNodeName()) || local.equals(n.getLocalName())))
                return (Element) n;
        }
        return null;
    }

    public static String getText(Element element)
    {
        return element == null ? null : element.getTextContent();
    }

    /** A node (document or element) as XML text, without XML declaration. */
    public static String serialize(Node node)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        }
        catch (TransformerException e)
        {
            throw new IllegalStateException("Cannot serialise XML: " + e.getMessage(), e);
        }
    }

    public static ByteArrayInputStream getXMLAsInputStream(Document document)
    {
        return new ByteArrayInputStream(DOMUtility.getByteArrayOutputStream(document).toByteArray());
    }
}
