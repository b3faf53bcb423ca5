package com.seldevia.web.env;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The scopes an environment keeps preferences in. The instances are constants and are compared
 * with ==.
 */
public final class EnvironmentConfigScope implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** Settings of the user, for all portlets (the user profile). */
    public static final EnvironmentConfigScope USER = new EnvironmentConfigScope("user", "User");
    /** Settings of one portlet instance for the user. */
    public static final EnvironmentConfigScope PORTLET = new EnvironmentConfigScope("portlet", "Portlet");
    /** Settings of a group the user belongs to. */
    public static final EnvironmentConfigScope GROUP = new EnvironmentConfigScope("group", "Group");
    /** Settings of the profile of a group. */
    public static final EnvironmentConfigScope GROUP_PROFILE = new EnvironmentConfigScope("group-profile", "Group Profile");
    /** Settings made by the administrator. */
    public static final EnvironmentConfigScope ADMIN = new EnvironmentConfigScope("admin", "Administrator");

    /**
     * getScope searches this array; every description must be unique.
     */
    private static final EnvironmentConfigScope[] SCOPES = { USER, PORTLET, GROUP, GROUP_PROFILE, ADMIN };

    private final String m_strDescription;
    private final String m_strDisplayName;

    private EnvironmentConfigScope(String strDescription, String strDisplayName)
    {
        m_strDescription = strDescription;
        m_strDisplayName = strDisplayName;
    }

    /**
     * @return the name of the scope, e.g. "user"
     */
    public String getDescription()
    {
        return m_strDescription;
    }

    /**
     * @return the name of the scope shown to users
     */
    public String getDisplayName()
    {
        return m_strDisplayName;
    }

    /**
     * @return the scope of the given description, or null
     */
    public static EnvironmentConfigScope getScope(String strDescription)
    {
        for (int i = 0; i < SCOPES.length; i++)
        {
            // A null or unknown description matches nothing and gives null.
            if (SCOPES[i].m_strDescription.equals(strDescription))
            {
                return SCOPES[i];
            }
        }
        return null;
    }

    private Object readResolve() throws ObjectStreamException
    {
        // The deserialized copy is replaced with the constant so == comparisons still hold; an
        // unknown description resolves to null.
        return getScope(m_strDescription);
    }

    public String toString()
    {
        // Because the description is returned, getScope(scope.toString()) gives back the same
        // scope.
        return m_strDescription;
    }
}
