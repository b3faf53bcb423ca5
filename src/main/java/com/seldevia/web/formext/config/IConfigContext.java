package com.seldevia.web.formext.config;

/**
 * Describes the context values the configuration qualifiers use.
 */
public interface IConfigContext
{
    /**
     * @return true if some qualifier reads a context value of this name, so the value affects
     *         which configuration applies
     */
    public boolean isContextName(String strName);

    /**
     * @return the names of the scopes of the configured qualifiers, in order of precedence
     */
    public String[] getScopeNames();
}
