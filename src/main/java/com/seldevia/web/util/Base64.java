package com.seldevia.web.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 encoding (RFC 2045 alphabet, with padding) of bytes and of strings; strings are taken
 * as UTF-8. Decoding ignores line breaks and other characters outside the alphabet.
 */
public class Base64
{
    private static final String CHARSET = "UTF-8";

    /**
     * @param data the text, may be null
     * @return the Base64 form of its UTF-8 bytes; null for null
     */
    public static String encode(String data)
    {
        if (data == null)
        {
            return null;
        }
        try
        {
            // UTF-8 is a charset every Java platform must support, so this exception is not
            // expected.
            return encodeBytes(data.getBytes(CHARSET));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * @param encoded Base64 text made by encode(), may be null
     * @return the decoded text; null for null
     */
    public static String decode(String encoded)
    {
        if (encoded == null)
        {
            return null;
        }
        try
        {
            return new String(decodeBytes(encoded), CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * @param data the bytes, may be null
     * @return their Base64 form; null for null
     */
    public static String encodeBytes(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        // The basic encoder writes padded output without line breaks; the bytes of "abc" give
        // "YWJj".
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * @param encoded Base64 text, may be null
     * @return the decoded bytes; null for null
     */
    public static byte[] decodeBytes(String encoded)
    {
        if (encoded == null)
        {
            return null;
        }
        // The MIME decoder skips characters outside the alphabet, so text wrapped with line breaks
        // still decodes.
        return java.util.Base64.getMimeDecoder().decode(encoded);
    }
}
