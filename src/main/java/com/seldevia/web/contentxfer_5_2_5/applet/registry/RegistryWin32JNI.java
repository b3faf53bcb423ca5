package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Windows-specific extension to Registry.
 */
public class RegistryWin32JNI extends Registry implements IRegistryWin32
{
	/*--------------------------------------------------------------------------
	 * Construction
	 *--------------------------------------------------------------------------*/

	/**
	 * Constructor.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	public RegistryWin32JNI() throws RegKeyException
	{
		// The root is opened with a fixed hive and access mask given as literals; a native failure
		// propagates as RegKeyException.
		m_rootKey = new RegKey(-2147483647, "SOFTWARE\\Documentum", 983103);
	}

	/**
	 * Constructor.
	 * @param rkRootKey RegKey object associates with default registry root hive.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	public RegistryWin32JNI(RegKey rkRootKey) throws RegKeyException
	{
		// Null root refused early, as in RegistryWin32, since all opens are relative to it.
		if (rkRootKey == null)
			throw new RegKeyException(4226);
		else
			m_rootKey = rkRootKey;
	}

	/*--------------------------------------------------------------------------
	 * Basic operations
	 *--------------------------------------------------------------------------*/

	/**
	 * Opens the named key for read-write access, falling back to read access
	 * if full access is refused.
	 * No distinction is made between 'sub-keys' (registry nodes) and 'values' (name/value pairs).
	 * @param strKey name of key to open.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void openKey(String strKey) throws RegKeyException
	{
		// Unlike RegistryWin32, the old key is closed before the new open, so a failed open leaves
		// no key open and checkKey will fail afterwards.
		closeKey();
		try
		{
			m_openKey = new RegKey(m_rootKey, strKey, 983103);
		}
		catch (RegKeyException rke)
		{
	 		// Retried with a second access mask when the first open is refused; a failure here
	 		// propagates to the caller.
	 		m_openKey = new RegKey(m_rootKey, strKey, 131097);
		}
	}

	/**
	 * Opens the named key for read-only access.
	 * @param strKey name of key to open.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void openKeyReadOnly(String strKey) throws RegKeyException
	{
		closeKey();
		// Uses RegKey's own default access, since no mask is passed.
		m_openKey = new RegKey(m_rootKey, strKey);
	}

	/**
	 * Returns true if the given name is a sub-key of the currently opened key.
	 * @param strSubKey name of sub-key to examine.
	 * @return true if the sub-key exists, otherwise false.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public boolean isSubKey(String strSubKey) throws RegKeyException
	{
		boolean bIsSubKey = false;
		checkKey();
		try
		{
			KeyInfo keyInfo = m_openKey.queryInfo();

			// Sub-key count is read once; exact, case-sensitive comparison as in RegistryWin32.
			for (int i = 0; i < keyInfo.nSubKeys; i++)
			{
				if (m_openKey.enumKey(i).equals(strSubKey))
				{
					bIsSubKey = true;
					break;
				}
			}
		}
		catch (RegKeyException drke)
		{
			// Already the package exception type, so it is rethrown unchanged rather than wrapped.
			throw drke;
		}
		catch (Throwable t)
		{
			throw new RegKeyException(t);
		}
		return(bIsSubKey);
	}

	/**
	 * Deletes the named data item from currently opened key.
	 * @param strValueName name of the data item to delete.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void deleteValue(String strValueName) throws RegKeyException
	{
 		checkKey();
		m_openKey.deleteValue(strValueName);
	}

	/**
	 * Deletes the named sub-key (and all of its sub-keys) from the currently opened key.
	 * @param strSubKey name of the sub-key to delete.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void deleteSubKey(String strSubKey) throws RegKeyException
	{
		checkKey();
		// The true flag asks RegKey to remove the whole sub-tree rather than only an empty key.
		m_openKey.deleteSubKey(strSubKey, true);
	}

	/**
	 * Deletes all sub-keys from the currently opened key.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void deleteSubKeys() throws RegKeyException
	{
		checkKey();
		m_openKey.deleteAllSubKeys();
	}

	/**
	 * Closes the currently open key.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void closeKey() throws RegKeyException
	{
		if (m_openKey != null)
		{
			m_openKey.close();
			m_openKey = null;
		}
	}

	/**
	 * Returns the data items of the currently opened key in an Enumeration format.
	 * The operating system may impose a limit on the size of the values enumerated via
	 * this method. A value larger than the maximum size will have zero bytes in its datum.
	 * @return an Enumeration of the key's values.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public Enumeration enumValues() throws RegKeyException
	{
		checkKey();
		// Returns RegKey's own value enumeration; the item type is whatever RegKey produces.
		return(m_openKey.values());
	}

	/**
	 * Returns the data items of the currently opened key in a Hashtable format. The key
	 * value of each entry is the name of an item, and the associated data is an object
	 * of some class corresponding to that item.
	 * The operating system may impose a limit on the size of the values enumerated via
	 * this method. A value larger than the maximum size will have zero bytes in its datum.
	 * @return a Hashtable of the key's values.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public Hashtable hashValues() throws RegKeyException
	{
		checkKey();
		return(m_openKey.hashValues());
	}

	/**
	 * Returns the sub-keys of the current key.
	 * @return an Enumeration of String objects.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public Enumeration enumSubKeys() throws RegKeyException
	{
		checkKey();
		KeyInfo keyInfo = m_openKey.queryInfo();
		int nSubKeys = keyInfo.nSubKeys;

		Vector vSubKeys = new Vector(nSubKeys);

		for (int i = 0; i < nSubKeys; i++)
			vSubKeys.addElement(m_openKey.enumKey(i));
		return(vSubKeys.elements());
	}

	/*--------------------------------------------------------------------------
	 * Individual "value" access methods
	 *--------------------------------------------------------------------------*/

	/**
	 * Returns the type of the named value item. Doesn't depend on prior declaration.
	 * Some implementations may have failure conditions for this method because the
	 * underlying system stores registry data in structures which embed the type.
	 * Not intended for use in performance-critical code.
	 * @param strValueName name of the data item to query.
	 * @return the registry type of the item
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public int getValueType(String strValueName) throws RegKeyException
	{
		checkKey();
		return(m_openKey.getValueInfo(strValueName).getType());
	}

	/**
	 * Returns the integer value of the named data item.
	 * @param strValueName name of data item to get.
	 * @return integer data item as int.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public int getIntValue(String strValueName) throws RegKeyException
	{
		checkKey();
		return(m_openKey.getIntValue(strValueName));
	}

	/**
	 * Sets the integer value of the named data item.
	 * @param strValueName name of data item to set. If null, sets the default value.
	 * @param nVal integer data as int.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void setIntValue(String strValueName, int nVal) throws RegKeyException
	{
		checkKey();
		m_openKey.setValue(strValueName, nVal);
	}

	/**
	 * Returns the string value of the named data item.
	 * @param strValueName name of data item to get. If null, gets the default value.
	 * @return String data item as String.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public String getStringValue(String strValueName) throws RegKeyException
	{
		checkKey();
		return(m_openKey.getStringValue(strValueName));
	}

	/**
	 * Sets the string value of the named data item.
	 * @param strValueName name of data item to set. If null, sets the default value.
	 * @param strVal string data as String.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void setStringValue(String strValueName, String strVal) throws RegKeyException
	{
		checkKey();
		m_openKey.setValue(strValueName, strVal);
	}

	/**
	 * Returns the expanded string value of the named data item.
	 * @param strValueName name of data item to get. If null, gets the default value.
	 * @return String data item as String.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public String getExpandedStringValue(String strValueName) throws RegKeyException
	{
		checkKey();
		return(m_openKey.getValueInfo(strValueName).asExpandedString());
	}

	/**
	 * Sets the string value of the named data item as an expandable string.
	 * @param strValueName name of data item to set. If null, sets the default value.
	 * @param strVal string data as String.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void setExpandedStringValue(String strValueName, String strVal) throws RegKeyException
	{
		checkKey();
		// The third argument stores the string as an expandable type instead of a plain string.
		m_openKey.setValue(strValueName, strVal, true);		// expand = true
	}

	/**
	 * Not implemented here.
	 * @param strValueName native format string.
	 * @return always null.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public String expandString(String strValueName) throws RegKeyException
	{
		// Always returns null, so callers must not rely on expandString with this backend.
		return(null);
	}

	/**
	 * Returns the binary data value of the named data item.
	 * @param strValueName name of data item to get.
	 * @return binary data item as array of bytes.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public byte[] getBinValue(String strValueName) throws RegKeyException
	{
		checkKey();
		return(m_openKey.getBinaryValue(strValueName));
	}

	/**
	 * Sets the binary data value of the named data item.
	 * @param strValueName name of the data item on which to set value.
	 * @param abytesData array of bytes that will comprise the data.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	@Override
    public void setBinValue(String strValueName, byte[] abytesData) throws RegKeyException
	{
		checkKey();
		m_openKey.setValue(strValueName, abytesData);
	}

	/*--------------------------------------------------------------------------
	 * Member data
	 *--------------------------------------------------------------------------*/

	/** Top of registry hierarchy. */
	protected RegKey m_rootKey;

	/** Registry key currently open. */
	protected RegKey m_openKey;

	/*--------------------------------------------------------------------------
	 * Utility methods
	 *--------------------------------------------------------------------------*/

	/**
	 * Checks to see if key is open.
	 * @exception RegKeyException condition appropriate to implementation.
	 */
	protected void checkKey() throws RegKeyException
	{
		if (m_openKey == null)
		{
			throw new RegKeyException(4232);
		}
	}
}
