/*
 * Supplies configuration strings by looking up each key's toString among the hosting applet's
 * parameters.
 */
package com.seldevia.web.applet.fileselector;

import com.seldevia.web.applet.fileselector.resource.IConfigSource;

import java.applet.Applet;

public class ServerConfigSource implements IConfigSource
{
    private final Applet m_parent;

    public ServerConfigSource(Applet parent)
    {
        if (parent == null)
        {
            // Rejecting null here lets getString call the applet without a check.
            throw new NullPointerException("Parent value cannot be null.");
        }
        m_parent = parent;
    }

    public String getString(Object key)
    {
        return m_parent.getParameter(key.toString());
    }
}
