/*
 * Looks up localized display strings for event names. Each locale's resource bundle is copied once
 * into a cached map, and names containing spaces are turned into property keys before the lookup.
 * An unknown name, or one whose bundle value is empty, yields null.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.nls.NlsResourceBundle;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

public class EventNamesLookup
{
    private static final String s_baseBundleName = "com.seldevia.webcomponent.library.workflow.EventNamesLookupNlsProp";

    /**
     * Maps locale.toString(), such as "fr_FR", to a HashMap of that locale's non-empty bundle
     * entries.
     */
    private static Hashtable m_bundles = new Hashtable();
    
    public static String getString(String name, Locale locale)
    {
    	// HashMap.get returns null for a missing key, so callers must handle a null display
    	// string.
    	return (String) getBundle(locale).get(adjustEventName(name));	
    }
    
	private static HashMap getBundle(Locale locale)
	{
		String lang = locale.toString();
		HashMap map = null;
		// The lookup and the load share one lock, so two threads asking for a new locale at once
		// load its bundle only once.
		synchronized(m_bundles)
		{
			map = (HashMap) m_bundles.get(lang);
			if ( map == null )
			{
				map = new HashMap();
				ResourceBundle bundle = NlsResourceBundle.getBundle(s_baseBundleName, locale);
				Enumeration keyset = bundle.getKeys();
				while ( keyset.hasMoreElements() )
				{
					String key = (String) keyset.nextElement();
					String val = bundle.getString(key);
					// Empty values are left out, so they read as missing and getString returns
					// null for them too.
					if ( val != null && val.length() > 0  )
					{
						map.put(key, val);
					}
				}
				m_bundles.put(lang, map);
			}
		}
		return map;
	}
    
    private static String adjustEventName(String eventName)
    {
    	// Event names can have any characters in them, but resource property names
    	// must not have spaces, so replace all spaces with _
    	if ( eventName.indexOf(' ' ) == -1 )
    		return eventName;
    		
    	StringBuffer sb = new StringBuffer(eventName);
    	int idx = 0;
    	while ( (idx = eventName.indexOf(' ', idx)) != -1 )
    	{
    		// Example: "Task Done Late" becomes "Task_Done_Late"; idx++ restarts the search just
    		// past each replaced space.
    		sb.setCharAt(idx++, '_');
    	}
    	return sb.toString();
    }
}
