// Stand-in for the process-services library: XML helpers on process data documents; same as the process-engine ones.
package com.seldevia.bps.utils;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

public class XMLUtils
{
    public static Element getElement(Element context, String xpath) throws XPathExpressionException
    {
        return com.seldevia.bpm.utils.XMLUtils.getElement(context, xpath);
    }

    public static String getElementValue(Element element)
    {
        return com.seldevia.bpm.utils.XMLUtils.getElementValue(element);
    }

    public static String getElementValue(Element context, String xpath) throws XPathExpressionException
    {
        return com.seldevia.bpm.utils.XMLUtils.getElementValue(context, xpath);
    }
}
