// Stand-in for the portal server's remote portlet API: the kinds of portlet settings.
package com.plumtree.remote.portlet;

/**
 * The kinds of settings the portal keeps; compared by identity.
 */
public final class SettingType
{
    /** Settings of the user, shared by the user's portlets. */
    public static final SettingType User = new SettingType("User");

    private final String m_strName;

    private SettingType(String strName)
    {
        m_strName = strName;
    }

    public String toString()
    {
        return m_strName;
    }
}
