/*
 * Holds one shared PreferenceManager, created lazily under a lock, that passes reads and writes of
 * preference values straight to an IPreferenceSource set once through initManager; each access
 * calls checkInitialized first.
 */
package com.seldevia.web.applet.fileselector.resource;

public class PreferenceManager extends ResourceManager
{
    // Static Members
    private static PreferenceManager s_self;

    // Members
    private IPreferenceSource m_source;

    public static synchronized PreferenceManager getDefaultManager()
    {
        if (s_self == null)
            s_self = new PreferenceManager();
        return s_self;
    }

    /**
     * Callers that still hold the old instance keep using it, while getDefaultManager then builds
     * a new, uninitialized one.
     */
    public static synchronized void clearDefaulManager()
    {
        s_self = null;
    }

    public void initManager(IPreferenceSource source)
    {
        setPreferenceSource(source);
        setInitialized();
    }

    protected void setPreferenceSource(IPreferenceSource source)
    {
        assertNotInitialized();
        if (source == null)
            throw new NullPointerException();
        m_source = source;
    }

    public Object getPreference(Object key)
    {
        checkInitialized();
        return m_source.getPreference(key);
    }

    public void setPreference(Object key, Object value)
    {
        checkInitialized();
        m_source.setPreference(key, value);
    }
}
