/*
 * Holds one shared StyleManager, created lazily under a lock, that forwards color, font style and
 * font size lookups by key to an IStyleSource set once through initManager; every lookup calls
 * checkInitialized first.
 */
package com.seldevia.web.applet.fileselector.resource;

import java.awt.Color;

public class StyleManager extends ResourceManager
{
    // Static Members
    private static StyleManager s_self;

    // Members
    private IStyleSource m_source;

    public static synchronized StyleManager getDefaultManager()
    {
        if (s_self == null)
            s_self = new StyleManager();
        return s_self;
    }

    public static synchronized void clearDefaulManager()
    {
        s_self = null;
    }

    public void initManager(IStyleSource source)
    {
        setStyleInfoSource(source);
        setInitialized();
    }

    /**
     * Calls assertNotInitialized before storing, then throws NullPointerException for a null
     * source, so initManager never reaches setInitialized without a source.
     */
    protected void setStyleInfoSource(IStyleSource source)
    {
        assertNotInitialized();
        if (source == null)
            throw new NullPointerException();
        m_source = source;
    }

    public Color getColor(Object key)
    {
        checkInitialized();
        return m_source.getColor(key);
    }

    public int getFontStyle(Object key)
    {
        checkInitialized();
        return m_source.getFontStyle(key);
    }

    public int getFontSize(Object key)
    {
        checkInitialized();
        return m_source.getFontSize(key);
    }

}
