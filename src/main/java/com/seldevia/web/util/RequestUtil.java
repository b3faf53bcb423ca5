/*
 * Parses URL-encoded name=value pairs from a query string or raw bytes into a map. Each name maps
 * to a String array of its values, in order of appearance. The string overload turns the text into
 * bytes with the platform default charset and hands them to the byte overload. That overload
 * decodes '+' and %XX escapes in place, stores each pair through putMapEntry, and uses
 * convertHexDigit for each hex character.
 */
package com.seldevia.web.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class RequestUtil
{

	public static void parseParameters(Map map, String queryString, String encoding)
			throws UnsupportedEncodingException
	{
		if (queryString != null && queryString.length() > 0)
			parseParameters(map, queryString.getBytes(), encoding);
	}

	/**
	 * Appends to any existing array for key by copying it into an array one slot larger, so
	 * "a=1&a=2" ends with a mapped to {"1","2"}. Values already in the map must be String arrays.
	 */
	private static void putMapEntry(Map map, String key, String value)
	{
	    String[] newValues = null;
        String oldValues[] = (String[])map.get(key);
        if(oldValues == null)
        {
            newValues = new String[1];
            newValues[0] = value;
        } else
        {
            newValues = new String[oldValues.length + 1];
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            newValues[oldValues.length] = value;
        }
        map.put(key, newValues);   
	}
	
	/**
	 * Decoded bytes are written back into data itself. This works because the write index ox never
	 * passes the read index ix, but the caller's array is left changed.
	 */
	public static void parseParameters(Map map, byte data[], String encoding)
			throws UnsupportedEncodingException
	{
	    if(data != null && data.length > 0)
        {
            int ix = 0;
            int ox = 0;
            String key = null;
            String value = null;
            while(ix < data.length)
            {
                byte b;
                switch(b = data[ix++])
                {
                // A segment with no '=' before its '&' has no key, so its text is dropped.
                case 38: // '&'
                    value = new String(data, 0, ox, encoding); 
                    if(key != null)
                    {
                        putMapEntry(map, key, value);
                        key = null;
                    }
                    ox = 0;
                    break;
                
                case 61: // '='
                    if(key == null)
                    {
                        key = new String(data, 0, ox, encoding);
                        ox = 0;
                        break;
                    }
                    // Once a key is set, any further '=' characters are kept as part of the value.
                    data[ox++] = '=';
                    break;
                    
                case 43: // '+'
                    data[ox++] = ' ';
                    break;
                    
                case 37: // '%'
                    // The two bytes after '%' form one byte: "%41" gives (4<<4)+1 = 65. A '%'
                    // among the last two bytes reads past the end and throws
                    // ArrayIndexOutOfBoundsException.
                    b = (byte)((convertHexDigit(data[ix++]) << 4) + convertHexDigit(data[ix++]));
                    data[ox++] = b;
                    break;
                    
                default:
                    data[ox++] = b;
                    break;
                }
            }
            // The final pair has no '&' after it, so it is stored here.
            if(key != null)
                putMapEntry(map, key, new String(data, 0, ox, encoding));
        }
	}

	private static byte convertHexDigit(byte b)
	{
		// Any byte outside 0-9, a-f and A-F counts as 0.
		if (b >= 48 && b <= 57)
			return (byte) (b - 48);
		if (b >= 97 && b <= 102)
			return (byte) ((b - 97) + 10);
		if (b >= 65 && b <= 70)
			return (byte) ((b - 65) + 10);
		else
			return 0;
	}
}
