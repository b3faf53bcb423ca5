package com.seldevia.web.env;

/**
 * Theme contract of an environment: maps the framework's style classes to the environment's.
 */
public interface ITheme
{
    /**
     * @return the CSS class to use in place of the given one
     */
    public String mapCssClass(String strCssClassName);
}
