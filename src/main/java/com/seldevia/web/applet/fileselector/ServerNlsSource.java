/*
 * Supplies localized strings by looking up each key's toString among the hosting applet's
 * parameters.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.resource.INlsSource;

import java.applet.Applet;

public class ServerNlsSource implements INlsSource
{
    private final Applet m_parent;

    public ServerNlsSource(Applet parent)
    {
        if (parent == null)
        {
            throw new NullPointerException("Parent value cannot be null.");
        }
        m_parent = parent;
    }

    public String getString(Object key)
    {
        // An unset parameter yields null, and a null key throws.
        return m_parent.getParameter(key.toString());
    }
}
