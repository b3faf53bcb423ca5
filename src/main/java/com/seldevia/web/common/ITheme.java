package com.seldevia.web.common;

/**
 * A visual theme (style sheets and images) of the application, as listed by the theme resolver.
 */
public interface ITheme
{
    /**
     * @return the name of the theme, as stored in the user's preferences
     */
    public String getName();

    /**
     * @return the label of the theme shown to the user
     */
    public String getLabel();

    /**
     * @return the theme this one is based on, whose resources it inherits; null if none
     */
    public ITheme getBaseTheme();
}
