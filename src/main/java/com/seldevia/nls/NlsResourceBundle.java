package com.seldevia.nls;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.ResourceFileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Resource class backed directly by property files; a string-named lookup uses the name as the
 * bundle key, not as a field name.
 */
public final class NlsResourceBundle extends NlsResourceClass {

    // this is set to a "real bundle name" by the constructor
    protected String m_strBundleName;

    // a few constants
    private static String STR_INCLUDES = "NLS_INCLUDES";

    // loaded bundles, keyed by bundle name and locale
    private static HashMap s_hashCachedBundle = new HashMap(101);
    /**
     * Keyed by string key + bundle name + locale. Values are resolved strings or
     * NULL_STRING_SENTINEL; Hashtable because getStringInternal reads and writes it without a
     * lock.
     */
    private static Map s_nlsStringCache = new Hashtable();

    // the code for loading a bundle by Locale is set up to support countries
    // and variants; limit on number of sub-bundles searched to load full
    // bundle
    private static int MAX_BUNDLES_SEARCHED = 3;

    /**
     * Compared by identity (==), not equals, so it is told apart from any looked-up string.
     */
    private static final String NULL_STRING_SENTINEL = "null string sentinel";
    /**
     * Cached in place of a bundle that could not be found, so later getBundle calls skip the file
     * search.
     */
    private static final Object BUNDLE_NOT_FOUND_SENTINEL = new Object();

    // data/functionality used to manipulate country codes ...

    // this is a resource bundle of the form "xx=YY" where "xx" = language,
    // "YY" = country; the purpose of this bundle is to allow country code
    // guess-work for locales that are set ONLY to language
    private static ResourceBundle s_bundle = null;

    // Class Constructors
    static {
        // try to load a resource bundle of form <classname>.properties
        if (s_bundle == null) {
            // This bundle is optional; without it, language-only locales get no guessed country
            // name.
            try {
                s_bundle = ResourceBundle.getBundle(
                        NlsResourceBundle.class.getName());
            }
            catch (MissingResourceException ex) { }
        }
    }

    public NlsResourceBundle(String strBundleName) {
        m_strBundleName = strBundleName;
    }

    // The public methods of interest
    public boolean stringExists(String strKey, Locale locale) {
        boolean bExists = false;
        String strBundleName = getBundleName();
        if (strBundleName != null && strBundleName.length()>0) {
            // A fresh visited set per lookup ensures each bundle is searched once, so NLS_INCLUDES
            // cycles end.
            String strString = getStringInternal(strBundleName, strKey, locale,
                    new HashSet(11), false);
            bExists = (strString != null);
        }
        return bExists;
    }

    public String getString(String strKey, Locale locale) {
        return getString(strKey, locale, false);
    }

    public String getString(String strKey, Locale locale, boolean raw) {
        String strString = null;
        String strBundleName = getBundleName();
        if (strBundleName != null && strBundleName.length()>0) {
            strString = getStringInternal(strBundleName, strKey, locale,
                    new HashSet(11), raw);
            // The fallback yields English text or the "yy<key>yy" marker, so with a non-empty
            // bundle name the result is never null.
            if (strString == null) {
                strString = getFallbackResourceString(strKey, strBundleName,locale);
            }
        }
        return strString;
    }

    public String getString(int nStrID, Locale locale) {
        String strKey = Integer.toString(nStrID);
        return getString(strKey, locale);
    }

    public String getBundleName() {
    	return m_strBundleName;
    }

    /**
     * Tries the most specific name first and loads only that one file, without a parent chain. For
     * "msgs" with fr_CA_X the order is msgs_fr_CA_X, msgs_fr_CA, msgs_fr. Returns null when no
     * file is found or the locale is empty.
     */
    private static ResourceBundle loadLocaleBundle(String strBundleName,
                                                   Locale locale)
            throws IOException {

        PropertyResourceBundle prbNewBundle = null;
        Vector vecBundleNames = calculateBundleNames(strBundleName, locale);

        // load up the bundle
        for (int i = vecBundleNames.size()-1; i >-1; i--) {
            InputStream inputPropStream = null;
            inputPropStream = ResourceFileUtil.getPropertiesAsStream((String)vecBundleNames.elementAt(i));
            if (inputPropStream != null) {
                prbNewBundle = new PropertyResourceBundle(inputPropStream);
                inputPropStream.close();
                break;
            }
        }
        return prbNewBundle;
    }

    private static ResourceBundle loadBundle(String strBundleName,
                                             Locale locale)
            throws IOException {
        ResourceBundle rb = null;

        rb = loadLocaleBundle(strBundleName,locale);

        // The unsuffixed base file is used only for English locales or when English fallback is
        // enabled.
        if (rb == null && (Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) || LocaleService.fallbackToEnglishLocale())) {
            InputStream inputPropStream = null;
            inputPropStream = ResourceFileUtil.getPropertiesAsStream(strBundleName);
            if (inputPropStream != null) {
                rb = new PropertyResourceBundle(inputPropStream);
                inputPropStream.close();
            }
        }

        // Last resort is the standard class-path lookup; a miss is rethrown only in the same
        // English/fallback case, otherwise the result stays null.
        if (rb == null) {
            try {
                rb = ResourceBundle.getBundle(strBundleName, locale);
            } catch (MissingResourceException e) {
                if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage()) || LocaleService.fallbackToEnglishLocale())
                    throw e;
            }
        }

        // add the current bundle to the "cached bundle" hash so we don't
        // have to do all this work again the next time
        synchronized (s_hashCachedBundle) {
            // A miss is cached as the sentinel, so repeat requests cost no I/O until the process
            // restarts.
            String strCacheKey = getCacheKey(strBundleName, locale);
            if (rb != null)
                s_hashCachedBundle.put(strCacheKey, rb);
            else
                s_hashCachedBundle.put(strCacheKey, BUNDLE_NOT_FOUND_SENTINEL);
        }
        return rb;
    }


    // Static Methods
    public static ResourceBundle getBundle(String strBundleName) {
        return getBundle(strBundleName, Locale.getDefault());
    }

    public static ResourceBundle getBundle(String strBundleName,
                                           Locale locale) {
        ResourceBundle theBundle = null;

        // An IOException leaves nothing cached, so the next call retries the load.
        try {

            // quick check
            String strCacheKey = getCacheKey(strBundleName, locale);
            Object objValue = null;
            // The lock covers only the map read, so two threads may both load a bundle; the later
            // put wins.
            synchronized (s_hashCachedBundle) {
                objValue = s_hashCachedBundle.get(strCacheKey);
            }
            if (objValue == BUNDLE_NOT_FOUND_SENTINEL) {
                //  we know we cannot find this bundle
                theBundle = null;
            } else if (objValue != null) {
                // got the cached bundle
                theBundle = (ResourceBundle)objValue;
            }
            else {
                theBundle = loadBundle(strBundleName, locale);
                if (theBundle == null) {
                    com.seldevia.debug.Trace.println("Missing resource bundle: " + strBundleName);
                }
            }
        }
        catch (IOException ex) {
            // we've handled what we can ...
            com.seldevia.debug.Trace.println("Missing resource bundle: " + strBundleName);
        }
        return theBundle;
    }

    private static String getStringInternal(String strBundleName,
                                        String strKey, Locale locale,
                                        HashSet hsetBundles, boolean raw) {
        String strString = null;

        // Key "12", bundle "app", locale en_US gives "12appen_US". Raw and altered results share
        // this key.
        StringBuffer sbCacheKey = new StringBuffer(strKey);
        sbCacheKey.append(getCacheKey(strBundleName, locale));
        Object objValue = null;
        objValue = s_nlsStringCache.get(sbCacheKey.toString());
        if (objValue == null) {
            strString = getStringFromBundle(strBundleName, strKey, locale,
                    hsetBundles, raw);
            if (strString != null) {
                s_nlsStringCache.put(sbCacheKey.toString(), strString);
            }
            else {
                s_nlsStringCache.put(sbCacheKey.toString(),
                        NULL_STRING_SENTINEL);
            }
        }
        else {
            strString = (objValue == NULL_STRING_SENTINEL ?
                    null : (String)objValue);
        }

        return strString;
    }

    /**
     * Locale.toString() is empty when language and country are both empty, even if a variant is
     * set; that case appends "_" + variant. "msgs" with fr_FR gives "msgsfr_FR".
     */
    private static String getCacheKey(String strBundleName, Locale locale) {
        StringBuffer sb = new StringBuffer(strBundleName);
        String strCode = locale.toString();
        if (strCode.length() != 0)
            sb.append(strCode);
        else if (locale.getVariant().length() != 0)
            sb.append('_').append(locale.getVariant());

        String strCacheKey = sb.toString();
        return strCacheKey;
    }

    /**
     * Returns at most three names, least to most specific. Examples: fr_FR gives msgs_fr and
     * msgs_fr_FR; fr with only variant V gives msgs_fr, msgs_fr_ and msgs_fr__V.
     */
    private static Vector calculateBundleNames(String strBundleName,
                                               Locale locale) {
        // based on the Locale and the "real" resource bundle, create a list
        // of Strings that we can use to find the appropriate file; the longer
        // the filename, the more specific the locale refers to (e.g., by
        // country, variant, etc.)
        Vector vecBundleNames = new Vector(MAX_BUNDLES_SEARCHED);

        String strLanguage = locale.getLanguage();
        int nLengthLang = strLanguage.length();
        String strCountry = locale.getCountry();
        int nLengthCtry = strCountry.length();
        String strVariant = locale.getVariant();
        int nLengthVrnt = strVariant.length();

        if (nLengthLang + nLengthCtry + nLengthVrnt == 0) {
            // this would be the "default" locale setting; no names to add
        }
        else {
            StringBuffer sbLocale = new StringBuffer(strBundleName);
            sbLocale.append('_');
            sbLocale.append(strLanguage);
            vecBundleNames.addElement(sbLocale.toString());

            // An empty country is still appended when a variant exists, which produces the double
            // underscore.
            if (nLengthCtry + nLengthVrnt != 0) {
                sbLocale.append('_');
                sbLocale.append(strCountry);
                vecBundleNames.addElement(sbLocale.toString());

                if (nLengthVrnt != 0) {
                    sbLocale.append('_');
                    sbLocale.append(strVariant);
                    vecBundleNames.addElement(sbLocale.toString());
                }
            }
            else {
                // try to do a country lookup by language code
                if (nLengthCtry == 0) {
                    // For a language-only locale, a second name is built from the country that
                    // s_bundle maps the language to.
                    if (s_bundle != null) {
                        String strCountryCode =
                                lookupCountryCode(strLanguage);
                        sbLocale.append('_');
                        sbLocale.append(strCountryCode);
                        vecBundleNames.addElement(sbLocale.toString());
                    }
                }
            }
        }
        return vecBundleNames;
    }

    /**
     * Returns null when s_bundle is absent or has no entry for the code.
     */
    public static String lookupCountryCode(String strCode) {
        String strCountryCode = null;
        try {
            if (s_bundle != null) {
                strCountryCode = s_bundle.getString(strCode);
            }
        } catch (MissingResourceException e) { }
        return strCountryCode;
    }

    public Iterator getKeys(Locale locale) {
        // to get the keys for an object, we will use a set; we don't reserve
        // a big area for this because it may grow a lot depending on what we
        // find
        HashSet hsetKeys = new HashSet(17);

        String strBundleName = getBundleName();
        if ((strBundleName != null) && (strBundleName.length() > 0)) {
            buildKeysInternal(hsetKeys, strBundleName,
                    locale, new HashSet(11));
        }
        return hsetKeys.iterator();
    }

    /**
     * Clears only the string cache; loaded bundles stay cached.
     */
    protected static void clearStringCache() {
        synchronized (s_nlsStringCache) {
            s_nlsStringCache.clear();
        }
    }

    /**
     * Collects the union of keys of the bundle and all bundles reachable through NLS_INCLUDES,
     * visiting each bundle once.
     */
    private static void buildKeysInternal(HashSet hsetKeys,
                                         String strBundleName, Locale locale,
                                         HashSet hsetBundles) {
       // have we been here before (avoid infinite loop)?
        if (!hsetBundles.contains(strBundleName)) {
            // this keeps us from re-encountering this bundle again if other
            // bundles include it ...
            hsetBundles.add(strBundleName);

            ResourceBundle theBundle = getBundle(strBundleName, locale);
            if (theBundle != null) {
                Enumeration enumKeys = theBundle.getKeys();
                while (enumKeys.hasMoreElements()) {
                    Object key = enumKeys.nextElement();
                    if (!hsetKeys.contains(key)) {
                        hsetKeys.add(key);
                    }
                }
                // now, let's get the string (if any) specifying to include
                // strings from other bundles
                String strIncludes = null;
                try {
                    strIncludes = theBundle.getString(STR_INCLUDES);
                } catch (MissingResourceException e) { }

                // if we found a "NLS_INCLUDES" string, recursively call this
                // function with the new bundle name
                if (strIncludes != null && strIncludes.length() > 0) {
                    // Included names are separated by ',' or ';', trimmed, and empty tokens are
                    // skipped.
                    StringTokenizer st = new StringTokenizer(strIncludes, ",;");
                    while (st.hasMoreTokens()) {
                        String strTrimmedName = st.nextToken().trim();
                        if (strTrimmedName != null &&
                                strTrimmedName.length() >0)
                            buildKeysInternal(hsetKeys, strTrimmedName,locale,
                                    hsetBundles);
                    }
                }
            }
        }

        // The include directive itself is never reported as a key; this runs at every recursion
        // level.
        hsetKeys.remove(STR_INCLUDES);
    }

    /**
     * Depth-first search in listing order; the first bundle holding the key wins. Includes are
     * searched only when the key is missing here. A bundle already visited on any branch returns
     * null.
     */
    private static String getStringFromBundle(String strBundleName,
                                             String strKey, Locale locale,
                                             HashSet hsetBundles,
                                             boolean raw) {
        String strString = null;

        // have we been here before?
        if (!hsetBundles.contains(strBundleName)) {
            // this keeps us from re-encountering this bundle again if other
            // bundles include it ...
            hsetBundles.add(strBundleName);

            ResourceBundle theBundle = getBundle(strBundleName, locale);
            if (theBundle != null) {
                try {
                    if (raw) {
                        strString = theBundle.getString(strKey);
                    } else {
                        // Test-mode decoration is applied at the bundle where the key is found.
                        strString = alterString(theBundle.getString(strKey));
                    }
                }
                catch (MissingResourceException e) {
                    // not in this bundle; search the included bundles
                    String strIncludes = null;
                    try {
                        strIncludes = theBundle.getString(STR_INCLUDES);
                    } catch (MissingResourceException e2) { }

                    if (strIncludes != null && strIncludes.length() > 0) {
                        StringTokenizer st = new StringTokenizer(strIncludes,
                                                                 ",;");
                        while ((strString == null) && st.hasMoreTokens()) {
                            String strTrimmedName = st.nextToken().trim();
                            if (strTrimmedName != null &&
                                    strTrimmedName.length() >0)
                                strString = getStringFromBundle(
                                        strTrimmedName, strKey,
                                        locale, hsetBundles,raw);
                        }
                    }
                }
            }
        }

        return strString;
    }
}
