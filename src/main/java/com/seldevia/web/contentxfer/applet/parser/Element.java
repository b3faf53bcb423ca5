/*
 * Element node that adds tag-name search and attribute access on top of Node. Parsed elements get
 * their content and an attribute node, possibly empty, from the Node constructor. Elements built
 * by name start without attributes and create the attribute node on the first setAttribute.
 * Attribute reads return an empty string when the attribute is absent.
 */
package com.seldevia.web.contentxfer.applet.parser;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Element extends Node
{
    public Element(Node parentNode, char ca[], int index) throws ParseException
    {
        super(parentNode, ca, index);
        m_type = Node.ELEMENT_NODE;
    }

    public Element(Node parentNode, String nodeName)
    {
        super(Node.ELEMENT_NODE);
        m_nodeName = nodeName;
        // Adds itself to parentNode's children, so parentNode must not be null.
        parentNode.appendChild(this);
    }

    public NodeList getElementsByTagName(String tagName)
    {
        // The preorder walk starts with this element itself, so a tag name equal to its own name
        // puts this element first in the result.
        Enumeration en = this.getPreorderEnumeration();
        Vector retVal = new Vector();
        for(; en.hasMoreElements();)
        {
            Node thisNode = (Node)en.nextElement();
            if(thisNode.getNodeType() == Node.ELEMENT_NODE && thisNode.getNodeName().equals(tagName))
                retVal.addElement(thisNode);
        }

        return new NodeList(retVal);
    }

    public Element getFirstChildElement(String tagName)
    {
        NodeList list = getElementsByTagName(tagName);
        for(int i = 0; i < list.getLength(); i++)
        {
            Node thisNode = list.item(i);
            // Type 1 is ELEMENT_NODE. Skipping this element lets the search find a nested element
            // with the same name, such as the inner a of <a><a/></a>.
            if(1 == thisNode.getNodeType() && thisNode != this)
                return (Element)list.item(i);
        }

        return null;
    }

    public Properties getAttrs()
    {
        if(null != m_attributeNode)
            return m_attributeNode.getAttrs();
        else
            return new Properties();
    }

    public AttributeNode getAttributeNode()
    {
        return m_attributeNode;
    }

    public String getAttribute(String attributeName)
    {
        if(null != m_attributeNode)
        {
            String retVal = m_attributeNode.getAttribute(attributeName);
            // Missing attributes come back as an empty string rather than null, so only
            // hasAttribute tells an absent attribute from an empty one.
            if(null == retVal)
                return "";
            else
                return retVal;
        } else
        {
            return "";
        }
    }

    public void setAttribute(String attributeName, String attributeValue)
    {
        if(null != m_attributeNode)
        {
            m_attributeNode.setAttribute(attributeName, attributeValue);
        } else
        {
            m_attributeNode = new AttributeNode(this);
            m_attributeNode.setAttribute(attributeName, attributeValue);
        }
    }

    public boolean hasAttribute(String attributeName)
    {
        if(null != m_attributeNode)
        {
            // Looks the name up in a copy of the table.
            String attributeValue = m_attributeNode.getAttrs().getProperty(attributeName);
            if(null != attributeValue)
                return true;
            else
                return false;
        } else
        {
            return false;
        }
    }

    public void removeAttribute(String attributeName)
    {
        if(null != m_attributeNode)
            m_attributeNode.removeAttribute(attributeName);
    }

    public String getNodeValue()
    {
        StringBuffer retVal = new StringBuffer();
        for(Enumeration en = m_children.elements(); en.hasMoreElements();)
        {
            Node thisNode = (Node)en.nextElement();
            // Type 2 is TEXT_NODE. Only direct text children are joined, in order, and text inside
            // nested elements is left out, so <p>a<b>x</b>c</p> gives ac.
            if(2 == thisNode.getNodeType())
                retVal.append(thisNode.getNodeValue());
        }

        return retVal.toString();
    }
}
