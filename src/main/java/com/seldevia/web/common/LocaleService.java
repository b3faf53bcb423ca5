package com.seldevia.web.common;

import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ILocale;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Resolves the locale of the current user. The locale chosen for a session (at login, or the
 * default when the session starts) is kept in the session state; without one the default locale
 * applies, which the environment's locale contract gives, else the configuration.
 *
 * Configuration (app.xml):
 * application.language.default_locale, application.language.supported_locales.locale (repeated)
 * and application.language.fallback_to_english.
 */
public class LocaleService
{
    /**
     * Prefixed with the class name so the session key cannot clash with other attributes.
     */
    private static final String SESSION_LOCALE_KEY = LocaleService.class.getName() + ".locale";

    private static final String CONFIG_DEFAULT_LOCALE = "application.language.default_locale";
    private static final String CONFIG_SUPPORTED_LOCALES = "application.language.supported_locales";
    private static final String CONFIG_FALLBACK_TO_ENGLISH = "application.language.fallback_to_english";

    /** Locale used when none is configured. */
    private static final Locale BUILTIN_DEFAULT_LOCALE = Locale.US;

    /** Languages written from right to left. */
    private static final String[] RTL_LANGUAGES = {"ar", "he", "iw", "fa", "ur", "yi", "ji"};

    /**
     * @return the locale of the current session, or the default locale if none is set
     */
    public static Locale getLocale()
    {
        // When no locale is stored, the default is worked out again on every call and is not saved
        // to the session.
        Locale locale = (Locale)SessionState.getAttribute(SESSION_LOCALE_KEY);
        if (locale == null)
        {
            locale = getDefaultLocale();
        }
        return locale;
    }

    /**
     * Sets the locale of the current session.
     */
    public static void setLocale(Locale locale)
    {
        if (Trace.LOCALESERVICE)
        {
            Trace.println("LocaleService: session locale set to " + locale);
        }
        // A null locale removes the attribute, so getLocale falls back to the default from then
        // on.
        SessionState.setAttribute(SESSION_LOCALE_KEY, locale);
    }

    /**
     * @return the default locale: the one given by the environment (e.g. the portal's user
     *         locale), else the configured one (the user's preference, if any, as the
     *         configuration lookup applies preferences), else en_US
     */
    public static Locale getDefaultLocale()
    {
        // A locale from the environment takes priority over anything configured.
        ILocale localeContract = EnvironmentService.getEnvironment().getLocaleContract();
        if (localeContract != null)
        {
            Locale envLocale = localeContract.getLocale();
            if (envLocale != null)
            {
                return envLocale;
            }
        }
        String strLocale = getConfigLookup().lookupString(CONFIG_DEFAULT_LOCALE, new Context());
        // A blank or whitespace-only value counts as not configured.
        if (strLocale != null && strLocale.trim().length() > 0)
        {
            return createLocale(strLocale.trim());
        }
        return BUILTIN_DEFAULT_LOCALE;
    }

    /**
     * @return the configured supported locales; the default locale alone if none is configured
     */
    public static Locale[] getSupportedLocales()
    {
        List locales = new ArrayList();
        IConfigElement element = getConfigLookup().lookupElement(CONFIG_SUPPORTED_LOCALES, new Context());
        if (element != null)
        {
            Iterator children = element.getChildElements("locale");
            // A null iterator is tolerated. Blank entries are skipped, duplicates are kept, and
            // the configured order is preserved.
            while (children != null && children.hasNext())
            {
                String strLocale = ((IConfigElement)children.next()).getValue();
                if (strLocale != null && strLocale.trim().length() > 0)
                {
                    locales.add(createLocale(strLocale.trim()));
                }
            }
        }
        // The result is never empty.
        if (locales.isEmpty())
        {
            locales.add(getDefaultLocale());
        }
        return (Locale[])locales.toArray(new Locale[locales.size()]);
    }

    /**
     * Creates a locale from its code, such as "en", "en_US" or "en_US_variant".
     */
    public static Locale createLocale(String strLocaleCode)
    {
        // Either '_' or '-' separates the parts, so "en-US" gives language "en" and country "US".
        // StringTokenizer skips empty tokens, so "en__X" gives country "X" rather than variant
        // "X". Tokens after the third are ignored, and "" gives an empty locale.
        StringTokenizer tokens = new StringTokenizer(strLocaleCode, "_-");
        String language = tokens.hasMoreTokens() ? tokens.nextToken() : "";
        String country = tokens.hasMoreTokens() ? tokens.nextToken() : "";
        String variant = tokens.hasMoreTokens() ? tokens.nextToken() : "";
        return new Locale(language, country, variant);
    }

    /**
     * @return true if text missing in the user's language is to be shown in English; this is
     *         the case unless switched off in the configuration
     */
    public static boolean fallbackToEnglishLocale()
    {
        Boolean fallback = getConfigLookup().lookupBoolean(CONFIG_FALLBACK_TO_ENGLISH, new Context());
        // A missing setting means the fallback is on.
        return fallback == null || fallback.booleanValue();
    }

    /**
     * @return true if the language of the current locale is written from right to left
     */
    public static boolean isRightToLeftLocale()
    {
        String language = getLocale().getLanguage();
        for (int i = 0; i < RTL_LANGUAGES.length; i++)
        {
            // Hebrew and Yiddish are listed under both their old and new codes, since Locale may
            // report either.
            if (RTL_LANGUAGES[i].equals(language))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the time zone used to show dates and times
     */
    public static TimeZone getTimeZone()
    {
        // The server's default zone is used for every user.
        return TimeZone.getDefault();
    }

    private static IConfigLookup getConfigLookup()
    {
        return ConfigService.getConfigLookup();
    }
}
