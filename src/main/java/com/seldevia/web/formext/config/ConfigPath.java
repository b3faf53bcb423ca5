/*
 * Splits dotted lookup paths into segments, each an element name plus attribute filters, and tests
 * configuration elements against them. `parse` cuts the path at dots outside brackets and passes
 * each piece to `parseSegment`, which separates the name from its `[name=value]` filters and
 * strips quotes from the values. It also holds static helpers for scope attribute text:
 * `splitValues` turns a comma list with doubled-comma escapes into values, and `toBoolean` and
 * `toInteger` return null for blank text. None of it keeps state between calls.
 */
package com.seldevia.web.formext.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses configuration lookup paths. A path is a dot-separated list of segments; each segment is
 * an element name optionally followed by attribute filters, e.g.
 * <code>component[id=search].pages.start</code> or <code>a[type=x][name=y]</code>. Dots inside
 * brackets belong to the filter value, so <code>component[id=com.x.y]</code> is one segment.
 * Filter values may be quoted with ' or ".
 */
final class ConfigPath
{
    private ConfigPath()
    {
    }

    /**
     * One path segment: a name (may be empty, meaning any name) and attribute filters.
     */
    static final class Segment
    {
        final String m_name;
        final String[] m_filterNames;
        final String[] m_filterValues;

        /**
         * The two lists are read as parallel: filter name i pairs with value i, so they must be
         * the same length.
         */
        Segment(String name, List filterNames, List filterValues)
        {
            m_name = name;
            m_filterNames = (String[])filterNames.toArray(new String[filterNames.size()]);
            m_filterValues = (String[])filterValues.toArray(new String[filterValues.size()]);
        }

        /**
         * @return true if the element has this segment's name and all filter attribute values
         */
        boolean matches(IConfigElement element)
        {
            // An empty name skips the name check, so "[id=x]" matches an element of any name with
            // that id.
            if (m_name.length() > 0 && !m_name.equals(element.getName()))
            {
                return false;
            }
            for (int i = 0; i < m_filterNames.length; i++)
            {
                // A missing attribute fails the filter, since String.equals returns false for
                // null.
                if (!m_filterValues[i].equals(element.getAttributeValue(m_filterNames[i])))
                {
                    return false;
                }
            }
            return true;
        }

        /**
         * @return the value of the named filter, or null
         */
        String getFilterValue(String strName)
        {
            // With a repeated filter name the first value is returned, e.g. "a[id=x][id=y]" gives
            // "x".
            for (int i = 0; i < m_filterNames.length; i++)
            {
                if (m_filterNames[i].equals(strName))
                {
                    return m_filterValues[i];
                }
            }
            return null;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer(m_name);
            for (int i = 0; i < m_filterNames.length; i++)
            {
                buf.append('[').append(m_filterNames[i]).append('=').append(m_filterValues[i]).append(']');
            }
            return buf.toString();
        }
    }

    /**
     * Splits the path into its segments.
     */
    static Segment[] parse(String strPath)
    {
        List segments = new ArrayList();
        // Only null yields no segments; "" still yields one segment with an empty name, which
        // matches any element.
        if (strPath == null)
        {
            return new Segment[0];
        }
        int depth = 0;
        int start = 0;
        for (int i = 0; i < strPath.length(); i++)
        {
            char c = strPath.charAt(i);
            if (c == '[')
            {
                depth++;
            }
            else if (c == ']')
            {
                depth--;
            }
            else if (c == '.' && depth == 0)
            {
                segments.add(parseSegment(strPath.substring(start, i)));
                start = i + 1;
            }
        }
        // The text after the last top-level dot always becomes a segment, so "a." ends with an
        // empty segment.
        segments.add(parseSegment(strPath.substring(start)));
        return (Segment[])segments.toArray(new Segment[segments.size()]);
    }

    /**
     * Parses one segment such as <code>name[a=b][c='d']</code>.
     */
    static Segment parseSegment(String strSegment)
    {
        String segment = strSegment.trim();
        List names = new ArrayList(2);
        List values = new ArrayList(2);
        int idx = segment.indexOf('[');
        String name = (idx == -1) ? segment : segment.substring(0, idx).trim();
        while (idx != -1)
        {
            // The value ends at the first ']' after '[', so a value cannot contain ']'.
            int end = segment.indexOf(']', idx);
            if (end == -1)
            {
                // A filter missing its ']' takes the rest of the segment as its text.
                end = segment.length();
            }
            String filter = segment.substring(idx + 1, end);
            int eq = filter.indexOf('=');
            // A filter without '=' is dropped, so "a[x]" gives name "a" and no filters.
            if (eq != -1)
            {
                names.add(filter.substring(0, eq).trim());
                values.add(unquote(filter.substring(eq + 1).trim()));
            }
            // Text between a ']' and the next '[' is ignored.
            idx = (end < segment.length()) ? segment.indexOf('[', end) : -1;
        }
        return new Segment(name, names, values);
    }

    private static String unquote(String strValue)
    {
        if (strValue.length() >= 2)
        {
            char first = strValue.charAt(0);
            char last = strValue.charAt(strValue.length() - 1);
            // Quotes are stripped only when both ends carry the same quote mark; "'x\"" is kept as
            // it is.
            if ((first == '\'' || first == '"') && first == last)
            {
                return strValue.substring(1, strValue.length() - 1);
            }
        }
        return strValue;
    }

    /**
     * Splits a comma-separated scope value list. A doubled comma stands for a literal comma, so
     * "a,,b,c" gives "a,b" and "c".
     */
    static List splitValues(String strValues)
    {
        List result = new ArrayList(3);
        if (strValues == null)
        {
            return result;
        }
        StringBuffer current = new StringBuffer();
        for (int i = 0; i < strValues.length(); i++)
        {
            char c = strValues.charAt(i);
            if (c == ',')
            {
                // For "a,,,b" the commas at 1 and 2 form a literal comma and the one at 3
                // separates, giving "a," and "b".
                if (i + 1 < strValues.length() && strValues.charAt(i + 1) == ',')
                {
                    current.append(',');
                    i++;
                }
                else
                {
                    addValue(result, current);
                }
            }
            else
            {
                current.append(c);
            }
        }
        addValue(result, current);
        return result;
    }

    private static void addValue(List result, StringBuffer current)
    {
        String value = current.toString().trim();
        // Blank values are dropped, so "a,,b" yields one value while "a, ,b" yields "a" and "b".
        if (value.length() > 0)
        {
            result.add(value);
        }
        current.setLength(0);
    }

    static Boolean toBoolean(String strValue)
    {
        if (strValue == null)
        {
            return null;
        }
        String value = strValue.trim();
        // Boolean.valueOf gives true only for "true" in any case; any other non-blank text gives
        // false.
        return (value.length() == 0) ? null : Boolean.valueOf(value);
    }

    static Integer toInteger(String strValue)
    {
        if (strValue == null)
        {
            return null;
        }
        String value = strValue.trim();
        if (value.length() == 0)
        {
            return null;
        }
        try
        {
            // A leading sign is accepted; text that does not parse, or lies outside the int range,
            // gives null instead of an exception.
            return Integer.valueOf(value);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
