package com.seldevia.web.env;

import java.security.Principal;

/**
 * Session contract of an environment: who the user is and which repository to use.
 */
public interface ISession
{
    /**
     * @return the user name of the current user, or null
     */
    public String getUsername();

    /**
     * @return the principal of the current user, or null
     */
    public Principal getUserPrincipal();

    /**
     * @return the repository to connect to, or null
     */
    public String getDocbaseName() throws EnvironmentPreferenceException;

    /**
     * @return the password of the current user, or null
     */
    public String getUserPassword();

    /**
     * @return the domain of the current user, or null
     */
    public String getDomain();
}
