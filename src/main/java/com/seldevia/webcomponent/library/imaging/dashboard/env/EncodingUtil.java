package com.seldevia.webcomponent.library.imaging.dashboard.env;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * URL encoding and decoding of the values exchanged between the dashboard pages and servlets
 * (UTF-8).
 */
public final class EncodingUtil
{
    /**
     * The JVM always supports UTF-8, so the UnsupportedEncodingException catches below are not
     * expected to run.
     */
    private static final String UTF_8 = "UTF-8";

    private EncodingUtil()
    {
    }

    /**
     * Decodes a URL encoded UTF-8 value; null stays null.
     */
    public static String decodeString(String value)
    {
        return decode(value, UTF_8);
    }

    /**
     * Decodes a URL encoded value in the character encoding of the response.
     */
    public static String decodeString(String value, HttpServletResponse response)
    {
        String encoding = response.getCharacterEncoding();
        // A response with no character encoding set falls back to UTF-8.
        return decode(value, (encoding != null) ? encoding : UTF_8);
    }

    /**
     * URL encodes a value in UTF-8, spaces as %20 so that script decoding gives them back; null
     * gives "".
     */
    public static String urlEencodeString(String value)
    {
        if (value == null)
            return "";
        try
        {
            // URLEncoder writes a space as "+" and a literal "+" as "%2B", so this replace only
            // changes spaces: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(value, UTF_8).replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Reads a request value that the container decoded as ISO-8859-1 again as text in the
     * character encoding of the response.
     */
    public static String toUTF8(String value, HttpServletResponse response)
    {
        if (value == null)
            return null;
        String encoding = response.getCharacterEncoding();
        try
        {
            // ISO-8859-1 maps each char back to one byte, which recovers the request bytes before
            // they are read again: "Ã©" gives bytes C3 A9, which read as UTF-8 is "é".
            return new String(value.getBytes("ISO-8859-1"), (encoding != null) ? encoding : UTF_8);
        }
        catch (UnsupportedEncodingException e)
        {
            // An encoding name the JVM does not know leaves the value as it was received.
            return value;
        }
    }

    private static String decode(String value, String encoding)
    {
        if (value == null)
            return null;
        try
        {
            return URLDecoder.decode(value, encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
