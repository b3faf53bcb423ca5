/*
 * Encodes text for a URL query as UTF-8 by delegating to java.net.URLEncoder, so the result does
 * not depend on the platform's default encoding.
 */
package com.seldevia.web.contentxfer_5_2_5.common;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a string for use in a URL query (<code>application/x-www-form-urlencoded</code>),
 * taking its characters as UTF-8 whatever the client's default encoding is.
 */
public class URLEncoder
{
    private URLEncoder()
    {
    }

    /**
     * A checked UnsupportedEncodingException cannot arise for "UTF-8", so callers get an unchecked
     * exception instead and need no try block.
     */
    public static String encode(String value)
    {
        try
        {
            return java.net.URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // every Java runtime supports UTF-8
            throw new IllegalStateException(e.getMessage());
        }
    }
}
