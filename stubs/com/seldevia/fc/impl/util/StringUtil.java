// Stand-in for the repository client library: string helpers.
package com.seldevia.fc.impl.util;

public final class StringUtil
{
    private StringUtil()
    {
    }

    public static boolean isEmptyOrNull(String s)
    {
        return s == null || s.length() == 0;
    }
}
