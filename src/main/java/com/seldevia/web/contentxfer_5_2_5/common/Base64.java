package com.seldevia.web.contentxfer_5_2_5.common;

/**
 * Class used for encoding/decoding input with Base64 (strings are taken as
 * UTF-8). The work is done by the web utility class of the same name, so the
 * applets and the server encode alike.
 *
 * @see com.seldevia.web.util.Base64
 */
public class Base64
{
    /**
     * Only static methods, so this class is never instantiated.
     */
    private Base64()
    {
    }

    public static String decode(String data)
    {
        // Each method only delegates, so results always equal those of
        // com.seldevia.web.util.Base64 for the same input.
        return com.seldevia.web.util.Base64.decode(data);
    }

    public static String encode(String data)
    {
        return com.seldevia.web.util.Base64.encode(data);
    }

    public static String encodeBytes(byte[] data)
    {
        return com.seldevia.web.util.Base64.encodeBytes(data);
    }

    public static byte[] decodeBytes(String encoded)
    {
        return com.seldevia.web.util.Base64.decodeBytes(encoded);
    }
}
