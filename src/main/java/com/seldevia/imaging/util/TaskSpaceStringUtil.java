/*
 * Provides a reversible-by-lookup hex encoding for strings and a helper that inserts a quote
 * before a chosen character. hexEncode keeps letters, digits and underscore, replaces every other
 * character with its lowercase hex code, and stores each result in a static map. getDecodedString
 * can only decode by searching that map, so a string decodes only if it was encoded earlier in the
 * same JVM.
 */
package com.seldevia.imaging.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskSpaceStringUtil {
    public static final String SAFE_CHARS_PATTERN = "[a-zA-Z0-9_]";
    private static final Pattern s_safe_char_pattern = Pattern.compile(SAFE_CHARS_PATTERN,Pattern.CASE_INSENSITIVE);
    
    // original value -> hex encoded value
    private static HashMap<String, String> encodedValueLookup = new HashMap<String, String>();
    
    /**
     * Guards writes to the encoding cache.
     */
    private static transient Object cacheLock = new Object();
    
    /**
     * We hex encode unicode characters as well.
     *
     * @param string
     * @return hex-encoded version of the original string passed in
     */
    public static String hexEncode(String string) {
        // Cached results are returned directly. A null argument is not cached and fails at
        // string.length().
        if(encodedValueLookup.get(string)!=null) {
            return encodedValueLookup.get(string);
        }
        
        StringBuffer returnVal = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            char originalChar = string.charAt(i);
            // if the char is safe, we don't encode
            if(isSafeChar(originalChar)){
                returnVal.append(originalChar);
            }else { // encode the character as hex value
                // The hex code has no padding, so a space becomes 20 and "a b" encodes as a20b.
                returnVal.append(Integer.toHexString(originalChar).toLowerCase());
            }
        }
        
        // cache the hexEncoded value
        synchronized (cacheLock) {
            encodedValueLookup.put(string, returnVal.toString());
        }
        return returnVal.toString();
    }

    /**
     * Checks whether the character may be left unencoded.
     *
     * @param ch
     * @return true if the character matches SAFE_CHARS_PATTERN
     */
    private static boolean isSafeChar(char ch)  {
        String chStr = String.valueOf(ch);
        Matcher chMatcher = s_safe_char_pattern.matcher(chStr);
        return chMatcher.matches();
    }
    
    public static String getDecodedString (String encodedString){
        // The map is scanned for a matching encoded value and its original key is returned.
        // Strings never passed to hexEncode come back unchanged.
        Set<Map.Entry<String, String>>  entry = encodedValueLookup.entrySet();
        for (Iterator iterator = entry.iterator(); iterator.hasNext();) {
            Map.Entry e = (Map.Entry) iterator.next();
            if(encodedString.equals(e.getValue()))
                return (String)e.getKey();
        }
        
        return encodedString;
    }

    /**
     * Returns rawStr with a single quote inserted before each occurrence of escapeChar. For
     * example, a'b with escapeChar ' becomes a''b. Null or empty input gives "".
     */
    public static String insertEscapeChar(String rawStr, char escapeChar) {
        if ((rawStr == null) || (rawStr.length() == 0))
        {
            return "";
        }
        String result = "";
        String tmpStr = rawStr;
        int prevIndex = -1;
        int indexIncrement = 0;

        int prevLength = rawStr.length();

        if (-1 == tmpStr.indexOf(escapeChar))
        {
            return rawStr;
        }

        int index = tmpStr.indexOf(escapeChar);
        while (-1 != index)
        {
            String leftStr = tmpStr.substring(0, index);
            result += leftStr;
            result += "'";
            result += tmpStr.charAt(index);

            int tmpStrLen = tmpStr.length();
            // prevLength equals tmpStrLen here, so the start index reduces to index + 1, and
            // tmpStr becomes the text after the character just copied.
            tmpStr = tmpStr.substring(tmpStrLen - (prevLength - index) + 1, tmpStrLen);

            prevIndex = index;
            int resultLen = result.length();
            prevLength = tmpStr.length();

            index = tmpStr.indexOf(escapeChar);
            indexIncrement = index + 1;
        }

        // After the loop prevLength equals the remaining length, so the tail after the last match
        // is appended.
        if (tmpStr.length() == prevLength)
        {
            result += tmpStr;
        }
        return result;
    }

}
