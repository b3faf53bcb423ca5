package com.seldevia.web.common;

import java.io.UnsupportedEncodingException;

/**
 * A Base64 variant for cookie names and values: '_' stands for '/' and there is no padding, so
 * the result holds only letters, digits, '+' and '_'. Decoding throws IllegalArgumentException
 * for text that is not in this form.
 */
public class PseudoBase64
{
    private static final String CHARSET = "UTF-8";

    /**
     * @param str the text
     * @return the encoded form of its UTF-8 bytes
     */
    public static String encodeString(String str)
    {
        try
        {
            // Every Java platform supports UTF-8, so this catch is not expected to run.
            byte[] bytes = str.getBytes(CHARSET);
            return encodeBytes(bytes, 0, bytes.length);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * @param str text made by encodeString()
     * @return the decoded text
     * @throws IllegalArgumentException if the text is not validly encoded
     */
    public static String decodeString(String str)
    {
        try
        {
            byte[] bytes = str.getBytes(CHARSET);
            return new String(decode(bytes, 0, bytes.length), CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Encodes part of a byte array.
     *
     * @param bytes the bytes
     * @param offset the first byte to encode
     * @param length the number of bytes to encode
     * @return the encoded text
     */
    public static String encodeBytes(byte[] bytes, int offset, int length)
    {
        // Out-of-range offset or length throws IndexOutOfBoundsException from arraycopy.
        byte[] part = new byte[length];
        System.arraycopy(bytes, offset, part, 0, length);
        // For example, bytes 0xFB 0xFF are "+/8=" in standard Base64. Without padding they become
        // "+/8", and after the replace "+_8".
        String encoded = java.util.Base64.getEncoder().withoutPadding().encodeToString(part);
        return encoded.replace('/', '_');
    }

    /**
     * Decodes part of a byte array holding encoded text.
     *
     * @param bytes the encoded characters
     * @param offset the first character
     * @param length the number of characters
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text is not validly encoded
     */
    public static byte[] decode(byte[] bytes, int offset, int length)
    {
        byte[] part = new byte[length];
        for (int i = 0; i < length; i++)
        {
            byte b = bytes[offset + i];
            // The encoder never produces '/' or '=', so they are rejected here rather than being
            // accepted by the standard decoder.
            if (b == '/' || b == '=')
            {
                throw new IllegalArgumentException("Not a PseudoBase64 character: " + (char)b);
            }
            part[i] = (b == '_') ? (byte)'/' : b;
        }
        // The standard decoder accepts missing padding. It throws IllegalArgumentException for
        // characters outside the alphabet, including the bytes of any non-ASCII character, and for
        // an impossible length such as 4n+1.
        return java.util.Base64.getDecoder().decode(part);
    }
}
