package com.seldevia.web.env;

import java.util.Locale;

/**
 * Locale contract of an environment.
 */
public interface ILocale
{
    /**
     * @return the locale of the current user, or null to use the default
     */
    public Locale getLocale();
}
