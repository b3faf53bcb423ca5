package com.seldevia.web.common;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An ordered list of name/value arguments, as passed to components, actions and event handlers.
 * A name may hold several values; get() returns the first one and getValues() all of them.
 * Names keep the order in which they were first added.
 *
 * Seen as a Map, each name maps to its first value.
 */
public class ArgumentList extends AbstractMap<String, String> implements Serializable
{
    /** Character set used by encode() and decode(). */
    private static final String ENCODING = "UTF-8";

    /** name -> List of String values, in insertion order. */
    private LinkedHashMap<String, List<String>> m_args = new LinkedHashMap<String, List<String>>();

    /**
     * Creates an empty argument list.
     */
    public ArgumentList()
    {
    }

    /**
     * Creates a copy of the given argument list; later changes to either list do not affect the
     * other.
     *
     * @param args the list to copy, may be null
     */
    public ArgumentList(ArgumentList args)
    {
        if (args != null)
        {
            // add() builds new value lists, so the copy shares no list with args.
            add(args);
        }
    }

    /**
     * Adds a value to the named argument, after any values it already holds.
     *
     * @param name the argument name
     * @param value the value
     * @return this list
     */
    public ArgumentList add(String name, String value)
    {
        List<String> values = m_args.get(name);
        if (values == null)
        {
            // Capacity 1: a name usually holds one value.
            values = new ArrayList<String>(1);
            // A name's place in the order is fixed here, on its first value; further values do not
            // move it.
            m_args.put(name, values);
        }
        values.add(value);
        return this;
    }

    /**
     * Adds each of the values to the named argument.
     *
     * @param name the argument name
     * @param values the values, may be null
     */
    public void add(String name, String[] values)
    {
        if (values == null)
        {
            return;
        }
        for (int i = 0; i < values.length; i++)
        {
            add(name, values[i]);
        }
    }

    /**
     * Adds all the arguments of another list to this one.
     *
     * @param args the arguments to add, may be null
     */
    public void add(ArgumentList args)
    {
        if (args == null)
        {
            return;
        }
        for (Iterator<String> names = args.nameIterator(); names.hasNext();)
        {
            String name = names.next();
            // Never null here, as the name comes from the list's own names.
            add(name, args.getValues(name));
        }
    }

    /**
     * Replaces all values of the named argument with the given value. A null value removes the
     * argument.
     *
     * @param name the argument name
     * @param value the new value
     * @return the previous first value, or null
     */
    public String replace(String name, String value)
    {
        // Removing first puts the name at the end of the order; a null value only removes it.
        String old = remove(name);
        if (value != null)
        {
            add(name, value);
        }
        return old;
    }

    /**
     * Returns the first value of the named argument.
     *
     * @param name the argument name
     * @return the first value, or null if the argument is not present
     */
    public String get(Object name)
    {
        List<String> values = m_args.get(name);
        // A stored null value also returns null, so get() cannot tell it from a missing name;
        // containsKey() can.
        if (values == null || values.isEmpty())
        {
            return null;
        }
        return values.get(0);
    }

    /**
     * Returns all values of the named argument.
     *
     * @param name the argument name
     * @return the values; null if the argument is not present
     */
    public String[] getValues(String name)
    {
        List<String> values = m_args.get(name);
        if (values == null)
        {
            return null;
        }
        // A new array each call; changing it leaves the list unchanged.
        return values.toArray(new String[values.size()]);
    }

    /**
     * @param name the argument name
     * @return true if the named argument holds more than one value
     */
    public boolean hasMultipleValues(String name)
    {
        List<String> values = m_args.get(name);
        return values != null && values.size() > 1;
    }

    /**
     * Removes the named argument with all its values.
     *
     * @param name the argument name
     * @return the first value it held, or null
     */
    public String remove(Object name)
    {
        List<String> values = m_args.remove(name);
        if (values == null || values.isEmpty())
        {
            return null;
        }
        return values.get(0);
    }

    /**
     * @return an iterator over the argument names (each name once)
     */
    public Iterator<String> nameIterator()
    {
        return m_args.keySet().iterator();
    }

    public boolean isEmpty()
    {
        return m_args.isEmpty();
    }

    public boolean containsKey(Object name)
    {
        return m_args.containsKey(name);
    }

    public int size()
    {
        // Counts names, not values: "a=1&a=2" has size 1.
        return m_args.size();
    }

    public void clear()
    {
        m_args.clear();
    }

    /**
     * Map form of replace(): the name then holds the one value.
     */
    public String put(String name, String value)
    {
        // Unlike replace(), a null value is stored rather than removing the name. Either way the
        // name moves to the end.
        String old = get(name);
        remove(name);
        add(name, value);
        return old;
    }

    /**
     * Map view: one entry per name, holding its first value.
     */
    public Set<Map.Entry<String, String>> entrySet()
    {
        return new AbstractSet<Map.Entry<String, String>>()
        {
            public int size()
            {
                return m_args.size();
            }

            public Iterator<Map.Entry<String, String>> iterator()
            {
                final Iterator<Map.Entry<String, List<String>>> it = m_args.entrySet().iterator();
                return new Iterator<Map.Entry<String, String>>()
                {
                    public boolean hasNext()
                    {
                        return it.hasNext();
                    }

                    public Map.Entry<String, String> next()
                    {
                        Map.Entry<String, List<String>> e = it.next();
                        List<String> values = e.getValue();
                        // Entries are immutable snapshots; setValue() throws
                        // UnsupportedOperationException, so changes go through put().
                        return new AbstractMap.SimpleImmutableEntry<String, String>(e.getKey(),
                                values.isEmpty() ? null : values.get(0));
                    }

                    public void remove()
                    {
                        // Removing through the iterator drops the name with all its values.
                        it.remove();
                    }
                };
            }
        };
    }

    /**
     * Encodes the list as a single string, "name=value&name=value...", with names and values
     * URL-encoded; a name with several values appears once per value. decode() reverses it.
     *
     * @param args the arguments
     * @return the encoded string
     */
    public static String encode(ArgumentList args)
    {
        StringBuilder buf = new StringBuilder(64);
        if (args == null)
        {
            // A null list encodes like an empty one, and decode("") gives an empty list back.
            return "";
        }
        try
        {
            for (Iterator<String> names = args.nameIterator(); names.hasNext();)
            {
                String name = names.next();
                String[] values = args.getValues(name);
                // getValues() is never null here, since the name comes from the list's own names.
                for (int i = 0; i < values.length; i++)
                {
                    if (buf.length() > 0)
                    {
                        buf.append('&');
                    }
                    // URLEncoder escapes '&' and '=' and turns spaces into '+', so names and
                    // values cannot break the pairs: name "a b", value "x&y" gives "a+b=x%26y".
                    buf.append(URLEncoder.encode(name, ENCODING));
                    buf.append('=');
                    // A null value is written as "name=", which decode() reads back as "", not
                    // null.
                    if (values[i] != null)
                    {
                        buf.append(URLEncoder.encode(values[i], ENCODING));
                    }
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java runtime supports UTF-8, so this is not expected to happen.
            throw new WrapperRuntimeException(e);
        }
        return buf.toString();
    }

    /**
     * Decodes a string made by encode() into an argument list.
     *
     * @param encoded the encoded string, may be null or empty
     * @return the argument list
     */
    public static ArgumentList decode(String encoded)
    {
        ArgumentList args = new ArgumentList();
        if (encoded == null || encoded.length() == 0)
        {
            return args;
        }
        try
        {
            int start = 0;
            // "<=" lets the text after the last '&' be read. For "a=1&b=2": "a=1" ends at 3, start
            // 4; no further '&' so end is 7, "b=2", start 8 ends the loop.
            while (start <= encoded.length())
            {
                int end = encoded.indexOf('&', start);
                if (end == -1)
                {
                    end = encoded.length();
                }
                String pair = encoded.substring(start, end);
                // Empty pieces from "&&" or a leading or trailing '&' are skipped.
                if (pair.length() > 0)
                {
                    int eq = pair.indexOf('=');
                    if (eq == -1)
                    {
                        // A piece without '=' adds the name with an empty value.
                        args.add(URLDecoder.decode(pair, ENCODING), "");
                    }
                    else
                    {
                        // Split at the first '='; the rest, even with more '=', is the value. A
                        // malformed % escape makes URLDecoder throw IllegalArgumentException,
                        // which is not caught here.
                        args.add(URLDecoder.decode(pair.substring(0, eq), ENCODING),
                                 URLDecoder.decode(pair.substring(eq + 1), ENCODING));
                    }
                }
                start = end + 1;
            }
        }
        catch (UnsupportedEncodingException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return args;
    }

    /**
     * @return the arguments in encoded form, for tracing
     */
    public String toString()
    {
        return encode(this);
    }
}
