// Stand-in for the XML-application library: URI text helpers.
package com.seldevia.xml.common;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class DfURI
{
    /** Decodes %xx escapes (as UTF-8); '+' is kept as it is. */
    public static String decode(String uri)
    {
        if (uri == null || uri.indexOf('%') < 0)
            return uri;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < uri.length(); i++)
        {
            char c = uri.charAt(i);
            if (c == '%' && i + 2 < uri.length() && isHex(uri.charAt(i + 1)) && isHex(uri.charAt(i + 2)))
            {
                out.write(Integer.parseInt(uri.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
            {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c)
    {
        return Character.digit(c, 16) >= 0;
    }
}
