/*
 * Holds one shared ConfigManager, created lazily under a lock, that reads setting text by key from
 * an IConfigSource set once through initManager and can turn that text into a Boolean or an
 * Integer.
 */
package com.seldevia.web.applet.fileselector.resource;

public class ConfigManager extends ResourceManager
{
    // Static Members
    private static ConfigManager s_self;

    // Members
    private IConfigSource m_source;

    /**
     * Creates the instance on first call; after clearDefaulManager the next call builds a fresh,
     * uninitialized one.
     */
    public static synchronized ConfigManager getDefaultManager()
    {
        if (s_self == null)
            s_self = new ConfigManager();
        return s_self;
    }

    public static synchronized void clearDefaulManager()
    {
        s_self = null;
    }

    public void initManager(IConfigSource source)
    {
        // A null source throws NullPointerException here, before setInitialized is ever reached.
        setConfigSource(source);
        setInitialized();
    }

    protected void setConfigSource(IConfigSource source)
    {
        assertNotInitialized();
        if (source == null)
            throw new NullPointerException();
        m_source = source;
    }

    public Boolean getValueAsBoolean(Object key)
    {
        Boolean result = null;
        String sValue = m_source.getString(key);
        // Null or empty text gives null rather than false; any other text goes to Boolean.valueOf,
        // so only "true" in any letter case gives TRUE.
        if (sValue != null && sValue.length() > 0)
            result = Boolean.valueOf(sValue);
        return result;
    }

    public Integer getValueAsInteger(Object key)
    {
        Integer retval = null;
        String value = m_source.getString(key);
        if (value != null && value.length() > 0)
            try
            {
                retval = Integer.valueOf(value);
            }
            catch (NumberFormatException e) {}
        return retval;
    }

    public String getValueAsString(Object key)
    {
        return m_source.getString(key);
    }
}
