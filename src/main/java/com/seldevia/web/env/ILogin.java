package com.seldevia.web.env;

import com.seldevia.web.common.ArgumentList;

/**
 * Login contract of an environment.
 */
public interface ILogin
{
    /**
     * @param strDocbase the repository to log in to
     * @param outArgs receives arguments for the login component
     * @return the login component to use, or null for the default
     */
    public String getComponentName(String strDocbase, ArgumentList outArgs);
}
