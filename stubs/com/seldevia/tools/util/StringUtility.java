// Stand-in for the forms-engine tool library: string and stream helpers.
package com.seldevia.tools.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

public class StringUtility
{
    public static boolean isEmptyOrNull(String value)
    {
        return value == null || value.length() == 0;
    }

    /** Replaces every occurrence of a text (not a pattern). */
    public static String replace(String value, String from, String to)
    {
        if (value == null || from == null || from.length() == 0)
            return value;
        StringBuffer result = new StringBuffer();
        int start = 0;
        int index;
        while ((index = value.indexOf(from, start)) >= 0)
        {
            result.append(value, start, index).append(to);
            start = index + from.length();
        }
        return result.append(value.substring(start)).toString();
    }

    public static float toFloat(String value, float defaultValue)
    {
        if (value == null)
            return defaultValue;
        try
        {
            return Float.parseFloat(value.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /** The rest of a stream, copied into a byte buffer. */
    public static ByteArrayOutputStream getOutputStream(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null)
            return out;
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out;
    }

    public static ByteArrayOutputStream getOutputStream(ByteArrayInputStream in) throws IOException
    {
        return getOutputStream((InputStream) in);
    }

    /** A document serialised as UTF-8 XML. */
    public static ByteArrayOutputStream getOutputStream(Document document)
    {
        return DOMUtility.getByteArrayOutputStream(document);
    }
}
