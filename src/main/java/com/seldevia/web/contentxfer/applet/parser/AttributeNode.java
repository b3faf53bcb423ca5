/*
 * Holds one element's attributes as name/value pairs in a Properties table. The pairs are either
 * parsed from the characters between the tag name and the end of the start tag, or set one at a
 * time through the accessors. Parsing finds each '=', then reads the name backwards from it and
 * the delimited value forwards from it. getNodeValue writes the table back out as attribute text.
 * The node refers to its parent but is not added to the parent's children, so tree walks do not
 * reach it.
 */
package com.seldevia.web.contentxfer.applet.parser;

import java.util.Enumeration;
import java.util.Properties;

public class AttributeNode extends Node
{
    public AttributeNode(Node parent, char[] ca, int start, int end) throws ParseException
    {
        super(Node.ATTRIBUTE_NODE);
        m_parentNode = parent;
        buildAttributes(ca, start, end);
        m_nodeName = "#attr";
    }

    public AttributeNode(Node parent)
    {
        super(Node.ATTRIBUTE_NODE);
        m_parentNode = parent;
        m_nodeName = "#attr";
    }

    public String getNodeValue()
    {
        StringBuffer retVal = new StringBuffer();
        for(Enumeration en = m_attrs.propertyNames(); en.hasMoreElements();)
        {
            String thisName = (String)en.nextElement();
            String thisValue = m_attrs.getProperty(thisName);
            String delimiter = "'";
            // A value containing a single quote is wrapped in double quotes instead, so the value
            // it's gives name="it's". Pairs come out in Properties enumeration order, not source
            // order.
            if(-1 != thisValue.indexOf("'"))
                delimiter = "\"";
            retVal.append(" " + thisName + "=" + delimiter + thisValue + delimiter);
        }
        return retVal.toString();
    }

    public Properties getAttrs()
    {
        if(null == m_attrs)
            return new Properties();
        // A copy is returned, so changes made to it do not reach this node.
        return (Properties)m_attrs.clone();
    }

    public String getAttribute(String name)
    {
        return m_attrs.getProperty(name);
    }

    public void setAttribute(String name, String value)
    {
        m_attrs.put(name, value);
    }

    public void removeAttribute(String name)
    {
        m_attrs.remove(name);
    }

    private void buildAttributes(char ca[], int start, int end)
        throws ParseException
    {
        int lastEnd = start;
        for(int i = start; i < end; i++)
            if('=' == ca[i])
            {
                // The name is the last run of non-whitespace before the '=', searched no further
                // back than just past the previous value.
                String attrName = findAttributeName(ca, i - 1, lastEnd);
                String attrValue = findAttributeValue(ca, i + 1, end);
                m_attrs.put(attrName, attrValue);
                while(isWhitespace(ca[++i]));
                // The skip above leaves i on the opening delimiter, and adding 2 plus the value
                // length puts i one past the closing delimiter. For a='xy' with '=' at 10, i goes
                // to 11 and then 15, just after the closing quote at 14. This means a '=' inside a
                // value is never taken as a new attribute.
                i += 2 + attrValue.length();
                lastEnd = i;
            }

    }

    private String findAttributeName(char[] ca, int index, int start)
    {
        StringBuffer retVal = new StringBuffer();
        boolean inString = false;
        for(int i = index; i >= start; i--)
        {
            char c = ca[i];
            if(!inString && !isWhitespace(c))
                inString = true;
            if(inString && isWhitespace(c))
                break;
            if(inString)
                retVal.append(c);
        }

        return retVal.reverse().toString();
    }

    private String findAttributeValue(char ca[], int index, int end)
        throws ParseException
    {
        StringBuffer retVal = new StringBuffer();
        boolean inString = false;
        char startDelimiter = '\'';
        for(int i = index; i <= end; i++)
        {
            char c = ca[i];
            if(!inString && !isWhitespace(c))
            {
                inString = true;
                // Whatever non-whitespace character comes first after '=' becomes the delimiter.
                // The value ends at the next occurrence of that same character, and neither
                // delimiter is kept.
                startDelimiter = c;
                c = ca[++i];
            }
            if(inString && c == startDelimiter)
                return retVal.toString();
            if(inString)
                retVal.append(c);
        }

        // Reached when no closing delimiter appears up to end, which is scanned inclusively.
        throw new ParseException("Unterminated attribute value", ca, end);
    }

    private Properties m_attrs = new Properties();
}
