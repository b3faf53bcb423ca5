package com.seldevia.web.util;

/**
 * Escapes text for safe output into HTML pages: as element text, as attribute values and as
 * script string literals. unescape() reverses the HTML escaping.
 */
public class SafeHTMLString
{
    /**
     * Escapes text to be written as the content of an HTML element.
     *
     * @param strText the text, may be null
     * @return the escaped text; null for null
     */
    public static String escapeText(String strText)
    {
        return escapeHtml(strText);
    }

    /**
     * Escapes text to be written as an HTML attribute value, quoted with ' or ".
     *
     * @param strText the text, may be null
     * @return the escaped text; null for null
     */
    public static String escapeAttribute(String strText)
    {
        // Both quote characters are escaped, so the value cannot end an attribute quoted with
        // either one.
        return escapeHtml(strText);
    }

    /**
     * Escapes text to be placed inside a script string literal quoted with ' or ". Quotes and
     * the HTML-sensitive characters are written as \\uXXXX escapes, so the literal is also safe
     * inside an HTML attribute or a script block.
     *
     * @param strText the text, may be null
     * @return the escaped text; null for null
     */
    public static String escapeScriptLiteral(String strText)
    {
        if (strText == null)
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(strText.length() + 16);
        for (int i = 0; i < strText.length(); i++)
        {
            char c = strText.charAt(i);
            switch (c)
            {
                case '\\':
                    buf.append("\\\\");
                    break;
                case '\n':
                    buf.append("\\n");
                    break;
                case '\r':
                    buf.append("\\r");
                    break;
                case '\t':
                    buf.append("\\t");
                    break;
                case '\'':
                case '"':
                case '<':
                case '>':
                case '&':
                // U+2028 and U+2029 are line terminators in script source, so left raw they would
                // cut the literal short.
                case '\u2028':
                case '\u2029':
                    buf.append("\\u");
                    String hex = Integer.toHexString(c);
                    for (int n = hex.length(); n < 4; n++)
                    {
                        buf.append('0');
                    }
                    buf.append(hex);
                    break;
                default:
                    buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Replaces HTML character references (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;
     * &amp;nbsp; and numeric ones) by the characters they stand for. Unknown references stay.
     *
     * @param strText the text, may be null
     * @return the unescaped text; null for null
     */
    public static String unescape(String strText)
    {
        // Text without '&' cannot hold a reference and is returned as the same instance.
        if (strText == null || strText.indexOf('&') == -1)
        {
            return strText;
        }
        StringBuffer buf = new StringBuffer(strText.length());
        int i = 0;
        int len = strText.length();
        while (i < len)
        {
            char c = strText.charAt(i);
            int semi = (c == '&') ? strText.indexOf(';', i + 1) : -1;
            // A reference may have at most nine characters between '&' and ';'. "&#x10FFFF;" (semi
            // - i = 9) is decoded; longer runs stay text.
            if (semi != -1 && semi - i <= 10)
            {
                String entity = strText.substring(i + 1, semi);
                int ch = -1;
                if (entity.equals("amp"))
                    ch = '&';
                else if (entity.equals("lt"))
                    ch = '<';
                else if (entity.equals("gt"))
                    ch = '>';
                else if (entity.equals("quot"))
                    ch = '"';
                else if (entity.equals("apos"))
                    ch = '\'';
                else if (entity.equals("nbsp"))
                    ch = '\u00a0';
                else if (entity.length() > 1 && entity.charAt(0) == '#')
                {
                    try
                    {
                        // "&#x;" and "&#;" end up as text: the first fails to parse, and the
                        // second is excluded by the length check above.
                        if (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')
                            ch = Integer.parseInt(entity.substring(2), 16);
                        else
                            ch = Integer.parseInt(entity.substring(1));
                    }
                    catch (NumberFormatException e)
                    {
                        ch = -1;
                    }
                }
                // Negative values (such as "&#-5;") and values above U+10FFFF stay text.
                // appendCodePoint writes a surrogate pair above U+FFFF.
                if (ch >= 0 && ch <= Character.MAX_CODE_POINT)
                {
                    buf.appendCodePoint(ch);
                    i = semi + 1;
                    continue;
                }
            }
            // Only the '&' is copied here, and the scan continues at the next character, so an
            // unknown reference passes through unchanged.
            buf.append(c);
            i++;
        }
        return buf.toString();
    }

    private static String escapeHtml(String strText)
    {
        if (strText == null)
        {
            return null;
        }
        // The buffer is created only at the first character needing escaping, so unchanged text is
        // returned as the same instance.
        StringBuffer buf = null;
        for (int i = 0; i < strText.length(); i++)
        {
            char c = strText.charAt(i);
            String rep = null;
            switch (c)
            {
                case '&':
                    rep = "&amp;";
                    break;
                case '<':
                    rep = "&lt;";
                    break;
                case '>':
                    rep = "&gt;";
                    break;
                case '"':
                    rep = "&quot;";
                    break;
                case '\'':
                    // The numeric form is used because &apos; is not defined in HTML 4.
                    rep = "&#39;";
                    break;
                default:
                    break;
            }
            if (rep != null && buf == null)
            {
                buf = new StringBuffer(strText.length() + 16);
                // The untouched prefix before the first escaped character is copied once.
                buf.append(strText.substring(0, i));
            }
            if (buf != null)
            {
                if (rep != null)
                    buf.append(rep);
                else
                    buf.append(c);
            }
        }
        return buf == null ? strText : buf.toString();
    }
}
