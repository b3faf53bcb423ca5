package com.seldevia.web.env;

/**
 * Security contract with encryption of stored values (saved credentials).
 */
public interface ISecurityEx extends ISecurity
{
    /**
     * Encodes a value for storage; DES3Decode is its counterpart.
     */
    public String DES3Encode(String strValue);

    public String DES3Decode(String strValue);
}
