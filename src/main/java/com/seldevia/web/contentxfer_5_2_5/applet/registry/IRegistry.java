/*
 * Declares the operations a registry backend offers on one key at a time. LocalObject uses it by
 * calling openKey to select a subkey path, then value getters and setters, then closeKey.
 * hashValues returns the open key's values by name. Value access comes in int, string and binary
 * groups, each with a single form, a Vector form and an indexed form, plus size calls. Every
 * method reports failure as RegKeyException.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public interface IRegistry
{
    /**
     * A single backslash that separates levels in key paths, as in the subkey path LocalObject
     * builds.
     */
    public static final String KEY_DELIMITER = "\\";

    /**
     * A fixed path under SOFTWARE, written with the same backslash separator.
     */
    public static final String DCTM_ROOT = "SOFTWARE\\Documentum";

    public void deleteSubKeys() throws RegKeyException;

    public void closeKey() throws RegKeyException;

    public Enumeration enumSubKeys() throws RegKeyException;

    public Enumeration enumValues() throws RegKeyException;

    /**
     * Maps each value name of the open key to its value object; LocalObject casts the entries to
     * ValueInfo.
     */
    public Hashtable hashValues() throws RegKeyException;

    /**
     * LocalObject calls this before any value access and pairs it with closeKey.
     */
    public void openKey(String strSubKeyName) throws RegKeyException;

    public void openKeyReadOnly(String strSubKeyName) throws RegKeyException;

    public boolean isSubKey(String strSubKeyName) throws RegKeyException;

    public void deleteValue(String strValueName) throws RegKeyException;

    public void deleteSubKey(String strSubKeyName) throws RegKeyException;

    public int getIntValue(String strValueName) throws RegKeyException;

    public void setIntValue(String strValueName, int nVal)
        throws RegKeyException;

    public String getStringValue(String strValueName) throws RegKeyException;

    public void setStringValue(String strValueName, String strVal)
        throws RegKeyException;

    public byte[] getBinValue(String strValueName) throws RegKeyException;

    public void setBinValue(String strValueName, byte[] abVal)
        throws RegKeyException;

    public Vector getIntValuesVector(String strValueName)
        throws RegKeyException;

    public void setIntValues(String strValueName, Vector vInts)
        throws RegKeyException;

    public int getIntValueAt(String strValueName, int nIndex)
        throws RegKeyException;

    public void setIntValueAt(String strValueName, int nIndex, int nVal)
        throws RegKeyException;

    public Vector getStringValuesVector(String strValueName)
        throws RegKeyException;

    public void setStringValues(String strValueName, Vector vStrings)
        throws RegKeyException;

    public String getStringValueAt(String strValueName, int nIndex)
        throws RegKeyException;

    public void setStringValueAt(String strValueName, int nIndex, String strVal)
        throws RegKeyException;

    public Vector getBinValuesVector(String strValueName)
        throws RegKeyException;

    public void setBinValues(String strValueName, Vector vBins)
        throws RegKeyException;

    public byte[] getBinValueAt(String strValueName, int nIndex)
        throws RegKeyException;

    public void setBinValueAt(String strValueName, int nIndex, byte[] abVal)
        throws RegKeyException;

    public int getValuesSize(String strValueName) throws RegKeyException;

    public void setValuesSize(String strValueName, int nSize)
        throws RegKeyException;
}
