// Stand-in for the forms-engine tool library: the locale the forms engine formats with (per thread; the JVM default
// until one is set).
package com.seldevia.tools.common;

import java.util.Locale;

public class LocaleService
{
    private static final ThreadLocal<Locale> s_locale = new ThreadLocal<Locale>();

    public static Locale getLocale()
    {
        Locale locale = s_locale.get();
        return locale != null ? locale : Locale.getDefault();
    }

    public static void setLocale(Locale locale)
    {
        s_locale.set(locale);
    }
}
