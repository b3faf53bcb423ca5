/*
 * Resolves localized strings for a named resource, which is either a subclass whose public static
 * int fields map names to numeric keys, or a plain bundle name wrapped in NlsResourceBundle.
 * getResource builds and caches the instance; the getString variants turn a field name into an id,
 * look the decimal id up in the bundle that NlsResourceBundle.getBundle returns, and pass the text
 * through alterString unless raw is set. A missing string goes to getFallbackResourceString, which
 * may retry in en_US and otherwise returns a "yy"-framed marker. The three static test flags are
 * shared by every instance, and each setter clears NlsResourceBundle's string cache before
 * changing its flag.
 */
package com.seldevia.nls;

import com.seldevia.web.common.LocaleService;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.collections.map.ReferenceMap;

// Implements all the 'getString' functionality ...

public abstract class NlsResourceClass implements Serializable {

    // Cache of the loaded NlsResourceClass instances by name; the values
    // are held by soft references.
    private static final Map s_resourceClasses =
            Collections.synchronizedMap(new ReferenceMap(0, ReferenceMap.SOFT));

    /**
     * Global test switches read only by alterString; changing them through the setters keeps the
     * string cache from serving text built under the old mode.
     */
    private static boolean m_bNlsTest = false;
    private static boolean m_bFarEastTest = false;
    private static boolean m_bLongStringTest = false;

    // string values X are used to "frame" strings that we're in NLS test mode
    private static final String XX_STRING = "xx";

    // the string value Y is used to frame the key of a missing resource string
    private static final String YY_STRING = "yy";

	private static final String EN_US_LOCALE = "en_US";

    /**
     * Returns a cached instance when one is present; the map holds soft references, so an entry
     * can vanish under memory pressure and is then rebuilt here.
     */
    public static NlsResourceClass getResource(String strResoureClass)
    {
        // see if this class is already loaded
        NlsResourceClass res = (NlsResourceClass) s_resourceClasses.get(
                strResoureClass);
        if (res == null) {
            // it doesn't exist yet

            // try to load the "class" name passed in; the 'try' keeps
            // us from having to directly import this particular resource class
            try {
                // A class name only works if the class has an accessible no-argument constructor;
                // the three caught failures leave res null.
                res = (NlsResourceClass) Class.forName(strResoureClass).
                        newInstance();
            }
            catch (ClassNotFoundException e) { }
            catch (InstantiationException e) { }
            catch (IllegalAccessException e) { }

            // Any name that is not a loadable class becomes a bundle name, so this method does not
            // return null.
            if (res == null) {
                // no class could be loaded; treat the name as a bundle name
                res = new NlsResourceBundle(strResoureClass);
            }

            // cache the newly loaded item
            s_resourceClasses.put(strResoureClass, res);
        }
        return res;
    }

    /**
     * Checks for the key formed from the decimal id (42 gives "42"); isStringExists starts true
     * and stays true when no bundle is found, because then no lookup is made.
     */
    public boolean stringExists(int iStringID, Locale locale) {
        if ( locale == null ) throw new IllegalArgumentException(
            "NlsResourceClass.stringExists(...) - the \'locale\' paramater is required");
        String strKey = Integer.toString(iStringID);
        ResourceBundle theBundle = null;
        boolean isStringExists = true;
        String strBundleName = getBundleName();

        try {
            theBundle = NlsResourceBundle.getBundle(strBundleName, locale);
        }
        catch (MissingResourceException e) {
            // NlsResourceBundle.getBundle can throw this for English locales or when English
            // fallback is enabled; it is rethrown with the bundle name filled in.
            throw new MissingResourceException("Missing resource bundle: ",strBundleName,null);
        }

        try {
            if (theBundle != null){
                theBundle.getString(strKey);
            }
        } catch (MissingResourceException e) {
            isStringExists = false;
        }
        return isStringExists;
    }

    public boolean stringExists(String strStringID, Locale locale) {
        if ( locale == null ) throw new IllegalArgumentException(
            "NlsResourceClass.stringExists(...) - the \'locale\' paramater is required");
        int iStringID = -1;
        boolean isStringExists = false;
        try {
            // The name must be a public static field of the concrete class holding an int id; -1
            // is treated as no id, and an unknown name simply gives false.
            Field field = this.getClass().getField(strStringID);
            iStringID = (Integer) field.get(null);
            if(iStringID != -1){
                isStringExists = stringExists(iStringID,locale);
            }
        } catch(IllegalAccessException ex) {
        } catch(NoSuchFieldException ex) {}
        return isStringExists;

    }



    public String getString(String resElement, Locale locale)
    {
        return getString(resElement,locale, false);
    }

    /**
     * Resolves a field name to its numeric id and then reads that id from the bundle; a name that
     * is not a field goes straight to the fallback, with the class as resource info.
     */
    public String getString(String resElement, Locale locale, boolean raw)
    {
        if ( locale == null ) throw new IllegalArgumentException(
            "NlsResourceClass.getString(...) - the \'locale\' paramater is required");
        int iStringID = -1;
        String strValue = null;
        Class myClass = null;
        try {
            myClass = this.getClass();
            Field field = myClass.getField(resElement);
            iStringID = (Integer) field.get(null);
            if(iStringID != -1){
                if (raw) {
                    strValue = getString(iStringID,locale);
                } else {
                    strValue = alterString(getString(iStringID,locale));
                }
            }
        } catch(IllegalAccessException | NoSuchFieldException ex) {
            // With no such field the fallback returns either the English text or a marker such as
            // "yyFOOyy" for name FOO.
            strValue = getFallbackResourceString(resElement, myClass.toString(), locale);
        }
        return strValue;
    }

    /**
     * The looked-up text is used as a MessageFormat pattern; for example "{0} files" with {"3"}
     * yields "3 files".
     */
    public String getString(String resElement, Object[] fmtArgs, Locale locale) {
        String strFormat = getString(resElement,locale);
        return MessageFormat.format(strFormat, fmtArgs);
    }

    public String getString(int stringID, Locale locale)
    {
        return getString(stringID,locale,false);
    }

    /**
     * Reads the decimal id directly from the bundle; a missing key goes to the fallback with the
     * bundle name as resource info, while a missing bundle yields null.
     */
    public String getString(int iStringID, Locale locale, boolean raw)
    {
        if ( locale == null ) throw new IllegalArgumentException(
            "NlsResourceClass.getString(...) - the \'locale\' paramater is required");
        String strString = null;
        String strKey = Integer.toString(iStringID);
        ResourceBundle theBundle = null;
        String strBundleName = getBundleName();

        try {
            theBundle = NlsResourceBundle.getBundle(strBundleName, locale);
        }
        catch (MissingResourceException e) {
            throw new MissingResourceException("Missing resource bundle: ",strBundleName,null);
        }

        try {
            if (theBundle != null){
                if (raw) {
                    strString = theBundle.getString(strKey);
                } else {
                    strString = alterString(theBundle.getString(strKey));
                }
            }
        } catch (MissingResourceException e) {
            strString = getFallbackResourceString(strKey, strBundleName, locale);
        }
        return strString;
    }

    public String getString(int resElement, Object [] fmtArgs, Locale locale) {
        String strFormat = getString(resElement,locale);
        return MessageFormat.format(strFormat,fmtArgs);
    }

    /**
     * Names the bundle that getBundle loads for each lookup made from this class.
     */
    public abstract String getBundleName();

    // switches the NLS test mode ("xx" framing of strings)
    public static void setNlsTesting(boolean bNlsTest) {
        // force clear of string cache
        NlsResourceBundle.clearStringCache();
        m_bNlsTest = bNlsTest;
    }

    public static boolean isNlsTesting() { return m_bNlsTest;}

    // we also have "far east in western character set" testing functionality
    public static void setFarEastTesting(boolean bFarEastTest) {
        // force clear of string cache
        NlsResourceBundle.clearStringCache();
        m_bFarEastTest = bFarEastTest;
    }

    public static boolean isFarEastTesting() { return m_bFarEastTest; }

    // and also "long string" testing functionality
    public static void setLongStringTesting(boolean bLongStringTest) {
        // force clear of string cache
        NlsResourceBundle.clearStringCache();
        m_bLongStringTest = bLongStringTest;
    }

    public static boolean isLongStringTesting() { return m_bLongStringTest; }

    /**
     * Transforms run in a fixed order: full-width, then underscores, then "xx" framing; "ab1" with
     * all three on becomes "xxａ_ｂ_１xx". Null or empty input is returned unchanged.
     */
    protected static String alterString(String strString) {
        String strNewString = strString;
        if ((strNewString != null) && (strNewString.length()>0)) {
            if (isFarEastTesting())
                strNewString = convertStringToFarEasternTest(strNewString);
            if (isLongStringTesting())
                strNewString = increaseLengthOfString(strNewString);
            if (isNlsTesting())
                strNewString = addXesToString(strNewString);
        }
        return strNewString;
    }

    /**
     * Frames the text in "xx" on both sides; the buffer is sized for the four extra characters,
     * and null input gives null.
     */
    protected static String addXesToString(String strString) {
        String strNew = null;
        if (strString != null) {
            StringBuffer sb = new StringBuffer(strString.length() + 4);
            sb.append(XX_STRING).append(strString).append(XX_STRING);
            strNew = sb.toString();
        }
        return strNew;
    }

    /**
     * Shifts ASCII letters and digits into the Unicode full-width forms block, for example 'A'
     * (0x41) to 0xFF21; all other characters are copied as they are.
     */
    protected static String convertStringToFarEasternTest(String strString) {
        String strFarEast = null;
        if ((strString != null) && (strString.length()>0)) {
            StringBuffer sb = new StringBuffer(strString.length());
            for (int nIndex=0; nIndex<strString.length(); nIndex++) {
                char c = strString.charAt(nIndex);
                // ASCII digits and letters are converted
                if (((c >= '0') && (c <= '9')) ||
                    ((c >= 'a') && (c <= 'z')) ||
                    ((c >= 'A') && (c <= 'Z')))
                    // the full-width characters are 0xFEE0 characters away
                    // from the single-byte characters
                    sb.append((char)(c + 0xFEE0));
                else
                    sb.append(c);
            }
            strFarEast = sb.toString();
        }
        return strFarEast;
    }

    /**
     * Adds '_' after each letter except at the last index, so "Ab c" becomes "A_b_ c"; since
     * full-width letters count as letters, this still works after the full-width step.
     */
    protected static String increaseLengthOfString(String strString) {
        String strLonger = null;
        if ((strString != null) && (strString.length()>0)) {
            // insert '_' after every letter except the last character
            StringBuffer sb = new StringBuffer(strString.length()*2);
            for (int nIndex=0; nIndex<strString.length(); nIndex++) {
                char c = strString.charAt(nIndex);
                sb.append(c);
                if (Character.isLetter(c) && (nIndex<strString.length()-1))
                    sb.append('_');
            }
            strLonger = sb.toString();
        }
        return strLonger;
    }

    /**
     * Logs only when Trace.RESOURCE_CLASS is set, then returns the key framed in "yy", so key "42"
     * gives "yy42yy".
     */
    protected static String constructMissingResourceString(String strStringKey,String strResourceInfo) {
        if (Trace.RESOURCE_CLASS) {
            StringBuffer sb = new StringBuffer(128);
            sb.append("Missing resource string: ").append(strStringKey).append(" Resource: ").append(strResourceInfo);
            Trace.println(sb.toString());
        }
        StringBuffer sb = new StringBuffer(strStringKey.length() + 4);
        sb.append(YY_STRING).append(strStringKey).append(YY_STRING);
        return sb.toString();
    }

    /**
     * Rebuilds the same "yy" framing to tell whether a returned string is the missing-resource
     * marker rather than real text.
     */
    public static final boolean isMissingResourceIndicator(String strString,String strStringKey){
        StringBuffer sb = new StringBuffer(strStringKey.length() + 4);
        sb.append(YY_STRING).append(strStringKey).append(YY_STRING);
        return sb.toString().equals(strString);
    }

    /**
     * The English retry happens only when both the language and the country differ from en_US:
     * de_DE retries, while en_GB and fr_US go straight to the marker.
     */
    final String getFallbackResourceString(String strKey, String strResourceInfo, Locale defaultLocale) {
        String strString = null;
        String defaultLocaleLanguage = defaultLocale.getLanguage();
        String defaultLocaleCountry = defaultLocale.getCountry();

        Locale englishLocale = LocaleService.createLocale(EN_US_LOCALE);
        String englishLocaleLanguage = englishLocale.getLanguage();
        String englishLocaleCountry = englishLocale.getCountry();

        if (!defaultLocaleLanguage.equals(englishLocaleLanguage) &&  !defaultLocaleCountry.equals(englishLocaleCountry))
            if (LocaleService.fallbackToEnglishLocale()) {
                // stringExists(String) is virtual: in this class it treats the key as a field
                // name, and NlsResourceBundle overrides it to look the key up directly. If the
                // English lookup also misses, the nested fallback does not retry again when the
                // created locale matches en_US.
                if (stringExists(strKey, englishLocale))
                    strString = getString(strKey,englishLocale);
                else {
                    // A numeric key (from getString(int)) is no field name; look it up by its id.
                    try {
                        // Numeric keys come from getString(int), and parsing them back allows the
                        // lookup by id; a non-numeric key simply skips this step.
                        int iStringID = Integer.parseInt(strKey);
                        if (stringExists(iStringID, englishLocale))
                            strString = getString(iStringID,englishLocale);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        // Whatever path failed, the caller receives the marker instead of null.
        if (strString == null)
            strString = constructMissingResourceString(strKey,strResourceInfo);
        return strString;
    }
}
