/*
 * Stores preferences as persistent cookies in the jar returned by CookieManager, so every read,
 * write and removal goes through that jar. Strings are the base form: boolean and integer values
 * are written with toString and parsed back from readString. An empty string is stored as a marker
 * value and turned back into "" on read, while a missing cookie reads as null.
 */
package com.seldevia.web.env;

import com.seldevia.web.common.CookieJar;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.config.IClearablePreferenceStore;
import com.seldevia.web.formext.config.IPreferenceStore;

import java.util.List;

public class HttpPreferences implements IPreferenceStore, IClearablePreferenceStore
{
    private static final String s_nullSentinel = "[value not defined]";
    private static final String EMPTY_PREFERENCE_VALUE = "__EMPTYTPME__";

    public void remove(String strKey)
    {
        CookieManager.getCookieJar().removePersistentCookie(strKey);
    }

    public void remove(List<String> strKeys)
    {
        CookieManager.getCookieJar().removePersistentCookies(strKeys);
    }

    public void clear()
    {
        CookieManager.getCookieJar().clearPersistentCookies();
    }

    /**
     * Reads a preference
     *
     * @param strKey (String)key of preference to be read
     * @return (String)value associated with preference
     */
    public String readString(String strKey)
    {
        CookieJar cookieJar = CookieManager.getCookieJar();
        if (cookieJar == null)
            return null;

        String strValue = cookieJar.getPersistentCookie(strKey);
        // A missing cookie is swapped for the sentinel, so a stored value that literally equals
        // the sentinel text also reads as null.
        if (strValue == null)
            strValue = s_nullSentinel;

        String outputStr = null;
        if (!s_nullSentinel.equals(strValue))
        {
            // Reverses the marker written by writeString, so writeString("k", "") followed by
            // readString("k") gives "".
            if (strValue.equals(EMPTY_PREFERENCE_VALUE))
                outputStr = "";
            else
                outputStr = strValue;
        }
        if(Trace.HOOK)
            Trace.println("HttpPreferenceStore: preference " + strKey + " = '" + outputStr + "'");
        return outputStr;
    }

    public Boolean readBoolean(String strKey)
    {
        Boolean outputBool = null;

        String strBool = readString(strKey);
        // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "" gives false.
        if (strBool != null)
            outputBool = Boolean.valueOf(strBool);

        return outputBool;
    }

    public Integer readInteger(String strKey)
    {
        Integer outputInt = null;

        String strInt = readString(strKey);
        // Blank or whitespace-only values give null; other text is parsed, so "12" gives 12 and
        // "abc" throws NumberFormatException.
        if ((strInt != null) && (strInt.trim().length() > 0))
            outputInt = new Integer(strInt);

        if(Trace.HOOK)
            Trace.println("Preference Service: " + strKey + " = '" + outputInt + "'");
        return outputInt;
    }

    /**
     * Writes a preference
     *
     * @param strKey (String)key of preference to be written
     * @param strValue (String)value associated with preference
     */
    public void writeString(String strKey, String strValue)
    {
        // strValue must be non-null; an empty value becomes the marker so that readString can tell
        // it apart from an unset key.
        if (strValue.length() == 0)
            strValue = EMPTY_PREFERENCE_VALUE;

        CookieManager.getCookieJar().setPersistentCookie(strKey, strValue);
    }

    public void writeBoolean(String strKey, Boolean bValue)
    {
        writeString(strKey, bValue.toString());
    }

    public void writeInteger(String strKey, Integer iValue)
    {
        writeString(strKey, iValue.toString());
    }
}
