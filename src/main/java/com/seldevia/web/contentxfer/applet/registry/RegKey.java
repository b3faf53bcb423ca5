package com.seldevia.web.contentxfer.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;

/**
  * Class <code>RegKey</code> encapsulates the functionality of a
 * Microsoft Windows registry key. Functionality exists for creating
 * and/or opening a key, deleting subkeys, enumerating
 * subkeys, reading and writing values and data associated with a key,
 * deleting values and their associated data, enumerating values, and
 * loading and restoring key information.  All calls are forwarded to
 * a delegate registry key object.
 */
public class RegKey {

    /**
     * Root identifiers are passed unchanged to the delegate class. They are meant for the
     * hkeyRootID constructors and getRootKey, not as subkey paths.
     */
    public static final int CLASSES_ROOT        = 0x80000000;
    public static final int LOCALMACHINE_ROOT   = 0x80000002;
    public static final int USER_ROOT           = 0x80000001;
    public static final int USERS_ROOT          = 0x80000003;

    /**
     * The "open" registry key access rights that allow a caller
     * to enumerate subkeys of a specified registry key, query
     * the values of a key, create any subkeys of a registry
     * key, create or delete a registry key's values, or delete
     * a registry key.
     */
    public static final int KEYOPEN_ALL = 0x000F003F;

    /**
     * The open registry key access rights that allow a caller
     * to enumerate the subkeys of a registry key or query the
     * registry key's values.
     */
    public static final int KEYOPEN_READ = 0x20019;

    /**
     * The open registry key access rights that allow a caller
     * to create subkeys of a registry key or create, set or
     * delete the registry key's values.
     */
    public static final int KEYOPEN_WRITE = 0x20006;

    /**
     *    The RegKey constructor allows the caller to create a RegKey object
     * wrapper that wraps a delegate object.
     * <br><br>
     * @param rkDelegate    The registry key delegate object to wrap.
     */
    RegKey(com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKey rkDelegate) {
        // This wrapper holds the caller's delegate as given. It does not open, copy or validate
        // it, so whoever created the delegate decides its open state.
        m_delegate = rkDelegate;
    }

    /**
     * The RegKey constructor takes an existing key object and
     * opens or creates the subkey of that key identified by
     * the subkey path passed in.
     *
     * @param rkParent registry key to serve as the parent for the
     *        registry key to open or create.
     * @param strSubKey registry key's subkey path, relative to rkParent.
     * @param hkeyAccess open registry key access rights being requested for
     *        the open key, to allow enumeration of subkeys, creation of subkeys,
     *        enumeration of values, creation of values, deletion of values, etc.
     *
     * @exception RegKeyException thrown when the delegate fails to open or
     *            create the key.
     */
    public RegKey(RegKey rkParent, String strSubKey, int hkeyAccess)
        throws RegKeyException
    {
        // Exceptions of the delegate's own type are rewrapped so callers see only this package's
        // RegKeyException. Other runtime exceptions pass through untouched.
        try {
            // The parent must wrap a delegate of the delegate class itself. The cast fails with
            // ClassCastException otherwise. A null rkParent throws NullPointerException before the
            // delegate is ever called.
            m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKey(
                                 (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKey)
                                    rkParent.getDelegate(), strSubKey, hkeyAccess);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            // The delegate's exception becomes the Throwable argument. The message therefore
            // carries its toString text and stack trace, chosen through getThrowableErrorCode.
            throw new RegKeyException(ex);
        }
    }

    /**
     * The RegKey constructor takes the registry root key identifier
     * and opens or creates the key identified by the subkey path passed in.
     *
     * @param hkeyRootID predefined registry root key identifier.  These
     *        values are one of CLASSES_ROOT, LOCALMACHINE_ROOT, USER_ROOT,
     *        or USERS_ROOT.
     * @param strSubKey registry key's subkey path, relative to the root key
     *        identifier.
     * @param hkeyAccess open registry key access rights being requested for
     *        the open key, to allow enumeration of subkeys, creation of subkeys,
     *        enumeration of values, creation of values, deletion of values, etc.
     *
     * @exception RegKeyException thrown when the delegate fails to open or
     *            create the key.
     */
    public RegKey(int hkeyRootID, String strSubKey, int hkeyAccess)
        throws RegKeyException
    {
        // The access mask is forwarded as is. No check here restricts it to KEYOPEN_ALL,
        // KEYOPEN_READ or KEYOPEN_WRITE, so any combined or unknown bits reach the delegate.
        try {
            m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKey(
                                 hkeyRootID, strSubKey, hkeyAccess );
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The RegKey constructor takes the registry root key identifier
     * and opens or creates the key identified by the subkey path passed in.
     *
     * @param hkeyRootID predefined registry root key identifier.  These
     *        values are one of CLASSES_ROOT, LOCALMACHINE_ROOT, USER_ROOT,
     *        or USERS_ROOT.
     * @param strSubKey registry key's subkey path, relative to the root key
     *        identifier.
     *
     * @exception RegKeyException thrown when the delegate fails to open or
     *            create the key.
     */
    public RegKey(int hkeyRootID, String strSubKey) throws RegKeyException {
        // No access mask is given here. The rights used are whatever the delegate's two-argument
        // constructor chooses, which may differ from the three-argument form.
        try {
            m_delegate = new com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKey( hkeyRootID, strSubKey );
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * Return the specified root key object.
     *
     * @param hkeyRootID predefined registry root key identifier.  These
     *        values are one of CLASSES_ROOT, LOCALMACHINE_ROOT, USER_ROOT,
     *        or USERS_ROOT.
     *
     * @return registry root key object associated with the hkeyRootID value.
     */
    public final static RegKey getRootKey(int hkeyRootID) throws RegKeyException {
        // Every call builds a new wrapper around the delegate's root key. Two calls with the same
        // identifier give two wrapper objects, so compare keys through the delegate, not with ==.
        try {
            return new RegKey(
                    com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKey.getRootKey(hkeyRootID));
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The close method closes the open registry key.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void close()
        throws RegKeyException
    {
        // After close, later calls still reach the same delegate. Any closed-key error, such as
        // E_REG_KEY_CLOSED, must come from the delegate, because this class keeps no state of its
        // own.
        try {
            m_delegate.close();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The method deleteSubKey deletes the specified subkey of the
     * current registry key under which this method was invoked.
     *
     * @param strSubKey Subkey to delete.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void deleteSubKey(String strSubKey) throws RegKeyException {
        try {
            // Only the one named subkey is given to the delegate. Whether a key that still has
            // children can be removed is left to the delegate; the two-argument form exists to ask
            // for recursion.
            m_delegate.deleteSubKey(strSubKey);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The method deleteSubKey can optionally delete all subkeys
     * beneath an existing subkey of the
     * current registry key under which this method was invoked.
     *
     * @param strSubKey Subkey to delete.
     * @param bRecurse If true, recursively delete the subkeys
     *        beneath strSubKey as well.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void deleteSubKey(String strSubKey, boolean bRecurse) throws RegKeyException {
        try {
            // With bRecurse false this should behave like the one-argument form. That equivalence
            // is the delegate's to keep, since this method simply forwards the flag.
            m_delegate.deleteSubKey(strSubKey, bRecurse);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * Delete all the registry subkeys of the current registry key
     * under which this method was invoked.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void deleteAllSubKeys() throws RegKeyException
    {
        try {
            // The delegate removes the children of this key but not this key itself. The key stays
            // open afterwards.
            m_delegate.deleteAllSubKeys();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * Deletes the value associated with this key.
     *
     * @param strValueName The name of the value whose data is to be
     *        deleted from the currently open key.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void deleteValue(String strValueName) throws RegKeyException {
        try {
            // A missing value name is reported by the delegate. One exception type in this package
            // carries the no-such-value code.
            m_delegate.deleteValue(strValueName);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The enumKey() method enumerates one of the direct (rather than
     * recursive) subkeys of the current registry key on which the
     * method is invoked.
     *
     * @param nIndex index of the registry key's subkey to retrieve.
     *
     * @return the name of the subkey at the requested index value.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public String enumKey(int nIndex) throws RegKeyException {
        try {
            // The index is zero-based in the usual enumeration style. Callers loop until the
            // delegate reports an error or the count from queryInfo is reached; this method does
            // no bounds check.
            return m_delegate.enumKey(nIndex);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The enumValue() method enumerates one of the direct (rather
     * than recursive) values of the current registry key on which the
     * method is invoked.
     *
     * @param nIndex index of the registry key's value to retrieve.
     *
     * @return the name and value info definition of the value
     *         at the requested index value.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public EnumValue enumValue(int nIndex) throws RegKeyException {
        try {
            // A fresh EnumValue wrapper is built on each call, even for the same index.
            return new EnumValue(m_delegate.enumValue(nIndex));
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The flush() method causes all keys and values beneath the current
     * key on which the flush() method was invoked to be flushed to stable
     * storage.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void flush() throws RegKeyException {
        try {
            // Flushing forces pending writes out through the delegate and may be slow. Call it
            // only when data must survive right away, not after each setValue.
            m_delegate.flush();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The getValueInfo() method returns registry key value information
     * (via a <code>ValueInfo</code> object describing the type of
     * the value and its associated data) for the value name passed in.
     * Appropriate getXXXValue() methods (<code>getIntValue</code>,
     * <code>getStringValue</code>, and <code>getBinaryValue</code>)
     * exist to return the data associated with a value as the
     * correct Java type.
     *
     * @param strValueName the name of the value for which value information is to
     *        be returned.
     *
     * @return ValueInfo object with information describing the value.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public ValueInfo getValueInfo(String strValueName) throws RegKeyException {
        try {
            // The result is wrapped in this package's ValueInfo so the delegate's type stays
            // hidden from callers.
            return new ValueInfo(m_delegate.getValueInfo(strValueName));
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The getBinaryValue() method returns the current data value associated with
     * the value name passed in as a byte array.
     *
     * @param strValueName the name of the value for which data is to
     *        be returned.
     *
     * @return binary data (byte array) associated with the requested value name.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public byte[] getBinaryValue(String strValueName) throws RegKeyException {
        try {
            // The array comes straight from the delegate with no defensive copy made here.
            return m_delegate.getBinaryValue(strValueName);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The getIntValue() method returns the current data value associated with
     * the value name passed in as an integral value.
     *
     * @param strValueName the name of the value for which data is to
     *        be returned.
     *
     * @return integral data associated with the requested value name.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public int getIntValue(String strValueName) throws RegKeyException {
        try {
            // Without a default, a missing or unconvertible value surfaces as a RegKeyException
            // rather than a fallback number.
            return m_delegate.getIntValue(strValueName);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The getIntValue() method returns the current data value associated with
     * the value name passed in as an integral value.
     *
     * @param strValueName the name of the value for which data is to
     *        be returned.
     * @param nDefVal integral value to be used as a default if the requested
     *        value cannot be obtained.
     *
     * @return integral data associated with the requested value name.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public int getIntValue(String strValueName, int nDefVal)
        throws RegKeyException
    {
        try {
            // The default is applied inside the delegate. A RegKeyException can still reach the
            // caller for failures the delegate does not cover with nDefVal.
            return m_delegate.getIntValue(strValueName, nDefVal);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The getStringValue() method returns the current data value associated with
     * the value name passed in as a string value.
     *
     * @param strValueName the name of the value for which data is to
     *        be returned.
     *
     * @return string data associated with the requested value name.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public String getStringValue(String strValueName) throws RegKeyException {
        try {
            // Without a default, a missing value surfaces as a RegKeyException.
            return m_delegate.getStringValue(strValueName);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The getStringValue() method returns the current data value associated with
     * the value name passed in as a string value.
     *
     * @param strValueName the name of the value for which data is to
     *        be returned.
     * @param strDefVal string value to be used as a default if the requested
     *        value cannot be obtained.
     *
     * @return string data associated with the requested value name.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public String getStringValue(String strValueName, String strDefVal)
        throws RegKeyException
    {
        try {
            // strDefVal may be null. It is handed to the delegate unchanged, so a null default may
            // come back as the result.
            return m_delegate.getStringValue(strValueName, strDefVal);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The loadKey method loads a subkey of the current registry key (named
     * by strSubKey) with the registry data contained in the file
     * specified by strFileName.
     *
     * @param strSubKey Subkey under which to load the values contained in strFileName.
     * @param strFileName The name of a file containing registry data.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void loadKey(String strSubKey, String strFileName)
        throws RegKeyException
    {
        try {
            // Both arguments are forwarded unchanged. File path rules and required privileges are
            // enforced by the delegate and the platform.
            m_delegate.loadKey(strSubKey, strFileName);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The queryInfo method returns information for the current registry
     * key under which this method is invoked.
     *
     * @return key information as a KeyInfo object.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public KeyInfo queryInfo() throws RegKeyException {
        try {
            // A fresh KeyInfo wrapper is built around the delegate's result on each call, so
            // repeated calls never share one snapshot object.
            return new KeyInfo(m_delegate.queryInfo());
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The replace() method replaces the registry data of the subkey
     * specified by strSubKey with the data contained in strNewFile,
     * keeping the previous data in strOldFile.
     *
     * @param strSubKey registry key subkey path.
     * @param strNewFile file name of new registry values associated with strSubKey.
     * @param strOldFile file name of the old registry values associated with strSubKey.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void replace(String strSubKey, String strNewFile, String strOldFile)
        throws RegKeyException
    {
        try {
            // The three arguments keep their order: subkey, new file, then backup file. Swapping
            // the two file names would replace the data from the wrong file.
            m_delegate.replace(strSubKey, strNewFile, strOldFile);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The restore() method restores information
     * for the currently open key and all of its subkeys beneath it
     * from the specified file.
     *
     * @param strFileName file name of a file containing registry data
     *        for the key.
     * @param bVolatile whether the restored data is volatile.
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void restore(String strFileName, boolean bVolatile)
        throws RegKeyException
    {
        try {
            // bVolatile is forwarded unchanged.
            m_delegate.restore(strFileName, bVolatile);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The setValue method sets the default or named value associated
     * with the current registry key to a string value.
     *
     * @param strValueName String value of the value name.
     * @param strVal new value of the value.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void setValue(String strValueName, String strVal)
        throws RegKeyException
    {
        try {
            // This form stores a plain string. Use the three-argument form to ask for an
            // expandable string.
            m_delegate.setValue(strValueName, strVal);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The setValue method sets the default or named value associated
     * with the current registry key to a string value.
     *
     * @param strValueName String value of the value name.
     * @param strVal new value of the value.
     * @param bExpandString indicates whether the value is stored as an
     *        expandable string, in which environment variables of the
     *        form %variablename% are expanded.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void setValue(String strValueName, String strVal, boolean bExpandString)
        throws RegKeyException
    {
        try {
            // With bExpandString true, %name% references are stored for later expansion, not
            // expanded here.
            m_delegate.setValue(strValueName, strVal, bExpandString);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The setValue method sets the default or named value associated
     * with the current registry key to a byte array (binary) value.
     *
     * @param strValueName String value of the value name.
     * @param abytesVal new value of the value.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void setValue(String strValueName, byte[] abytesVal)
        throws RegKeyException
    {
        try {
            // The array reference is passed on as given. Changing it afterwards is not guarded
            // against here.
            m_delegate.setValue(strValueName, abytesVal);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The setValue method sets the default or named value associated
     * with the current registry key to an integral value.
     *
     * @param strValueName String value of the default or named value.
     * @param nVal new value for the value.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void setValue(String strValueName, int nVal)
        throws RegKeyException
    {
        try {
            // The int is forwarded unchanged, so negative numbers keep their 32-bit pattern.
            m_delegate.setValue(strValueName, nVal);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The toString method returns the delegate's string representation
     * of the current RegKey object.
     *
     * @return string representing this registry key.
     */
    public String toString() {
        // This throws NullPointerException if the delegate is null. That can happen only when the
        // package-private constructor was given null.
        return m_delegate.toString();
    }

    /**
     * The unload method unloads the specified subkey and all of its
     * subkeys and values from the registry.
     *
     * @param strSubKey registry key subkey path to be unloaded.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public void unload(String strSubKey) throws RegKeyException {
        try {
            // The subkey path is forwarded unchanged.
            m_delegate.unload(strSubKey);
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The values method returns all values associated with an open registry key.
     *
     * @return java.util.Enumeration enumeration containing all values associated with this key.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public Enumeration values() throws RegKeyException {
        try {
            // The Enumeration is the delegate's own object, so its element types and snapshot
            // behaviour are the delegate's.
            return m_delegate.values();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     * The hashValues method returns all values associated with an open
     * registry key in a <code>java.util.Hashtable</code>.
     *
     * @return java.util.Hashtable Hashtable containing the key's values.
     *
     * @exception RegKeyException thrown when the delegate reports an error.
     */
    public Hashtable hashValues() throws RegKeyException {
        try {
            // The Hashtable is returned as the delegate built it, with no copy made here.
            return m_delegate.hashValues();
        }
        catch (com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException ex) {
            throw new RegKeyException(ex);
        }
    }

    /**
     *    getDelegate returns the delegate object (which this object wraps).  The
     * delegate is returned as an Object so that the delegate's type is not
     * exposed by this class's public interface.
     * <br><br>
     * @return Object used to create this RegKey wrapper class.
     */
    public Object getDelegate() {
        // The constructor taking a parent casts this result back to the delegate class. Keep both
        // in step if the type ever changes.
        return m_delegate;
    }

    /**
     * The delegate is set once by each constructor and never reassigned. A failed delegate
     * constructor leaves no object, because the exception propagates.
     */
    private com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKey m_delegate    = null;
}
