package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.resource.IPreferenceSource;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Preferences kept only in an in-memory table that lives as long as this object; nothing is
 * persisted.
 */
public class LocalPreferenceSource
    implements IPreferenceSource
{

    public LocalPreferenceSource()
    {
        m_localSettings = new Hashtable();
    }

    public Object getPreference(Object obj)
    {
        return m_localSettings.get(obj);
    }

    /**
     * Hashtable throws NullPointerException on a null key or value.
     */
    public void setPreference(Object obj, Object obj1)
    {
        m_localSettings.put(obj, obj1);
    }

    public Enumeration savedPreferenceKeys()
    {
        return m_localSettings.keys();
    }

    private Hashtable m_localSettings;
}
