/*
 * Null-tolerant static string helpers: substring and character replacement, splitting by a whole
 * separator or by delimiter characters, joining, backslash escaping for script literals, a %uXXXX
 * escape with its reverse, and unsigned power-of-two radix formatting. The methods are independent
 * except that unicodeUnescape reverses unicodeEscape and relies on the private isHex check, and
 * toUnsignedString takes its digits from the DIGITS table.
 */
package com.seldevia.web.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String helpers used throughout the web framework.
 */
public class StringUtil
{
    private static final char[] DIGITS = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
        'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
        'w', 'x', 'y', 'z'
    };

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Replaces every occurrence of a string with another.
     *
     * @param strSource the text, may be null
     * @param strFind the text to find
     * @param strReplace the replacement
     * @return the new text; null for a null source
     */
    public static String replace(String strSource, String strFind, String strReplace)
    {
        // An empty search string is returned unchanged; searching for it would match at every
        // index.
        if (strSource == null || strFind == null || strFind.length() == 0)
        {
            return strSource;
        }
        int index = strSource.indexOf(strFind);
        if (index == -1)
        {
            return strSource;
        }
        // A null replacement deletes every occurrence; e.g. replace("a-b-c", "-", null) gives
        // "abc".
        if (strReplace == null)
        {
            strReplace = "";
        }
        StringBuffer buf = new StringBuffer(strSource.length() + 16);
        int start = 0;
        while (index != -1)
        {
            buf.append(strSource.substring(start, index)).append(strReplace);
            // The search continues after the replaced text, so matches never overlap;
            // replace("aaa", "aa", "b") gives "ba".
            start = index + strFind.length();
            index = strSource.indexOf(strFind, start);
        }
        buf.append(strSource.substring(start));
        return buf.toString();
    }

    /**
     * Replaces each of the given characters with one character.
     *
     * @param strSource the text, may be null
     * @param chFind the characters to replace
     * @param chReplace the replacement
     * @return the new text; null for a null source
     */
    public static String replace(String strSource, char[] chFind, char chReplace)
    {
        if (strSource == null || chFind == null)
        {
            return strSource;
        }
        char[] chars = strSource.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            // The inner loop stops at the first match, since the character has already been
            // replaced.
            for (int j = 0; j < chFind.length; j++)
            {
                if (chars[i] == chFind[j])
                {
                    chars[i] = chReplace;
                    break;
                }
            }
        }
        return new String(chars);
    }

    /**
     * Splits a string at each occurrence of the separator (a whole string, not a set of
     * characters). Empty parts between separators are kept.
     *
     * @param strSource the text, may be null
     * @param strSeparator the separator
     * @return the parts; an empty array for a null or empty text
     */
    public static String[] split(String strSource, String strSeparator)
    {
        if (strSource == null || strSource.length() == 0)
        {
            return new String[0];
        }
        List parts = new ArrayList();
        int start = 0;
        int index = strSource.indexOf(strSeparator);
        // An empty separator leaves the whole text as the only part; otherwise "a,,b," split at
        // "," gives "a", "", "b", "".
        while (index != -1 && strSeparator.length() > 0)
        {
            parts.add(strSource.substring(start, index));
            start = index + strSeparator.length();
            index = strSource.indexOf(strSeparator, start);
        }
        parts.add(strSource.substring(start));
        return (String[])parts.toArray(new String[parts.size()]);
    }

    /**
     * Splits a string into tokens at any of the delimiter characters; empty tokens are skipped.
     *
     * @param strSource the text, may be null
     * @param strDelimiters the delimiter characters
     * @return the tokens
     */
    public static Vector splitString(String strSource, String strDelimiters)
    {
        Vector tokens = new Vector();
        if (strSource != null)
        {
            // Unlike split, runs of delimiters produce no empty tokens; "a,,b" gives "a" and "b".
            StringTokenizer tokenizer = new StringTokenizer(strSource, strDelimiters);
            while (tokenizer.hasMoreTokens())
            {
                tokens.add(tokenizer.nextToken());
            }
        }
        return tokens;
    }

    /**
     * Joins the items of a list, separated by the separator.
     *
     * @param list the items; each is converted with String.valueOf
     * @param strSeparator the separator
     * @return the joined text; empty for a null or empty list
     */
    public static String join(List list, String strSeparator)
    {
        StringBuffer buf = new StringBuffer();
        if (list != null)
        {
            boolean first = true;
            for (Iterator it = list.iterator(); it.hasNext();)
            {
                // The separator goes before every item except the first, so no separator is left
                // over at the end; a null item appears as "null".
                if (!first)
                {
                    buf.append(strSeparator);
                }
                first = false;
                buf.append(String.valueOf(it.next()));
            }
        }
        return buf.toString();
    }

    /**
     * Puts a backslash before each occurrence of the character (and before each backslash), so
     * the text can be placed in a script literal quoted with that character.
     *
     * @param strSource the text, may be null
     * @param ch the character to escape
     * @return the escaped text; null for a null source
     */
    public static String escape(String strSource, char ch)
    {
        if (strSource == null)
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(strSource.length() + 8);
        for (int i = 0; i < strSource.length(); i++)
        {
            char c = strSource.charAt(i);
            // Backslashes are escaped too, so that a backslash already in the text cannot escape
            // the added one; with '\'', "it's" becomes "it\'s".
            if (c == ch || c == '\\')
            {
                buf.append('\\');
            }
            buf.append(c);
        }
        return buf.toString();
    }

    /**
     * Escapes the characters outside ASCII as %uXXXX, so that a value keeps them through a URL;
     * ASCII stays (also '%'), so a reader that does not unescape still gets ASCII text as it was.
     * unicodeUnescape() reverses it (a '%' followed by hex digits in the text excepted).
     *
     * @param strSource the text, may be null
     * @return the escaped text; null for a null source
     */
    public static String unicodeEscape(String strSource)
    {
        if (strSource == null)
        {
            return null;
        }
        StringBuffer buf = new StringBuffer(strSource.length() + 16);
        for (int i = 0; i < strSource.length(); i++)
        {
            char c = strSource.charAt(i);
            // Characters below 128 are copied as they are, so ASCII text, including '%', comes out
            // unchanged.
            if (c < 128)
            {
                buf.append(c);
            }
            else
            {
                buf.append("%u");
                // Each UTF-16 unit is written as four upper-case hex digits from its high nibble
                // down; e.g. 'é' (U+00E9) becomes "%u00E9".
                buf.append(HEX.charAt((c >> 12) & 0xF)).append(HEX.charAt((c >> 8) & 0xF));
                buf.append(HEX.charAt((c >> 4) & 0xF)).append(HEX.charAt(c & 0xF));
            }
        }
        return buf.toString();
    }

    /**
     * Reverses unicodeEscape() (and the browser's escape()): %XX and %uXXXX sequences become the
     * characters they stand for; anything else, including malformed sequences, stays.
     *
     * @param strSource the text, may be null
     * @return the unescaped text; null for a null source
     */
    public static String unicodeUnescape(String strSource)
    {
        // Text without any '%' is returned as the same instance.
        if (strSource == null || strSource.indexOf('%') == -1)
        {
            return strSource;
        }
        StringBuffer buf = new StringBuffer(strSource.length());
        int len = strSource.length();
        int i = 0;
        while (i < len)
        {
            char c = strSource.charAt(i);
            if (c == '%')
            {
                // The %u form is tried first, so "%u0041" yields 'A' rather than the byte from
                // "%u0" being read as a two-digit sequence.
                if (i + 1 < len && strSource.charAt(i + 1) == 'u' && isHex(strSource, i + 2, 4))
                {
                    buf.append((char)Integer.parseInt(strSource.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
                // Two hex digits give a character code from 0 to 255; "%41" becomes 'A', while
                // "%zz" or a trailing "%4" is copied as it stands.
                if (i + 2 < len && isHex(strSource, i + 1, 2))
                {
                    buf.append((char)Integer.parseInt(strSource.substring(i + 1, i + 3), 16));
                    i += 3;
                    continue;
                }
            }
            buf.append(c);
            i++;
        }
        return buf.toString();
    }

    /**
     * Writes an integer as an unsigned number in the radix 2^shift (for example 5 gives radix
     * 32), with digits 0-9 and a-z.
     *
     * @param i the number
     * @param shift the number of bits per digit, 1 to 5
     * @return the digits
     */
    public static String toUnsignedString(int i, int shift)
    {
        // 32 characters are enough for the longest result: shift 1 needs one digit per bit.
        char[] buf = new char[32];
        int charPos = 32;
        int radix = 1 << shift;
        int mask = radix - 1;
        do
        {
            // The digits are filled in from the right; e.g. 255 with shift 5 (mask 31) gives 'v'
            // for 31, then 255 >>> 5 = 7 gives '7', so the result is "7v".
            buf[--charPos] = DIGITS[i & mask];
            // The unsigned shift brings negative numbers to zero as well, so -1 with shift 4 gives
            // "ffffffff".
            i >>>= shift;
        }
        while (i != 0);
        return new String(buf, charPos, (32 - charPos));
    }

    private static boolean isHex(String s, int start, int count)
    {
        // Rejects a run that would go past the end of the text before any character is read.
        if (start + count > s.length())
        {
            return false;
        }
        for (int i = start; i < start + count; i++)
        {
            if (Character.digit(s.charAt(i), 16) == -1)
            {
                return false;
            }
        }
        return true;
    }
}
