// Stand-in for the process-engine library: XML helpers on process data documents (XPath lookup of elements and
// their text), done with the JDK's XPath.
package com.seldevia.bpm.utils;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtils
{
    /** The first element the XPath (relative to the element, or absolute) selects, or null. */
    public static Element getElement(Element context, String xpath) throws XPathExpressionException
    {
        Node node = (Node) XPathFactory.newInstance().newXPath().evaluate(xpath, context, XPathConstants.NODE);
        return node instanceof Element ? (Element) node : null;
    }

    /** The text of an element. */
    public static String getElementValue(Element element)
    {
        return element == null ? null : element.getTextContent();
    }

    /** The text of the first element the XPath selects below the element, or null. */
    public static String getElementValue(Element context, String xpath) throws XPathExpressionException
    {
        return getElementValue(getElement(context, xpath));
    }
}
