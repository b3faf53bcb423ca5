package com.seldevia.web.contentxfer.common;

import java.applet.Applet;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The replicated class NLSContentXfer provides NLS support for the
 * <code>contentxfer</code> package.
 *
 * At runtime this class will use the
 * <code>com.seldevia.web.common.LocaleService</code> static accessor to
 * get the current thread locale before locating the resource.
 *
 * For applets the titles are interned in param tags and a convenience
 * <code>getString</code> is used.
 */
public class NLSContentXfer
{
    /**
       * The default (no args) constructor uses the Locale thread service
          * to get the runtime default thread locale.
       */
    public NLSContentXfer()
    {
        try
        {
            // Applet mode is a static switch shared by every instance, so it should be set before
            // instances are created; an instance made earlier keeps the locale chosen at
            // construction.
            if (s_appletMode)
            {
                setLocale(
                    getClientSideLocale());
            }
            else
            {
                setLocale(
                    com.seldevia.web.common.LocaleService.getLocale());
            }
        }
        catch (Throwable ttLocalServiceNotFound)
        {
            // No LocalService. Let the default locale remain.
        }
    }

    /**
       * This constructor allows other classes to change the default for
       * testing or switching the locale.
       */
    public NLSContentXfer(java.util.Locale locale)
    {
        setLocale(locale);
    }

    /**
       * Return the title represented by the ID value.
       */
    public String getString(int iBundleStringID)
    {
        // In applet mode the shared client-side locale wins over the locale set on this instance.
        if (s_appletMode)
        {
            return getString(iBundleStringID,
                             getClientSideLocale());
        }
        else
        {
            return getString(iBundleStringID, getLocale());
        }
    }

    /**
       * Return the title represented by the name.
       */
    public String getString(String strTitleName)
    {
        if (s_appletMode)
        {
            return getString(strTitleName,
                             getClientSideLocale());
        }
        else
        {
            return getString(strTitleName, getLocale());
        }
    }

    /**
       * Return the title with embedded substitution parameters (MessageFormat
         * style using "{0}....{N-1}" value tokens).
       */
    public String getString(String strTitleName, Object[] arrSubParams)
    {
        // The substitution step runs MessageFormat on the looked-up text, so a single quote in
        // that text is treated as a quoting character.
        return MessageFormat.format(getString(strTitleName),
                                arrSubParams);
    }

    /**
       * Return the title represented by the ID value with embedded substitution
       * parameters (MessageFormat style using "{0}....{N-1}" value tokens).
       */
    public String getString(int iBundleStringID, Object[] arrSubParams)
    {
        return MessageFormat.format(getString(iBundleStringID),
                                arrSubParams);
    }

    /**
       * Return the title represented by the ID value with embedded substitution
       * parameters (MessageFormat style using "{0}....{N-1}" value tokens).
       * Uses passed Locale.
       */
    public String getString(int iBundleStringID,
                            java.util.Locale locale,
                            Object[] arrSubParams)
    {
        return MessageFormat.format(getString(iBundleStringID, locale),
                                arrSubParams);
    }

    /**
       * Return the title represented by the ID value.
       * Uses passed Locale.
       */
    public String getString(int iBundleStringID, java.util.Locale locale)
    {
        return getString(Integer.toString(iBundleStringID),
                         locale);
    }

    /**
     * Return the title represented by the name.
     * Uses passed Locale.
     */
    public String getString(String strTitleName, java.util.Locale locale)
    {
        String strRet = null;
        StringBuffer strBuffer = null;

        try
        {
            if (s_appletMode)
            {

                // Applet parameters are looked up per calling thread, so a thread that never
                // called bindApplet falls through to the resource bundle even in applet mode.
                Object ttCandidate =
                    s_hashTheadToApplet.get(
                        java.lang.Thread.currentThread());
                if (ttCandidate != null)
                {
                    Applet theApplet = (Applet) ttCandidate;
                    strRet = theApplet.getParameter(strTitleName);


                }
            }
            // This also covers an applet that has no parameter of this name, since getParameter
            // then returns null.
            if (strRet == null)
            {
                ResourceBundle bundle = getResourceBundleObject(locale);
                if (bundle == null)
                    throw new java.util.MissingResourceException(getResourceBundleName(), getResourceBundleName(), strTitleName);
                strRet = bundle.getString(strTitleName);
            }
        }
        catch (java.util.MissingResourceException excpRes)
        {

            strBuffer = new StringBuffer(getResourceBundleName());
            strBuffer.append('(');
            strBuffer.append(strTitleName);
            strBuffer.append(')');

            strRet = strBuffer.toString();
        }
        return strRet;
    }

    /**
       * Return whether applet mode is on.
       */
    static public boolean getAppletMode()
    {
        return s_appletMode;
    }

    /**
       * Turn applet mode on or off.
       */
    static public void setAppletMode(boolean bMode)
    {
        s_appletMode = bMode;
    }

    /**
       * Return the locale used by this instance.
       * Defaults to the thread Locale, or for applets the client-side Locale.
       */
    public java.util.Locale getLocale()
    {
        return m_Locale;
    }

    /**
       * Set the locale used by this instance.
       */
    public void setLocale(java.util.Locale locale)
    {
        m_Locale = locale;
    }

    /**
       * Return the locale used by this instance on a client side.
       */
    static public java.util.Locale getClientSideLocale()
    {
        return s_clientSideLocale;
    }

    /**
       * Set the locale used by this instance on a client side.
       */
    static public void setClientSideLocale(java.util.Locale locale)
    {
        s_clientSideLocale = locale;
    }

    /**
       * Create the Locale object from the locale code string.
       */
    static public java.util.Locale createLocale(String strLocaleCode)
    {
        java.util.Locale retLocale = null;

        // A null code throws NullPointerException here.
        int iDelIndex = strLocaleCode.indexOf(LOCALE_CODE_DEL);
        String strLanguage = null;
        String strCountry = null;

        // With no "_" the whole code is used as both language and country, so "de" becomes
        // Locale("de", "de").
        if (iDelIndex < 0)
        {
            strLanguage = strLocaleCode;
            strCountry = strLocaleCode;
        }
        else
        {
            // Only the first "_" splits the code, so for "en_US_POSIX" the country part is
            // "US_POSIX".
            strLanguage = strLocaleCode.substring(0, iDelIndex);
            strCountry = strLocaleCode.substring(iDelIndex + 1);

        }

        retLocale = new java.util.Locale(strLanguage, strCountry);
        return retLocale;
    }

    /**
     * Binding is keyed by the current thread, and a second bind on the same thread replaces the
     * first applet.
     */
    static public void bindApplet(Applet theApplet)
    {
        s_hashTheadToApplet.put(java.lang.Thread.currentThread(),
                                theApplet);
    }

    /**
     * The applet argument is ignored; whatever applet is bound to the current thread is removed,
     * so unbind must run on the same thread that bound.
     */
    static public void unbindApplet(Applet theApplet)
    {
        s_hashTheadToApplet.remove(
            java.lang.Thread.currentThread());
    }

    /**
    * Return the name of the resource bundle
    */
    protected String getResourceBundleName()
    {
        return BUNDLE_NAME;
    }

    private ResourceBundle getResourceBundleObject(Locale locale)
    {

        // In applet mode the locale argument is not passed on; the returned bundle is built
        // without it.
        if (getAppletMode())
        {
            return new NLSContentXferBundle();
        }
        else
        {
            return com.seldevia.nls.NlsResourceBundle.getBundle(
                getResourceBundleName(),
                locale);
        }
    }

    /**
     * Locale.US is used until a constructor sets a locale.
     */
    private java.util.Locale m_Locale = java.util.Locale.US;

    private static final String BUNDLE_NAME = "com.seldevia.web.contentxfer.common.ContentXferCommonNlsProp";
    private static boolean s_appletMode = false;
    /**
     * Shared by all instances; setClientSideLocale affects every instance in applet mode.
     */
    private static java.util.Locale s_clientSideLocale = java.util.Locale.US;

    private static java.util.Hashtable s_bundles =
        new java.util.Hashtable ();
    private final static String LOCALE_CODE_DEL = "_";

    /**
     * Hashtable synchronizes each call, so threads can bind and look up concurrently; entries stay
     * until unbindApplet runs on that thread.
     */
    static java.util.Hashtable s_hashTheadToApplet =
        new java.util.Hashtable ();

} // Class NLSContentXfer
