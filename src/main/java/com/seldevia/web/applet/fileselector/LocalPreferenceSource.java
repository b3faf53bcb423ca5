/*
 * Keeps preferences in memory only, in a Hashtable that lasts as long as this object; nothing is
 * loaded or saved.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.resource.IPreferenceSource;

import java.util.Enumeration;
import java.util.Hashtable;

public class LocalPreferenceSource
    implements IPreferenceSource
{

    public LocalPreferenceSource()
    {
        m_localSettings = new Hashtable();
    }

    public Object getPreference(Object key)
    {
        return m_localSettings.get(key);
    }

    /**
     * Hashtable throws NullPointerException for a null key or value.
     */
    public void setPreference(Object key, Object value)
    {
        m_localSettings.put(key, value);
    }

    public Enumeration savedPreferenceKeys()
    {
        // Enumerates every key currently set.
        return m_localSettings.keys();
    }

    private Hashtable m_localSettings;
}
