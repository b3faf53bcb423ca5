package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import com.ms.lang.RegKeyEnumValue;
import com.ms.lang.RegKeyEnumValueByteArray;
import com.ms.lang.RegKeyEnumValueInt;
import com.ms.lang.RegKeyEnumValueString;
import com.ms.lang.RegKeyValueEnumerator;
import com.ms.lang.RegQueryInfo;
import com.ms.win32.Kernel32;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Windows-specific implementation of the IRegistry interface. Uses the COM-based
 * RegKey class to access the system registry.
 */
public class RegistryWin32 extends Registry implements IRegistryWin32
{
	/*--------------------------------------------------------------------------
	 * Construction
	 *--------------------------------------------------------------------------*/

	/**
	 * Constructor.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	public RegistryWin32() throws RegKeyException
	{
		try
		{
			// The numeric hive and access codes are passed as literals; m_rootKey is set only if
			// the native open succeeds, so a failure leaves no root and the object is never built.
			m_rootKey = new com.ms.lang.RegKey(3, "SOFTWARE\\Documentum",
					4);  // applet only - can't use constant

		}
		catch (com.ms.lang.RegKeyException rke)
		{
			// Native registry failures are rewrapped so callers see only this package's
			// RegKeyException type.
			throw new RegKeyException(rke);
		}
	}

	/**
	 * Constructor.
	 * @param rkRootKey RegKey object associates with default registry root hive.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	public RegistryWin32(com.ms.lang.RegKey rkRootKey) throws RegKeyException
	{
		// A null root is refused up front; every later open is relative to m_rootKey, so a null
		// here would only fail later, inside a native call.
		if (rkRootKey == null)
			throw new RegKeyException(4226);
		else
			m_rootKey = rkRootKey;
	}

	/**
	 * Constructor.
	 * @param subRoot sub-branch to serve as root node (default root is
	 * "SOFTWARE\\Documentum")
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	public RegistryWin32(String subRoot) throws RegKeyException
	{
		try
		{
			m_rootKey = new com.ms.lang.RegKey(3, subRoot,
					4);  // applet only - can't use constant
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
	}

	/**
	 * Constructor.
	 * @param rkRootKey value of predefined registry root hive
	 * @param subRoot sub-branch to serve as root node (default root is
	 * "SOFTWARE\\Documentum")
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	public RegistryWin32(int rkRootKey, String subRoot) throws RegKeyException
	{
		try
		{
			m_rootKey = new com.ms.lang.RegKey(rkRootKey, subRoot, 4);  // applet only - can't use constant
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
	}

	/*--------------------------------------------------------------------------
	 * Basic operations
	 *--------------------------------------------------------------------------*/

	/**
	 * Opens the named key for read-write access. The root key hierarchy is generally set up when
	 * the object is created. If the key does not already exist,	it will be created.
	 * No distinction is made between 'sub-keys' (registry nodes) and 'values' (name/value pairs).
	 * @param strKey Name of key to open.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public void openKey(String strKey) throws RegKeyException
	{
		try
		{
			com.ms.lang.RegKey rk = null;
			try
			{
				// Tries one access code first and, on any native failure, retries with another;
				// only a failure of the retry reaches the outer catch.
				rk = new com.ms.lang.RegKey(m_rootKey, strKey, 3);  // applet only - can't use constant
			}
			catch (com.ms.lang.RegKeyException rke1)
			{
				rk = new com.ms.lang.RegKey(m_rootKey, strKey, 4);  // applet only - can't use constant
			}
			// The previous key is closed only after the new one opened, so a failed open leaves
			// the old key open and current.
			closeKey();
			m_openKey = rk;
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
 	}

	/**
	 * Opens the named key for read-only access. The root key hierarchy is generally set up when
	 * the object is created. No distinction is made between 'sub-keys' (registry nodes) and
	 * 'values' (name/value pairs).
	 * @param strKey Name of key to open.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public void openKeyReadOnly(String strKey) throws RegKeyException
	{
		try
		{
			com.ms.lang.RegKey rk = null;
			rk = new com.ms.lang.RegKey(m_rootKey, strKey, 1);  // applet only - can't use constant
			// As in openKey, the old key is released only once the new handle exists.
			closeKey();
			m_openKey = rk;
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
 	}

	/**
	 * Returns true if the given name is a sub-key of the currently opened key.
	 * @param strSubKey Name of sub-key to examine.
	 * @return true if the sub-key exists, otherwise false.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public boolean isSubKey(String strSubKey) throws RegKeyException
	{
		boolean bIsSubKey = false;
		checkKey();
		try
		{
			// The sub-key count is read once; if keys are added or removed during the loop,
			// enumKey indices may no longer match it.
			RegQueryInfo keyInfo = m_openKey.queryInfo();
			for (int i = 0; i < keyInfo.subKeys; i++)
			{
				// Comparison is exact and case-sensitive, so a name differing only in case reports
				// false.
				if (m_openKey.enumKey(i).equals(strSubKey))
				{
					bIsSubKey = true;
					break;
				}
			}
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
		catch (Throwable t)
		{
			// Any other throwable from the loop, such as a null name from enumKey, is also wrapped
			// as RegKeyException.
			throw new RegKeyException(t);
		}
		return(bIsSubKey);
	}

	/**
	 * Deletes the named data item from the currently opened key.
	 * @param strValueName Name of the data item to delete.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public void deleteValue(String strValueName) throws RegKeyException
	{
		try
		{
			checkKey();
			m_openKey.deleteValue(strValueName);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
	}

	/**
	 * Deletes the named sub-key (and all of its sub-keys) from the currently opened key.
	 * @param strSubKey Name of the sub-key to delete.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public void deleteSubKey(String strSubKey) throws RegKeyException
	{
		try
		{
			checkKey();
			// The sub-key is opened only to walk its children; it is closed before its own
			// deletion because the open handle is not needed once the children are gone.
			com.ms.lang.RegKey rk = new com.ms.lang.RegKey(m_openKey, strSubKey, 4);
                                                           // applet only - can't use constant
			deleteSubKeys(rk); // recurse into sub-keys and delete them
			rk.close();
			m_openKey.deleteSubKey(strSubKey);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
	}

	/**
	 * Support method for deleteSubKeys() and deleteSubKey().
	 * @param rk Opened RegKey corresponding to a registry sub-key.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	protected void deleteSubKeys(com.ms.lang.RegKey rk) throws com.ms.lang.RegKeyException
	{
		// Recursive depth-first delete: children of each sub-key are emptied before that sub-key
		// itself is deleted.
		RegQueryInfo keyInfo = rk.queryInfo();
		int nSubKeys = keyInfo.subKeys;
		// Names are collected first and deleted afterwards, so enumKey indices stay valid while
		// the loop is still reading them.
		Vector vSubKeys = new Vector(nSubKeys);
		for (int i = 0; i < nSubKeys; i++)
		{
			String strSubKey = rk.enumKey(i);
			vSubKeys.addElement(strSubKey);
			com.ms.lang.RegKey rkChild = new com.ms.lang.RegKey(rk, strSubKey,
					4);  // applet only - can't use constant
			deleteSubKeys(rkChild);
			// Each child handle is closed before the parent deletes that child by name.
			rkChild.close();
		}
		// Deletion runs from the last collected name to the first; an empty key skips both loops.
		for (int i = nSubKeys - 1; i >= 0; i--) // enumeration may be unstable after modifying collection
			rk.deleteSubKey((String)vSubKeys.elementAt(i));
	}

	/**
	 * Deletes all sub-keys from the currently opened key.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public void deleteSubKeys() throws RegKeyException
	{
		try
		{
			checkKey();
			deleteSubKeys(m_openKey);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
	}

	/**
	 * Closes the currently open key.
	 */
	@Override
    public void closeKey()
	{
		if (m_openKey != null)
		{
			// Clearing the field after close makes a second closeKey call a no-op and makes
			// checkKey fail until another key is opened.
			m_openKey.close();
			m_openKey = null;
		}
	}

	/*--------------------------------------------------------------------------
	 * Value operations
	 *--------------------------------------------------------------------------*/

	/**
	 * Returns the data items of the currently opened key in an Enumeration format.
	 * The data items are described in an EnumValue object, which provides general access to
	 * any data item. Alternatively, caller can cast EnumValue to ValueInfo to utilize the more
	 * specific capabilities of that class. Note that the ValueInfo object can not represent a
	 * registry "directory item" (a character string designed to be interpreted/expanded via
	 * a format or macro mechanism). When required, caller can simply enumerate the values and
	 * "promote" the EnumValue entries which specifically represent directory items, passing the
	 * string data to expandString() for expansion. Note that any ValueInfo item will return true for
	 * isDirItem(), and any EnumValue item for which isDirItem() returns true should be promoted
	 * to a RegistryValueInfo.
	 * The operating system may impose a limit on the size of the values enumerated via
	 * this method. A value larger than the maximum size will have zero bytes in its datum.
	 * @return an Enumeration of ValueInfo objects
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public Enumeration enumValues() throws RegKeyException
	{
		Enumeration retval = null;
		checkKey();
		try
		{
			RegQueryInfo keyInfo = m_openKey.queryInfo();
			int nValues = keyInfo.values;
			Vector vEnumValues = new Vector(nValues);
			for (int i = 0; i < nValues; i++)
			{
				// A null entry is skipped, so the returned enumeration can hold fewer items than
				// keyInfo.values.
				RegKeyEnumValue rkEnumValue = m_openKey.enumValue(i);
				if (rkEnumValue != null)
				{
					EnumValue enumValue = new EnumValue();
					enumValue.m_nType = rkEnumValue.getType();
					// The name is written straight into the inherited field rather than through a
					// setter.
					enumValue.m_strValueName = rkEnumValue.getName();  // superclass member
					// registry value types: 1 string, 2 expandable string, 3 binary, 4 dword
					switch (enumValue.m_nType)
					{
						case 1:
						case 2:
							// Types 1 and 2 share one cast; the original type code is passed along
							// so expandable strings stay distinguishable.
							enumValue.set(enumValue.m_nType, ((RegKeyEnumValueString)rkEnumValue).getValue());	
							break;
						case 3:
							enumValue.set(((RegKeyEnumValueByteArray)rkEnumValue).getValue());	
							break;
						case 4:
							enumValue.set(4, ((RegKeyEnumValueInt)rkEnumValue).getValue());
							break;
						default:
							// Any other value type aborts the whole enumeration instead of
							// skipping the one entry.
							throw new RegKeyException(4108,
											 ValueInfo.typeAsString(enumValue.m_nType));
					}
					vEnumValues.addElement(enumValue);
				}
			}
			retval = vEnumValues.elements();	
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
		return(retval);
	}

	/**
	 * Returns the data items of the currently opened key in a Hashtable format. The key
	 * value of each entry is the name of an item, and the associated data is an object of
	 * class ValueInfo corresponding to that item. Note that the ValueInfo object can not
	 * represent a registry "directory item" (a character string designed to be interpreted/
	 * expanded via a format or macro mechanism). RegistryValueInfo can be used to represent
	 * such items. If caller used the ValueInfo/EnumValue-generating methods, caller can enumerate
	 * and "promote" EnumValue entries which specifically represent directory items, passing the
	 * string data to expandString(). Note that any ValueInfo item will return true for
	 * isDirItem(), and any EnumValue item for which isDirItem() returns true should be promoted
	 * to a RegistryValueInfo.
	 * The operating system may impose a limit on the size of the values enumerated via
	 * this method. A value larger than the maximum size will have zero bytes in its datum.
	 * @return a Hashtable of ValueInfo objects
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public Hashtable hashValues() throws RegKeyException
	{
		// Entries are keyed by value name; Hashtable rejects a null key, so a nameless (default)
		// value here would fail on put.
		Hashtable retval = new Hashtable();
		checkKey();
		try
		{
			RegQueryInfo keyInfo = m_openKey.queryInfo();
			int nValues = keyInfo.values;
			for (int i = 0; i < nValues; i++)
			{
				RegKeyEnumValue rkEnumValue = m_openKey.enumValue(i);
				if (rkEnumValue != null)
				{
					ValueInfo valInfo = new ValueInfo();
					valInfo.m_nType = rkEnumValue.getType();
					String strValueName = rkEnumValue.getName();
					switch (valInfo.m_nType)
					{
						case 1:
						case 2:
							valInfo.set(valInfo.m_nType, ((RegKeyEnumValueString)rkEnumValue).getValue());	
							break;
						case 3:
							valInfo.set(((RegKeyEnumValueByteArray)rkEnumValue).getValue());	
							break;
						case 4:
							valInfo.set(4, ((RegKeyEnumValueInt)rkEnumValue).getValue());
							break;
						default:
							// As in enumValues, one unsupported value type fails the whole call.
							throw new RegKeyException(4108,
											 ValueInfo.typeAsString(valInfo.m_nType));
					}
					retval.put(strValueName, valInfo);
				}
			}
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
		return(retval);
	}

	/*--------------------------------------------------------------------------
	 * Sub-key operations
	 *--------------------------------------------------------------------------*/

	/**
	 * Returns the sub-keys of the current key.
	 * @return an Enumeration of String objects
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public Enumeration enumSubKeys() throws RegKeyException
	{
		Enumeration retval = null;
		try
		{
			checkKey();
			RegQueryInfo keyInfo = m_openKey.queryInfo();
			int nSubKeys = keyInfo.subKeys;
			Vector vSubKeys = new Vector(nSubKeys);
			for (int i = 0; i < nSubKeys; i++)
				vSubKeys.addElement(m_openKey.enumKey(i));
			retval = vSubKeys.elements();
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
		return(retval);
	}

	/*--------------------------------------------------------------------------
	 * Individual "value" access methods
	 *--------------------------------------------------------------------------*/

	/**
	 * Returns the type of the named value item. Doesn't depend on prior declaration.
	 * Some implementations may have failure conditions for this method because the
	 * underlying system stores registry data in structures which embed the type.
	 * Not intended for use in performance-critical code.
	 * @param strValueName Name of the data item whose type will be returned.
	 * @return the registry type of the item; the string type if the item isn't found
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	public int getValueType(String strValueName) throws RegKeyException
	{
		// Type 1 is the fallback, so a missing value name is reported as a string type rather than
		// an error.
		int retval = 1;
		try
		{
			checkKey();
			RegKeyValueEnumerator rkve = m_openKey.values();
			while (rkve.hasMoreValues())
			{
				RegKeyEnumValue val = rkve.nextValue();
				String valueName = val.getName();
				// Null names match only a null request, letting a null argument find the default
				// value.
				if ((valueName != null && valueName.equals(strValueName)) || (valueName == null && strValueName == null))
				{
					retval = val.getType();
					break;
				}
			}
		}
		catch (Throwable t)
		{
			// Every failure, including checkKey's own RegKeyException, is wrapped again here
			// because of the single Throwable catch.
			throw new RegKeyException(t);
		}
		return(retval);
	}

	/**
	 * Returns the integer value of the named data item.
	 * @param strValueName Name of data item to get.
	 * @return integer data item as int.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public int getIntValue(String strValueName) throws RegKeyException
	{
		int retval = 0;
		try
		{
			checkKey();
			retval = m_openKey.getIntValue(strValueName);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
		return(retval);
	}

	/**
	 * Sets the integer value of the named data item.
	 * @param strValueName Name of data item to set. If null, sets the default value.
	 * @param nVal Integer data as int.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public void setIntValue(String strValueName, int nVal) throws RegKeyException
	{
		try
		{
			checkKey();
			m_openKey.setValue(strValueName, nVal);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
	}

	/**
	 * Returns the string value of the named data item.
	 * @param strValueName Name of data item to get. If null, gets the default value.
	 * @return String data item as String.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public String getStringValue(String strValueName) throws RegKeyException
	{
		String retval = null;
		try
		{
			checkKey();
			retval = m_openKey.getStringValue(strValueName);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
		return(retval);
	}

	/**
	 * Sets the string value of the named data item.
	 * @param strValueName Name of data item to set. If null, sets the default value.
	 * @param strVal String data as String.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public void setStringValue(String strValueName, String strVal) throws RegKeyException
	{
		try
		{
			checkKey();
			m_openKey.setValue(strValueName, strVal);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
	}

	/**
	 * Returns the environment-expanded string value of the named data item.
	 * Like the shell variable "Path," the item can contain environment references
	 * that expand when the value is read.
	 * @param strValueName Name of data item to get. If null, gets the default value.
	 * @return String data item as String.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public String getExpandedStringValue(String strValueName) throws RegKeyException
	{
		// The expansion buffer and its limit are both 4096; both must change together if the limit
		// changes.
		StringBuffer sb = new StringBuffer(4096);
		try
		{
			checkKey();
			String rawValue = m_openKey.getStringValue(strValueName);
			Kernel32.ExpandEnvironmentStrings(rawValue, sb, 4096);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
		catch (Throwable t)
		{
			throw new RegKeyException(t);
		}
		return(sb.toString());
	}

	/**
	 * Not supported by this implementation; always throws.
	 * @param strValueName Name of data item to set.
	 * @param strVal String data as String.
	 * @exception RegKeyException always.
	 */
	@Override
    public void setExpandedStringValue(String strValueName, String strVal) throws RegKeyException
	{
		// Always fails; writing expandable strings is not offered by this backend.
		throw new RegKeyException(4225);
	}

	/**
	 * Expands environment references in the supplied native string. May be useful
	 * for accessing directory items from ValueInfo collections.
	 * @param strValueName Native format string.
	 * @return expanded string (or same string if it doesn't contain references).
	 */
	@Override
    public String expandString(String strValueName) throws RegKeyException
	{
		// Same 4096 buffer and limit as getExpandedStringValue; this call needs no open key.
		StringBuffer sb = new StringBuffer(4096);
		try
		{
			Kernel32.ExpandEnvironmentStrings(strValueName, sb, 4096);
		}
		catch (Throwable t)
		{
			throw new RegKeyException(t);
		}
		return(sb.toString());
	}

	/**
	 * Returns the binary data value of the named data item.
	 * @param strValueName Name of data item to get.
	 * @return Binary data item as array of bytes.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public byte[] getBinValue(String strValueName) throws RegKeyException
	{
		byte[] retval = null;
		try
		{
			checkKey();
			retval = m_openKey.getBinaryValue(strValueName);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
		return(retval);
	}

	/**
	 * Sets the binary data value of the named data item.
	 * @param strValueName Name of the data item on which to set value.
	 * @param abytesData Array of bytes that will comprise the data.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	@Override
    public void setBinValue(String strValueName, byte[] abytesData) throws RegKeyException
	{
		try
		{
			checkKey();
			m_openKey.setValue(strValueName, abytesData);
		}
		catch (com.ms.lang.RegKeyException rke)
		{
			throw new RegKeyException(rke);
		}
	}

	/*--------------------------------------------------------------------------
	 * Member data
	 *--------------------------------------------------------------------------*/

	/** Top of registry hierarchy. */
	protected com.ms.lang.RegKey m_rootKey;

	/** Registry key currently open. */
	protected com.ms.lang.RegKey m_openKey;

	/*--------------------------------------------------------------------------
	 * Utility methods
	 *--------------------------------------------------------------------------*/

	/**
	 * Checks to see if key is open.
	 * @exception RegKeyException Condition appropriate to the native operating
	 * system.
	 */
	protected void checkKey() throws RegKeyException
	{
		// Guard used by every value and sub-key operation; nothing works before openKey or
		// openKeyReadOnly succeeds.
		if (m_openKey == null)
		{
			throw new RegKeyException(4232);
		}
	}

}
