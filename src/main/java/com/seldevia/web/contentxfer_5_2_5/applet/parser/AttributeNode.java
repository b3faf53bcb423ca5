package com.seldevia.web.contentxfer_5_2_5.applet.parser;

import java.util.Enumeration;
import java.util.Properties;

public class AttributeNode
	extends Node
{

	public AttributeNode(Node parent, char[] chars, int startPos, int endPos)
		throws ParseException
	{
		// Node type 3 marks an attribute node.
		super(3);
        m_parentNode = parent;
		buildAttributes(chars, startPos, endPos);
		m_nodeName = "#attr";
	}

	public AttributeNode(Node parent)
	{
		super(3);
        m_parentNode = parent;
		m_nodeName = "#attr";
	}
	
	// /**
	// * Get the value of the node. For a text or attribute node, this is
	// * a string rendering of the text or attribute string
	// */
	public String getNodeValue()
	{
		StringBuffer retVal = new StringBuffer();
		Enumeration names = m_attrs.propertyNames();
		while (names.hasMoreElements() )
		{
			String thisName = (String)names.nextElement();
			String thisValue = m_attrs.getProperty(thisName);

			// Values containing a single quote are wrapped in double quotes; a value holding both
			// quote kinds is still emitted with double quotes.
			String delimiter = "'";
			if (0 <= thisValue.indexOf(delimiter) )
			{
				delimiter = "\"";
			}

			retVal.append(" " + thisName + "=" + delimiter + thisValue + delimiter);
		}

		return retVal.toString();
	}

	/**
	 * Retrieve the attributes of this node
	 */
	public Properties getAttrs()
	{
		// Returns a clone so callers cannot change this node's attributes through the returned
		// object.
		if (null == m_attrs)
		{
			return new Properties();
		}
		else
		{
			return (Properties)m_attrs.clone();
		}
	}

	/**
	 * Retrieve the value of an attribute
	 */
	public String getAttribute(String name)
	{
		// Returns null for an unknown name; Element.getAttribute turns that into an empty string.
		return m_attrs.getProperty(name);
	}

	/**
	 * Set the value of an attribute in this node
	 */
	public void setAttribute(String name, String newValue)
	{
		m_attrs.put(name, newValue);
	}

	/**
	 * Remove an attribute from this node
	 */
	public void removeAttribute(String name)
	{
		m_attrs.remove(name);
	}

	private void buildAttributes(char[] chars, int startPos, int endPos)
		throws ParseException
	{
		// unfortunately need to loop until found '='
		int lastEnd = startPos;
		// Scans for each '=' and reads the name backwards and the value forwards from it.
		for (int i = startPos; i < endPos; i++)
		{
			if ('=' == chars[i] )
			{
				// Name is searched from just before '=' back to the end of the previous value.
				String attrName = findAttributeName(chars, i-1, lastEnd);
				String attrValue = findAttributeValue(chars, i+1, endPos);

				m_attrs.put(attrName, attrValue);

				// increment counter and reinitialize lastEnd
				do {
					i++;
				} while (isWhitespace(chars[i]) );
				// i is now at the opening quote; skip both quotes and the value
				i += 2 + attrValue.length();
				lastEnd = i;
			}
		}
	}

	private String findAttributeName(char[] chars, int startPos, int endPos)
	{
		StringBuffer retVal = new StringBuffer();
		boolean inString = false;
		// Walks backwards, skipping leading whitespace, and stops at the first whitespace after
		// the name starts; the collected chars are reversed at the end.
		for (int i = startPos; i >= endPos; i--)
		{
			char c = chars[i];
			if (inString || isWhitespace(c) )
			{
				// allow whitespace only if not in string
			}
			else // not inString and current char is not whitespace
			{
				inString = true;
			}

			if (inString && isWhitespace(c) )
			{
				// done with name
				break;
			}
			else if (inString)
			{
				retVal.append(c);
			}
		}
		return retVal.reverse().toString();
	}

	private String findAttributeValue(char[] chars, int startPos, int endPos)
		throws ParseException
	{
		StringBuffer retVal = new StringBuffer();
		boolean inString = false;
		char startDelimiter = '\'';
		for (int i = startPos; i <= endPos; i++)
		{
			char c = chars[i];
			if (inString || isWhitespace(c) )
			{
				// allow whitespace only if not in string
			}
			else // not inString and current char is not whitespace
			{
				// expect single or double quote
				inString = true;
				// The first non-whitespace char is taken as the delimiter, so either quote type
				// works and the value ends at the matching one.
				startDelimiter = c;
				i++;
				c = chars[i];
			}

			if (inString && c == startDelimiter)
			{
				// done with value
				return retVal.toString();
			}
			else if (inString)
			{
				retVal.append(c);
			}
		}

		// Reached when no closing delimiter is found before endPos.
		throw new ParseException("Unterminated attribute value", chars, endPos);
	}

	/**
	 * Map of attributes.
	 */
	private Properties m_attrs = new Properties();

}
