// Stand-in for the repository client library: reversible encoding of a password for URLs and files
// ("DM_ENCR_TEXT=" followed by the Base64 of the UTF-8 text). Text without the prefix is taken as it is.
package com.seldevia.fc.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class DfPasswordEncoder
{
    private static final String PREFIX = "DM_ENCR_TEXT=";

    private DfPasswordEncoder()
    {
    }

    public static String encode(String password)
    {
        if (password == null)
            return null;
        return PREFIX + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded)
    {
        if (encoded == null || !encoded.startsWith(PREFIX))
            return encoded;
        try
        {
            return new String(Base64.getDecoder().decode(encoded.substring(PREFIX.length())), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return encoded;
        }
    }
}
