// Stand-in for the process-services library: reads values by XPath and writes values along simple paths
// ("a/b[2]/c"), creating the elements that are missing.
package com.seldevia.bps.utils;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathUtils
{
    /** The texts of all nodes the XPath selects below the node. */
    public static String[] getValues(Node context, String xpath) throws XPathExpressionException
    {
        if (context == null)
            return new String[0];
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, context, XPathConstants.NODESET);
        String[] values = new String[nodes.getLength()];
        for (int i = 0; i < values.length; i++)
            values[i] = nodes.item(i).getTextContent();
        return values;
    }

    /**
     * Sets the text of the element at a simple path of element names with optional 1-based indexes; the first step
     * names the document element. Missing elements (and the document element) are created.
     */
    public static void setValue(Document document, String path, String value)
    {
        String[] steps = path.startsWith("/") ? path.substring(1).split("/") : path.split("/");
        Element current = null;
        for (int stepIndex = 0; stepIndex < steps.length; stepIndex++)
        {
            String name = steps[stepIndex];
            int index = 1;
            int bracket = name.indexOf('[');
            if (bracket > 0 && name.endsWith("]"))
            {
                index = Integer.parseInt(name.substring(bracket + 1, name.length() - 1).trim());
                name = name.substring(0, bracket);
            }
            if (stepIndex == 0)
            {
                current = document.getDocumentElement();
                if (current == null)
                {
                    current = document.createElement(name);
                    document.appendChild(current);
                }
                else if (!current.getTagName().equals(name))
                {
                    throw new IllegalArgumentException("The document element is " + current.getTagName() + ", not " + name);
                }
                continue;
            }
            Element found = null;
            int seen = 0;
            for (Node child = current.getFirstChild(); child != null; child = child.getNextSibling())
            {
                if (child instanceof Element && ((Element) child).getTagName().equals(name) && ++seen == index)
                {
                    found = (Element) child;
                    break;
                }
            }
            while (found == null)
            {
                Element created = document.createElement(name);
                current.appendChild(created);
                if (++seen == index)
                    found = created;
            }
            current = found;
        }
        if (current != null)
            current.setTextContent(value);
    }
}
