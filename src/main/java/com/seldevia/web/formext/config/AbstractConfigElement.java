/*
 * Each typed getter passes the raw text from the basic accessors to ConfigPath.toBoolean or
 * toInteger. Each name-based child lookup parses the name into a ConfigPath segment and tests it
 * against getChildElements in iteration order. Descendant lookups walk the parsed path one segment
 * at a time from this element, and the value variants chain on top of these.
 */
package com.seldevia.web.formext.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the derived read methods of IConfigElement (typed values, filtered children,
 * descendant paths) on top of the basic accessors.
 */
abstract class AbstractConfigElement implements IConfigElement
{
    public Boolean getValueAsBoolean()
    {
        return ConfigPath.toBoolean(getValue());
    }

    public Integer getValueAsInteger()
    {
        return ConfigPath.toInteger(getValue());
    }

    public Boolean getAttributeValueAsBoolean(String strName)
    {
        return ConfigPath.toBoolean(getAttributeValue(strName));
    }

    public Integer getAttributeValueAsInteger(String strName)
    {
        return ConfigPath.toInteger(getAttributeValue(strName));
    }

    public IConfigElement getChildElement(String strName)
    {
        // The name is parsed once and tested against each child. The first match in iteration
        // order wins, so when several children match, only the earliest is returned.
        ConfigPath.Segment segment = ConfigPath.parseSegment(strName);
        for (Iterator it = getChildElements(); it.hasNext();)
        {
            IConfigElement child = (IConfigElement)it.next();
            if (segment.matches(child))
            {
                return child;
            }
        }
        return null;
    }

    public Iterator getChildElements(String strName)
    {
        ConfigPath.Segment segment = ConfigPath.parseSegment(strName);
        // Matches go into a new list, so the returned iterator lists them in child order and is
        // empty when nothing matches.
        List list = new ArrayList();
        for (Iterator it = getChildElements(); it.hasNext();)
        {
            IConfigElement child = (IConfigElement)it.next();
            if (segment.matches(child))
            {
                list.add(child);
            }
        }
        return list.iterator();
    }

    public String getChildValue(String strName)
    {
        IConfigElement child = getChildElement(strName);
        // A missing child yields null, and the typed variants then pass that null on to the
        // ConfigPath conversion.
        return (child == null) ? null : child.getValue();
    }

    public Boolean getChildValueAsBoolean(String strName)
    {
        return ConfigPath.toBoolean(getChildValue(strName));
    }

    public Integer getChildValueAsInteger(String strName)
    {
        return ConfigPath.toInteger(getChildValue(strName));
    }

    public IConfigElement getDescendantElement(String strPath)
    {
        ConfigPath.Segment[] segments = ConfigPath.parse(strPath);
        IConfigElement current = this;
        // The walk stops at the first segment with no matching child, so a path like "a.b.c" with
        // no "b" gives null. A path of zero segments returns this element itself.
        for (int i = 0; current != null && i < segments.length; i++)
        {
            // Each segment is handed back as text, so the current element's own getChildElement,
            // which may be another implementation, parses it again.
            current = current.getChildElement(segments[i].toString());
        }
        return current;
    }

    public String getDescendantValue(String strPath)
    {
        IConfigElement element = getDescendantElement(strPath);
        return (element == null) ? null : element.getValue();
    }

    public Boolean getDescendantValueAsBoolean(String strPath)
    {
        return ConfigPath.toBoolean(getDescendantValue(strPath));
    }

    public Integer getDescendantValueAsInteger(String strPath)
    {
        return ConfigPath.toInteger(getDescendantValue(strPath));
    }

    /**
     * Writes the element as XML text (for tracing and the component info page).
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer(128);
        buf.append('<').append(getName());
        for (Iterator it = getAttributeNames(); it.hasNext();)
        {
            String name = (String)it.next();
            buf.append(' ').append(name).append("=\"").append(getAttributeValue(name)).append('"');
        }
        buf.append('>');
        String value = getValue();
        // A null value adds no text, so the element's children follow the opening tag directly.
        if (value != null)
        {
            buf.append(value);
        }
        for (Iterator it = getChildElements(); it.hasNext();)
        {
            // Each child is written through its own toString, after this element's text value.
            buf.append(it.next().toString());
        }
        buf.append("</").append(getName()).append('>');
        return buf.toString();
    }
}
