package com.seldevia.imaging.processmanager.nls;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * TaskSpaceNlsResources encapsulates resource retrieval and resource control
 * for localized (NLS) support for Task Spaces
 */
public class TaskSpaceNlsResources
{
	private Locale m_locale;

	private ResourceBundle m_resourceBundle;

	// note US English is the default fall back locale
	private ResourceBundle m_fallbackResourceBundle;
	/**
	 * US English serves as the fallback; for that locale no separate fallback bundle is loaded.
	 */
	private static final Locale m_fallbackLocale = Locale.US;

	/**
	 * Constructor:TaskSpaceNlsResources creates a new instance of this class
	 * using the specified resource base name and locale.
	 * 
	 * @param resourceBaseName
	 * 
	 * @param locale
	 */
	public TaskSpaceNlsResources(String resourceBaseName, Locale locale)
	{
		// store references
		m_locale = locale;

		// create the resource bundle
		m_resourceBundle = ResourceBundle.getBundle(resourceBaseName, m_locale);

		// use US English as a fallback if we do not have that as our actual
		// locale
		if (!isFallbackLocale())
		{
			m_fallbackResourceBundle = ResourceBundle.getBundle(resourceBaseName, m_fallbackLocale);
		}
	}

	/**
	 * Method:isFallbackLocale determines if the locale this object contains is
	 * the fall back locale, US English.
	 * 
	 * <p>
	 * The evaluation result is returned.
	 * 
	 * @return boolean: true if it is the fallback locale
	 */
	private boolean isFallbackLocale()
	{
		boolean bResult = false;

		// Only language and country are compared, so a variant of en_US also counts as the
		// fallback.
		String language = m_locale.getLanguage();
		String country = m_locale.getCountry();

		String fallbackLanguage = m_fallbackLocale.getLanguage();
		String fallbackCountry = m_fallbackLocale.getCountry();

		// Compare language and country
		if (language.equals(fallbackLanguage) && country.equals(fallbackCountry))
		{
			bResult = true;
		}

		return bResult;
	}

	/**
	 * Method:getProperty looks for the value of the specified property in the
	 * locale-based resource bundle managed by this class.
	 * 
	 * <p>
	 * The following behavior is observed: a) if the property cannot be found
	 * then a string in the following format is returned: xxx_ + propertyName +
	 * _xxx. b) if bLookupSymbols is set, the active locale of this object is
	 * not US English and the property cannot be found in the active locale
	 * then the fall back resource bundle is searched. c) if the property
	 * cannot be found in either bundle then a string in the following format
	 * is returned: xxx_ + propertyName + _xxx. In all cases the value found is
	 * returned.
	 * 
	 * @param propertyName
	 * 
	 * @param bLookupSymbols whether to search the fallback bundle
	 * 
	 * @return String
	 */
    public String getProperty(String propertyName, boolean bLookupSymbols)
	{
		String propertyValue = null;
		boolean bFound = false;

		if (m_resourceBundle != null)
		{
			try
			{
				// try to find the specified property in the locale-based
				// bundle
				propertyValue = m_resourceBundle.getString(propertyName);
				bFound = true;
			}
			catch (MissingResourceException mre)
			{
				// nothing to do here since we will fall back later
				bFound = false;
			}
		}

		// A missing key yields "xxx_" + key + "_xxx", e.g. "title" becomes "xxx_title_xxx", so
		// lookup never returns null.
		if (!bFound)
		{
			// mark the specified property so it is easy to spot
			propertyValue = TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start + propertyName + TaskSpaceConfigureableNlsResources.s_missingResourceMaker_end;
		}

		// use US English as a fallback if we do not have that as our actual
		// locale
		if (bLookupSymbols && !bFound && !isFallbackLocale())
		{
			// look up the value for this property from the fallback resource
			// bundle
			propertyValue = getFallbackResourceString(propertyName);
		}

		return propertyValue;
	}

	/**
	 * Method:getFallbackResourceString looks for the value of the specified
	 * property in the US English resource bundle managed by this class.
	 * 
	 * <p>
	 * If the property cannot be found then a string in the following format
	 * is returned: xxx_ + propertyName + _xxx. Otherwise the value found is
	 * returned.
	 * 
	 * @param propertyName
	 * 
	 * @return String
	 */
	private String getFallbackResourceString(String propertyName)
	{
		String propertyValue = null;
		boolean bFound = false;

		if (m_fallbackResourceBundle != null)
		{
			try
			{
				// try to find the specified property in the US English-based
				// bundle
				propertyValue = m_fallbackResourceBundle.getString(propertyName);
				bFound = true;
			}
			catch (MissingResourceException mre)
			{
				// nothing to do here since we will fall back later
				bFound = false;
			}
		}

		if (!bFound)
		{
			// mark the specified property so it is easy to spot
			propertyValue = TaskSpaceConfigureableNlsResources.s_missingResourceMaker_start + propertyName + TaskSpaceConfigureableNlsResources.s_missingResourceMaker_end;
		}

		return propertyValue;
	}
}
