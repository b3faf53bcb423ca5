// Stand-in for the configuration service library: its string helper.
package com.seldevia.services.config.util;

public final class StringUtil
{
    private StringUtil()
    {
    }

    /**
     * Replaces every occurrence of a text by another; the source is returned as is when the text is null or empty.
     */
    public static String replace(String source, String oldText, String newText)
    {
        if (source == null || oldText == null || oldText.length() == 0)
            return source;
        StringBuilder out = new StringBuilder(source.length());
        int from = 0;
        int at;
        while ((at = source.indexOf(oldText, from)) >= 0)
        {
            out.append(source, from, at).append(newText == null ? "" : newText);
            from = at + oldText.length();
        }
        return out.append(source.substring(from)).toString();
    }
}
