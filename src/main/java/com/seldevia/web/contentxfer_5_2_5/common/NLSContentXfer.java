package com.seldevia.web.contentxfer_5_2_5.common;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;

import java.applet.Applet;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up localized messages by string or numeric id. Applet mode is static and shared by every
 * instance. In that mode lookups ignore the locale, read applet parameters first, then fall back
 * to the built-in bundle.
 */
public class NLSContentXfer
{
	public NLSContentXfer()
	{
	}

	public NLSContentXfer(Locale locale)
	{
		// A null locale here leaves lazy initialization to getLocale.
		setLocale(locale);
	}

	/**
	 * Returns a message corresponding to the specified id in the context of the
	 * default locale for this resource bundle.
	 *
	 * @param iCode string to retrieve from file
	 */
	public String getString(int iCode)
	{
		// In applet mode the instance locale is bypassed in favour of the static client-side
		// locale.
		if (s_appletMode)
			return getString(iCode, getClientSideLocale());
		else
			return getString(iCode, getLocale());
	}

	/**
	 * Returns a message corresponding to the specified id in the context of the
	 * default locale for this resource bundle.
	 *
	 * @param stringId id of string to retrieve from file
	 */
	public String getString(String stringId)
	{
		if (s_appletMode)
			return getString(stringId, getClientSideLocale());
		else
			return getString(stringId, getLocale());
	}

	/**
	 * Returns a message corresponding to the specified id in the context of the
	 * default locale for this resource bundle.
	 *
	 * @param stringId string to retrieve from file
	 * @param arrValues values to substitute into the message
	 */
	public String getString(String stringId, Object[] arrValues)
	{
		// MessageFormat treats single quotes as quoting and {n} as placeholders. The fallback text
		// for a missing id has no placeholders, so the values are dropped.
		return MessageFormat.format(getString(stringId), arrValues);
	}

	/**
	 * Returns a message corresponding to the specified id in the context of the
	 * default locale for this resource bundle.
	 *
	 * @param iCode string to retrieve from file
	 * @param arrValues values to substitute into the message
	 */
	public String getString(int iCode, Object[] arrValues)
	{
		return MessageFormat.format(getString(iCode), arrValues);
	}

	/**
	 * Returns a message corresponding to the specified id in the context of the
	 * specified locale.
	 *
	 * @param iCode string to retrieve from file
	 * @param locale locale to use to perform the lookup
	 * @param arrValues values to substitute into the message
	 */
	public String getString(int iCode, Locale locale, Object[] arrValues)
	{
		return MessageFormat.format(getString(iCode, locale), arrValues);
	}

     /**
      * Returns a message corresponding to specified id in the context of the
      * specified locale.
      *
      * @param iCode string to retrieve from file
      * @param locale locale to use to perform the lookup
      */
     public String getString(int iCode, Locale locale)
     {
          // Numeric codes are plain keys: code 42 looks up "42".
          return getString(Integer.toString(iCode), locale);
     }

     /**
      * Returns a message corresponding to specified id in the context of the
      * specified locale.
      *
      * @param stringId string to retrieve from file
      * @param locale locale to use to perform the lookup
      */
     public String getString(String stringId, Locale locale)
     {
          ResourceBundle thisBundle = null;
          String strResult = null;
          StringBuffer buffResult = null;
          
          try
          { 
               if (s_appletMode)
               {
                    // Applets are bound per thread, so only the thread that called bindApplet sees
                    // its parameters.
                    Applet applet = (Applet)s_hashTheadToApplet.get(Thread.currentThread());
                    if(applet != null)
                    {
                         strResult = applet.getParameter(stringId);
                    }
                    // The applet parameter wins. The built-in bundle is used only when no applet
                    // is bound or the parameter is null.
                    if(strResult == null)
                    {
                         ResourceBundle bundle = new NLSContentXferBundle();
                         strResult = bundle.getString(stringId);
                    }
               }
               else
               {
                    // The locale argument is used only on this path.
                    thisBundle = getResourceBundleObject(locale);  
                    if (thisBundle == null)
                         throw new MissingResourceException(getResourceBundleName(), getResourceBundleName(), stringId);
                    strResult = thisBundle.getString(stringId); 
               }
          }
          catch (MissingResourceException e)
          {  
               /**
                * Appending a string like "(StringId)" 
                * because it should help trace the resource bundles
                * when we don't find a message by the given 'stringid'
                * this is internal to the client - users won't see this - 
                */
               buffResult = new StringBuffer(getResourceBundleName());
               buffResult.append("(");
               buffResult.append(stringId);  
               buffResult.append(")");
               
               // A missing id yields the bundle name plus the id, e.g.
               // "...ContentXferCommonNlsProp(42)", instead of an exception.
               strResult = buffResult.toString();    
          }

          return strResult;
     }

	/**
	 * <p>Determines whether NLSContentXfer is used
	 * in the Applet mode.</p>
	 */     
	public static boolean getAppletMode()
	{
		return s_appletMode;
	}

	/**
	 * <p>Sets whether NLSContentXfer is used
	 * in the Applet mode.</p>
	 */     
	public static void setAppletMode(boolean appletMode)
	{
		// Static flag, so it switches every instance at once.
		s_appletMode = appletMode;
	}


	/**
	 * Returns the current locale
	 */
	public Locale getLocale()
	{
		if (m_locale == null)
		{
			// initLocale swallows every failure, so this can return null and retries on each call.
			initLocale();
		}
		return m_locale;
	}

	/**
	 * Initializes the current locale
	 */
	private void initLocale()
	{
		try
		{
			if (s_appletMode)
			{
				//locale is defined by loacale of client site
				setLocale(getClientSideLocale());      
			}
			else
			{
				setLocale(LocaleService.getLocale());  
			}
		}
		catch(Throwable ttLocalServiceNotFound)
		{
			//locale is not defined since LocalService class is not found
		}
	}

	/**
	 * Sets locale
	 */
	public void setLocale(Locale locale)
	{
		m_locale = locale;
	}

	public static Locale getClientSideLocale()
	{
		return s_clientSideLocale;
	}

	public static void setClientSideLocale(Locale clientSideLocale)
	{
		s_clientSideLocale = clientSideLocale;
	}

	public static Locale createLocale(String strLocaleCode)
	{
		// Only the first "_" splits. "en_US" gives language "en" and country "US", while "de_CH_x"
		// gives country "CH_x". A null code throws NullPointerException.
		int iDelIndex = strLocaleCode.indexOf(LOCALE_CODE_DEL);
		String strLanguage = null;
		String strCountry = null;
		Locale locale = null;

		if ( iDelIndex < 0)
		{
			strLanguage = strLocaleCode;
			// With no delimiter the code fills both parts, so "en" becomes language "en" and
			// country "en".
			strCountry = strLocaleCode;
		}
		else
		{
			strLanguage = strLocaleCode.substring(0, iDelIndex);
			strCountry  = strLocaleCode.substring(iDelIndex+1);
		}    

		locale = new Locale(strLanguage, strCountry);
		return locale;
	}


	public static void bindApplet(Applet applet)
	{
		// Pair this with unbindApplet on the same thread, or the entry stays in the table.
		s_hashTheadToApplet.put(Thread.currentThread(), applet);
	}
	public static void unbindApplet(Applet applet)
	{
		// Removes by calling thread; the argument is not consulted.
		s_hashTheadToApplet.remove(Thread.currentThread());
	}


	/**
	 * Gets the name of the resource bundle to use.
	 */
	protected String getResourceBundleName()
	{
		// Overriding this changes both the bundle loaded outside applet mode and the prefix of the
		// fallback text.
		return BUNDLE_NAME;
	}

 /**
  * Loads resource bundle file for specified locale.
  *
  * @param locale locale for which to retrieve resource bundle
  */
 private ResourceBundle getResourceBundleObject(Locale locale)
 {
     ResourceBundle currentBundle = null;
     try
     {
          // if we are running in applet mode, instantiate the internal
          // implementation of ResourceBundle, otherwise instantiate
          // ResourceBundle classes
          if (getAppletMode())
          {
               currentBundle = new NLSContentXferBundle();
          }
          else
          {  
               // Any Throwable, such as a missing NLS class, leaves the result null.
               currentBundle = NlsResourceBundle.getBundle(getResourceBundleName(), locale);  
          }
     }
     catch (Throwable ttNlsResourceBundleNotFound)
     {
          // null returned
     }
     
     return currentBundle;
 }


/**
 * Static Instance Variables Section.
 */
	private static boolean s_appletMode = false;
	/**
	 * Client-side locale used until setClientSideLocale is called.
	 */
	private static Locale s_clientSideLocale = Locale.US;
	private static Hashtable s_bundles = new Hashtable();

/**
 * Instance Variables Section.
 */
	private Locale m_locale;

/**
 * Static Constants Section.
 */
	private static final String BUNDLE_NAME = "com.seldevia.web.contentxfer_5_2_5.common.ContentXferCommonNlsProp";
	private static final String LOCALE_CODE_DEL = "_";
	static Hashtable s_hashTheadToApplet = new Hashtable();

}
