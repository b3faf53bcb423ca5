package com.seldevia.web.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is a cache for URLEncoded strings (to avoid running URLEncoder
 * in performance-critical sections of the code).
 * The idea is to keep an LRU cache of URLEncoded strings because most
 * encoded strings are used many times, thus avoiding running URLEncoder
 * all the time. Access to the cache is synchronized on the shared instance.
 */
public final class URLEncoderCache extends
		LinkedHashMap<String, String>
{
	/**
	 * This maps strings having being URLEncoded
	 */
	private static final URLEncoderCache s_m_urlEncoderCache = new URLEncoderCache();

	/**
	 * The maximum number of entries in the cache
	 */
	private static final int MAX_ENTRIES = 500;

	/** 
	 * Creates a new cache for URL encoded strings
	 */
	private URLEncoderCache()
	{
		// The third argument true makes the map keep access order, so each get moves an entry to
		// the end and the eldest entry is the least recently used one.
		super (MAX_ENTRIES, 0.75f, true);
	}

	/**
	 * Return true if the cache size is more than 500, thus making
	 * this a LRU cache.
	 */
	protected boolean removeEldestEntry(Map.Entry eldest)
	{
        // Called by put after inserting; evicting once the size passes 500 keeps the cache at no
        // more than 500 entries.
        return size() > MAX_ENTRIES;
    }

	/**
	 * Encodes a given String with the default CharsetEncoder (not specifying withCharset),
	 * i.e. URLEncoder.encode(strToEncode), and return the encoded string.
	 * @param strToEncode
	 * @return encodedString
	 */
	public static String getEncodedString(String strToEncode)
	{
		String strEncodedString = null;
		try{
		    // A null charset selects the default-encoding branch, which declares no checked
		    // failure; on an exception this still returns null.
		    strEncodedString = getEncodedString(strToEncode, null);
		}catch(UnsupportedEncodingException use){
			//this should never happen as we are using the default CharsetEncoding
			if(Trace.isTracingEnabled()){
				Trace.error("Unsupported ecoding for " + strToEncode +
				" URLEncoder: " +use.getMessage(), use);
			}
		}
		return strEncodedString;
	}

	/**
	 * Encodes a given String with the specified CharsetEncoding e.g. URLEncoder.encode(strToEncode, "UTF-8"),
	 * and return the encoded string.
	 * @param strToEncode
	 * @param strEncodingCharSet
	 * @return encodedString
	 */
	public static String getEncodedString(String strToEncode, String strEncodingCharSet)
	throws UnsupportedEncodingException
	{
		String strEncodedString = null;
		
		if (strToEncode == null)
		{
			return null;
		}
		// A null or blank charset shares keys with the plain string, so "a b" with no charset and
		// with "  " hit the same entry.
		if (strEncodingCharSet == null || (strEncodingCharSet != null && strEncodingCharSet.trim().length() <=0 ))
		{
			// LinkedHashMap is not thread-safe, and in access order even get changes the map, so
			// lookups are locked too.
			synchronized (s_m_urlEncoderCache)
			{
				strEncodedString = s_m_urlEncoderCache.get(strToEncode);
				if (strEncodedString == null)
				{
					strEncodedString = URLEncoder.encode(strToEncode);
					s_m_urlEncoderCache.put(strToEncode, strEncodedString);
				}
			}
		}
		else
		{
			// Key is the string followed by the trimmed charset, for example "a b" with "UTF-8"
			// gives "a bUTF-8". Such keys can collide with a plain string of the same text.
			String strKey = strToEncode+strEncodingCharSet.trim();
			synchronized (s_m_urlEncoderCache)
			{
				strEncodedString = s_m_urlEncoderCache.get(strKey);
				if (strEncodedString == null)
				{
					// The untrimmed charset is passed here, while the key uses the trimmed one.
					strEncodedString = URLEncoder.encode(strToEncode, strEncodingCharSet);
					s_m_urlEncoderCache.put(strKey, strEncodedString);
				}
			}
		
		}
		return strEncodedString;
	}

}
