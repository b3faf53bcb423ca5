package com.seldevia.web.env;

/**
 * Security contract of an environment: encoding of values (passwords) sent to the client.
 */
public interface ISecurity
{
    /**
     * Encodes a value before it goes to the client; decode handles what comes back.
     */
    public String encode(String strValue);

    public String decode(String strValue);
}
