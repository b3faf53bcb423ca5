// Stand-in for the operating system call class of another vendor's Java VM: only the expansion of
// %NAME% environment references, done with this process's environment.
package com.ms.win32;

import java.util.Map;

public class Kernel32
{
    /**
     * Replaces each %NAME% in src with the value of the environment variable NAME (names compared
     * ignoring case); unknown references stay as they are. The result is appended to dst.
     *
     * @return the length of the expanded string plus one (for the terminating character), or 0 when
     *         it does not fit into size characters (dst is then left unchanged)
     */
    public static int ExpandEnvironmentStrings(String src, StringBuffer dst, int size)
    {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < src.length())
        {
            char c = src.charAt(i);
            int end = (c == '%') ? src.indexOf('%', i + 1) : -1;
            if (end > i + 1)
            {
                String name = src.substring(i + 1, end);
                String value = getenv(name);
                if (value != null)
                {
                    out.append(value);
                    i = end + 1;
                    continue;
                }
            }
            out.append(c);
            i++;
        }
        // When the result does not fit, this stub gives 0, unlike Win32, which gives the size it
        // needs.
        if (out.length() + 1 > size)
            return 0;
        dst.append(out);
        return out.length() + 1;
    }

    private static String getenv(String name)
    {
        String value = System.getenv(name);
        if (value == null)
        {
            for (Map.Entry<String, String> e : System.getenv().entrySet())
            {
                if (e.getKey().equalsIgnoreCase(name))
                    return e.getValue();
            }
        }
        return value;
    }
}
