/*
 * Wraps one native registry key handle and exposes create, open, delete, query, load, replace,
 * restore and value calls on it. All instances share one static RegistryWin32Native, loaded on
 * first construction. Each instance keeps its handle in m_hKey, where zero means closed or never
 * opened. Results from regQueryInfoKey are cached in m_keyInfo and reused as buffer sizes for
 * enumeration and reads. Every call that changes the key drops the cache, so the next read queries
 * again.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import com.seldevia.web.contentxfer.applet.registry.RegistryWin32Native;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RegKey
{
    /**
     * Predefined root identifiers accepted by getRootKey; any other id is rejected there.
     */
    public static final int CLASSES_ROOT      = 0x80000000;
    public static final int LOCALMACHINE_ROOT = 0x80000002;
    public static final int USER_ROOT        = 0x80000001;
    public static final int USERS_ROOT       = 0x80000003;

    /**
     * Access masks passed to the native open and create calls; KEYOPEN_READ is used by the
     * two-argument constructors and KEYOPEN_ALL by recursive deletes.
     */
    public static final int KEYOPEN_ALL   = 0xF003F;
    public static final int KEYOPEN_READ  = 0x20019;
    public static final int KEYOPEN_WRITE = 0x20006;

    private static final boolean DEBUG = false;
    private static final String DLL_PATH                = "DwRegistry";

    /**
     * Loads the shared native instance only when none exists yet, so later constructions reuse it.
     */
    RegKey()
        throws RegKeyException
    {

        if (m_reg == null)
            m_reg = RegistryWin32Native.getInstance(DLL_PATH);
    }

    /**
     * Uses the parent's current handle as the root for the create call.
     */
    public RegKey(RegKey rkParent, String strSubKey, int nAccess)
        throws RegKeyException
    {
        this(rkParent.getKey(), strSubKey, nAccess);
    }

    public RegKey(RegKey rkParent, String strSubKey)
        throws RegKeyException
    {
        this(rkParent.getKey(), strSubKey);
    }

    /**
     * Goes through the native create call with the caller's access mask, unlike the two-argument
     * form, which only opens for reading.
     */
    public RegKey(int hkeyRootID, String strSubKey, int nAccess)
        throws RegKeyException
    {
        this();

        m_hKey = m_reg.regCreateKeyEx(
                hkeyRootID,
                strSubKey,
                0, // reserved
                null, // not used anyway
                0, // REG_OPTION_NON_VOLATILE
                nAccess,
                0,
                null);
    }

    public RegKey(int hkeyRootID, String strSubKey)
        throws RegKeyException
    {
        this();

        m_hKey = m_reg.regOpenKeyEx(
                hkeyRootID,
                strSubKey,
                0,
                KEYOPEN_READ);
    }

    /**
     * Wraps an existing handle, such as a predefined root, without any open call.
     */
    RegKey(int hKey)
        throws RegKeyException
    {
        m_reg = RegistryWin32Native.getInstance();
        m_hKey = hKey;
    }

    /**
     * Root keys need no open: the id itself serves as the handle.
     */
    public static final RegKey getRootKey(int id) throws RegKeyException
    {
        RegKey ret = null;
        switch (id)
        {
        case CLASSES_ROOT:
        case USER_ROOT:
        case LOCALMACHINE_ROOT:
        case USERS_ROOT:
            ret = new RegKey(id);
            return ret;
        default:
            // not a predefined root key
            throw new RegKeyException(4226);
        }
    }

    /**
     * After close the handle is zero, so every call that runs checkState on this object throws
     * until a new key is made.
     */
    public void close() throws RegKeyException
    {
        checkState();
        m_reg.regCloseKey(m_hKey);
        m_hKey = 0;
        m_keyInfo = null;
    }

    public void deleteSubKey(String strSubKey) throws RegKeyException
    {
        m_reg.regDeleteKey(m_hKey, strSubKey);
        m_keyInfo = null;
    }

    /**
     * With bRecurse, the subkey is opened with full access, its children are removed through the
     * native helper, and that handle is closed before the subkey itself is deleted; without
     * bRecurse, only the direct delete is tried.
     */
    public void deleteSubKey(String strSubKey, boolean bRecurse) throws RegKeyException
    {
        checkState();

        if (bRecurse)
        {
            int hKeySub = m_reg.regOpenKeyEx(m_hKey, strSubKey, 0, KEYOPEN_ALL);
            m_reg.deleteSubKeys(hKeySub);
            m_reg.regCloseKey(hKeySub);
        }

        deleteSubKey(strSubKey);
        m_keyInfo = null;
    }

    public void deleteAllSubKeys() throws RegKeyException
    {
        m_reg.deleteSubKeys(m_hKey);
        m_keyInfo = null;
    }

    public void deleteValue(String strValueName) throws RegKeyException
    {
        checkState();
        m_reg.regDeleteValue(m_hKey, strValueName);
        m_keyInfo = null;
    }

    /**
     * Sizes the name buffer for the given index from the cached maximum subkey name length.
     */
    public String enumKey(int nIndex) throws RegKeyException
    {
        checkState();
        KeyInfo keyInfo = getKeyInfo();
        StringBuffer sbKeyName = new StringBuffer();
        m_reg.regEnumKeyEx(
                m_hKey,
                nIndex,
                sbKeyName,
                keyInfo.nSubKeyMaxLen,
                0,
                null,
                0,
                null);
        return sbKeyName.toString();
    }

    /**
     * Fills a new EnumValue for the index, with name and data buffers sized from the cached key
     * info.
     */
    public EnumValue enumValue(int nIndex) throws RegKeyException
    {
        checkState();
        EnumValue ev = new EnumValue(m_reg);
        KeyInfo keyInfo = getKeyInfo();
        m_reg.regEnumValue(
                m_hKey,
                nIndex,
                keyInfo.nValueNameMaxLen,
                0,
                keyInfo.nValueMaxLen,
                ev);
        return ev;
    }

    public void flush() throws RegKeyException
    {
        checkState();
        m_reg.regFlushKey(m_hKey);
    }

    /**
     * Every typed getter below goes through this query, sized by the cached maximum value length.
     */
    public ValueInfo getValueInfo(String strValueName) throws RegKeyException
    {
        checkState();
        ValueInfo vi = new ValueInfo(m_reg);
        KeyInfo keyInfo = getKeyInfo();

        m_reg.regQueryValueEx(
                    m_hKey,
                    strValueName,
                    keyInfo.nValueMaxLen,
                    vi);
        return vi;
    }

    public byte[] getBinaryValue(String strValueName) throws RegKeyException
    {
        checkState();
        return getValueInfo(strValueName).asByteArray();
    }

    public int getIntValue(String strValueName) throws RegKeyException
    {
        checkState();
        return getValueInfo(strValueName).asInt();
    }

    /**
     * Only a missing value yields nDefVal; any other RegKeyException still propagates.
     */
    public int getIntValue(String strValueName, int nDefVal) throws RegKeyException
    {
        checkState();
        int retval;
        try
        {
            retval = getValueInfo(strValueName).asInt();
        }
        catch (RegKeyNoSuchValueException nsve)
        {
            retval = nDefVal;
        }
        return retval;
    }

    public String getStringValue(String strValueName) throws RegKeyException
    {
        checkState();
        return getValueInfo(strValueName).asString();
    }

    public String getStringValue(String strValueName, String strDefVal) throws RegKeyException
    {
        checkState();
        String retval;
        try
        {
            retval = getValueInfo(strValueName).asString();
        }
        catch (RegKeyNoSuchValueException nsve)
        {
            retval = strDefVal;
        }
        return retval;
    }

    public void loadKey(String strSubKey, String strFileName) throws RegKeyException
    {
        checkState();
        m_reg.regLoadKey(m_hKey, strSubKey, strFileName);
        m_keyInfo = null;
    }

    /**
     * Returns a copy, so callers cannot alter the cached info that later enumerations size their
     * buffers from.
     */
    public KeyInfo queryInfo() throws RegKeyException
    {
        checkState();
        return new KeyInfo(getKeyInfo());
    }

    public void replace(String strSubKey, String strNewFile, String strOldFile)
            throws RegKeyException
    {
        checkState();
        m_reg.regReplaceKey(m_hKey, strSubKey, strNewFile, strOldFile);
        m_keyInfo = null;
    }

    public void restore(String strFileName, boolean bVolatile) throws RegKeyException
    {
        checkState();
        // 1 = REG_WHOLE_HIVE_VOLATILE
        m_reg.regRestoreKey(m_hKey, strFileName, bVolatile ?
            1 : 0);
        m_keyInfo = null;
    }

    public void setValue(String strValueName, String strVal) throws RegKeyException
    {
        checkState();
        m_reg.regSetStringValue(m_hKey, strValueName, 0, strVal);
        m_keyInfo = null;
    }

    /**
     * Without bExpandString this delegates to the plain string setter, which also clears the
     * cache.
     */
    public void setValue(String strValueName, String strVal, boolean bExpandString)
        throws RegKeyException
    {
        checkState();
        if (bExpandString)
            m_reg.regSetEnvStringValue(m_hKey, strValueName, 0, strVal);
        else
            setValue(strValueName, strVal);
        m_keyInfo = null;
    }

    public void setValue(String strValueName, byte[] abytesVal) throws RegKeyException
    {
        checkState();
        m_reg.regSetBinaryValue(m_hKey, strValueName, 0, abytesVal);
        m_keyInfo = null;
    }

    public void setValue(String strValueName, int nVal) throws RegKeyException
    {
        checkState();
        m_reg.regSetIntValue(m_hKey, strValueName, 0, nVal);
        m_keyInfo = null;
    }

    public String toString()
    {
        return super.toString();
    }

    public void unload(String strSubKey) throws RegKeyException
    {
        checkState();
        m_reg.regUnloadKey(m_hKey, strSubKey);
        m_keyInfo = null;
    }

    public Enumeration values() throws RegKeyException
    {
        checkState();
        // The value count is read once up front, and each index from zero to that count minus one
        // is enumerated; a key holding three values yields three EnumValue objects in index order.
        KeyInfo keyInfo = queryInfo();
        int nValues = keyInfo.nValueEntries;
        Vector vEnumValues = new Vector(nValues);
        for (int i = 0; i < nValues; i++)
           vEnumValues.addElement(enumValue(i)) ;
        return vEnumValues.elements();
    }

    public Hashtable hashValues() throws RegKeyException
    {
        checkState();
        KeyInfo keyInfo = queryInfo();
        int nValues = keyInfo.nValueEntries;
        Hashtable hashValues = new Hashtable();

        // Entries are keyed by value name; a repeated name would keep only the last entry read.
        for (int i = 0; i < nValues; i++)
        {
           EnumValue enumVal = enumValue(i);
           hashValues.put(enumVal.getValueName(), enumVal) ;
        }
        return hashValues;
    }

    protected int getKey()
    {
        return m_hKey;
    }

    protected void checkState() throws RegKeyException
    {
        // key handle already closed or never opened
        if (m_hKey == 0)
            throw new RegKeyException(4232);
    }

    /**
     * Queries key info once and reuses it; mutating calls set m_keyInfo to null, so this reloads
     * after changes.
     */
    KeyInfo getKeyInfo() throws RegKeyException
    {
        if (m_keyInfo == null)
        {
            m_keyInfo = new KeyInfo();
            m_reg.regQueryInfoKey(m_hKey, m_keyInfo);
        }
        return m_keyInfo;
    }

    private int m_hKey = 0;
    private KeyInfo m_keyInfo = null;
    /**
     * Static and shared by every RegKey instance.
     */
    private static RegistryWin32Native m_reg = null;

}
