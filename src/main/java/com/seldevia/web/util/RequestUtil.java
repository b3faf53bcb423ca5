package com.seldevia.web.util;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Decodes URL-encoded query strings into a map of parameter name to String array of values.
 */
public class RequestUtil
{

	public static void parseParameters(Map map, String s, String s1)
			throws UnsupportedEncodingException
	{
		if (s != null && s.length() > 0)
			parseParameters(map, s.getBytes(), s1);
	}

	/**
	 * Repeated keys accumulate: "a=1&a=2" stores {"1", "2"} under "a".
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
	
	public static void parseParameters(Map map, byte abyte0[], String encoding)
			throws UnsupportedEncodingException
	{
	    // Decoding is done in place: ox never passes ix, so decoded bytes overwrite bytes already
	    // read, and the caller's array is altered.
	    if(abyte0 != null && abyte0.length > 0)
        {
            int ix = 0;
            int ox = 0;
            String key = null;
            String value = null;
            while(ix < abyte0.length)
            {
                byte b;
                switch(b = abyte0[ix++])
                {
                // A segment with no '=' is dropped, since no key has been set.
                case 38: // '&'
                    value = new String(abyte0, 0, ox, encoding); 
                    if(key != null)
                    {
                        putMapEntry(map, key, value);
                        key = null;
                    }
                    ox = 0;
                    break;
                
                case 61: // '='
                    // Only the first '=' separates key from value; later ones stay in the value,
                    // so "a=b=c" gives "b=c".
                    if(key == null)
                    {
                        key = new String(abyte0, 0, ox, encoding);
                        ox = 0;
                        break;
                    }
                    abyte0[ox++] = '=';
                    break;
                    
                case 43: // '+'
                    abyte0[ox++] = ' ';
                    break;
                    
                // Reads two hex digits; a '%' within the last two bytes runs past the array and
                // throws ArrayIndexOutOfBoundsException.
                case 37: // '%'
                    // Example: "%41" gives (4 << 4) + 1 = 65, the byte 'A'.
                    b = (byte)((convertHexDigit(abyte0[ix++]) << 4) + convertHexDigit(abyte0[ix++]));
                    abyte0[ox++] = b;
                    break;
                    
                default:
                    abyte0[ox++] = b;
                    break;
                }
            }
            // Stores the last pair, which has no trailing '&'.
            if(key != null)
                putMapEntry(map, key, new String(abyte0, 0, ox, encoding));
        }
	}

	/**
	 * Non-hex characters decode as 0.
	 */
	private static byte convertHexDigit(byte b)
	{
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
