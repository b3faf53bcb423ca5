package com.seldevia.web.contentxfer_5_2_5.applet.parser;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Element
	extends Node
{

	public Element(Node parent, char[] chars, int startPos)
		throws ParseException
	{
		super(parent, chars, startPos);
		// Type is set after the parsing constructor runs, since that constructor takes no type
		// argument.
		m_type = 1;
	}

	/**
	 * Creates an element with the given tag name and appends it
	 * to the parent node
	 */
	public Element(Node parent, String tagName)
	{
		super(1);
		m_nodeName = tagName;
		// Unlike the parsing constructor, this one attaches itself to the parent.
		parent.appendChild(this);
	}

	/**
	 * Retrieve a node list of all descendants with the given tag name
	 */
	public NodeList getElementsByTagName(String tagName)
	{
		// Preorder includes this element itself, so a matching tag name returns it first.
		Enumeration nodes = getPreorderEnumeration();
		Vector retVal = new Vector();
		while (nodes.hasMoreElements() )
		{
			Node thisNode = (Node)nodes.nextElement();
			// node type 1 is an element
			if (thisNode.getNodeType() == 1)
			{
				if (thisNode.getNodeName().equals(tagName) )
				{
					retVal.addElement(thisNode);
				}
			}
		}

		return new NodeList(retVal);
	}

	/**
	 * Retrieve the first child element for the given tag name
	 */
	public Element getFirstChildElement(String tagName)
	{
		// The result may contain this element itself, not only its children.
		NodeList list = getElementsByTagName(tagName);
		for (int i = 0; i < list.getLength(); i++)
		{
			Node thisNode = list.item(i);
			if (1 == thisNode.getNodeType() && thisNode != this)
			{
				return (Element)list.item(i);
			}
		}
		return null;
	}

	/**
	 * Retrieve a list of attributes for this element
	 */
	public Properties getAttrs()
	{
		if (null == m_attributeNode)
		{
			return new Properties();
		}
		else
		{
			return m_attributeNode.getAttrs();
		}
	}

	/**
	 * Retrieve the attribute node for this element
	 */
	public AttributeNode getAttributeNode()
	{
		return m_attributeNode;
	}

	/**
	 * Return an attribute value for an element
	 */
	public String	getAttribute(String attributeName)
	{
		if (null != m_attributeNode)
		{
			String retVal = m_attributeNode.getAttribute(attributeName);
			if (null == retVal)
			{
				// Missing attributes read as empty string, never null, so callers cannot tell
				// absent from empty here; use hasAttribute.
				retVal = "";
			}
			return retVal;
		}
		else
		{
			return "";
		}
	}

	/**
	 * Set the value of an attribute. If the attribute does not
	 * already exist, it is created.
	 */
	public void		setAttribute(String attributeName, String attributeValue)
	{
		if (null != m_attributeNode)
		{
			m_attributeNode.setAttribute(attributeName, attributeValue);
		}
		else
		{
			// Attribute node is created lazily on first set.
			m_attributeNode = new AttributeNode(this);
			m_attributeNode.setAttribute(attributeName, attributeValue);
		}
	}

	/**
	 * Returns true when an attribute with a given name is specified on
	 * this element, false otherwise.
	 */
	public boolean hasAttribute(String attributeName)
	{
		if (null != m_attributeNode)
		{
			// getAttrs clones the properties, so this lookup costs a copy per call.
			String attributeValue = m_attributeNode.getAttrs().getProperty(attributeName);
			if (null != attributeValue)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Removes the specified attribute.
	 */
	public void removeAttribute(String attributeName)
	{
		if (null != m_attributeNode)
		{
			m_attributeNode.removeAttribute(attributeName);
		}
	}

	// Get the value of the node. For an element, this is the
	// concatenation of its direct text children.
	public String getNodeValue()
	{
		StringBuffer retVal = new StringBuffer();
		// Only direct text children are joined; text inside nested elements is not included.
		Enumeration children = m_children.elements();
		while (children.hasMoreElements() )
		{
			Node thisNode = (Node)children.nextElement();
			// node type 2 is text
			if (2 == thisNode.getNodeType() )
			{
				retVal.append(thisNode.getNodeValue());
			}
		}
		return retVal.toString();
	}
}
