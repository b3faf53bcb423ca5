package com.seldevia.web.contentxfer.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>RegistryWin32JNI</code> implements a wrapper around the native
 * method interface to the WIN32 system registry. It provides methods to
 * interrogate or manipulate the contents of the registry.
 */
public class RegistryWin32JNI extends Registry implements IRegistryWin32
{

  /** The root registry key. */
  protected RegKey m_rootKey;
  /** The currently open registry key. */
  protected RegKey m_openKey;

  /**
   * Constructs a registry reader with the default root "SOFTWARE\Documentum".
   * You can then open a sub key. A key must be open before you can read it or
   * write values to it.
   * 
   * @throws RegKeyException
   *           if anything fails
   */
  public RegistryWin32JNI() throws RegKeyException
  {
    super();

    // The default root is opened with fixed hive and access constants. No wrapping is done here,
    // because RegKey already throws this package's exception.
    this.m_rootKey = new RegKey(-2147483647,
        "SOFTWARE\\Documentum", 983103);
  }

  /**
   * Constructs a registry reader with the specified root. You can then open a
   * sub key. A key must be open before you can read it or write values to it.
   * 
   * @param rkRootKey
   *          root system registry key to use
   * @throws RegKeyException
   *           if the root key is null
   */
  public RegistryWin32JNI(RegKey rkRootKey) throws RegKeyException
  {
    super();

    // A null root is rejected up front, so openKey never opens relative to null.
    if (rkRootKey == null)
      throw new RegKeyException(4226);

    this.m_rootKey = rkRootKey;
  }

  /**
   * Opens a specified registry key.
   * 
   * @param strKey
   *          name of the registry sub key to open
   * @throws RegKeyException
   *           if anything fails
   */
  public void openKey(String strKey) throws RegKeyException
  {
    // The old key is closed before the new one is opened. Unlike RegistryWin32, a failed open
    // leaves no key open at all, and later calls fail in checkKey.
    closeKey();
    this.m_openKey = new RegKey(this.m_rootKey, strKey, 983103);
  }

  /**
   * Checks whether the opened registry key contains a sub key of specified name.
   * 
   * @param strSubKey
   *          name of the sub key to check for
   * @return <code>true</code> if the specified key is found;
   *         <code>false</code> if not
   * @throws RegKeyException
   *           if no system registry key is open or anything else fails
   */
  public boolean isSubKey(String strSubKey) throws RegKeyException
  {
    boolean bIsSubKey = false;

    checkKey();

    try
    {
      KeyInfo keyInfo = this.m_openKey.queryInfo();

      // The sub key count is read from the delegate of KeyInfo, and the bound is re-evaluated on
      // every pass of the loop.
      for (int i = 0; i < ((com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo) keyInfo
          .getDelegate()).nSubKeys; i++)
      {
        if (this.m_openKey.enumKey(i).equals(strSubKey))
        {
          bIsSubKey = true;

          break;
        }
      }
    }
    catch (RegKeyException drke)
    {
      // The package exception is rethrown unchanged, so it is not double wrapped. Only other
      // throwables are wrapped.
      throw drke;
    }
    catch (Throwable t)
    {
      throw new RegKeyException(t);
    }

    return bIsSubKey;
  }

  /**
   * Deletes the specified value from the registry.
   * 
   * @param strValueName
   *          name of the value to delete
   * @throws RegKeyException
   *           if any of the following occurs: The specified value is not
   *           found The system registry key is closed or is of READ (instead of
   *           READWRITE) access
   */
  public void deleteValue(String strValueName) throws RegKeyException
  {
    checkKey();

    this.m_openKey.deleteValue(strValueName);
  }

  /**
   * This deletes a specified subkey from the current key. If there are values or
   * subkeys under the subkey, they are deleted too.
   * 
   * @param strSubKey
   *          a <code>String</code> representing the name of the subkey to
   *          delete
   * @throws <code>RegKeyException</code> if anything fails
   */
  public void deleteSubKey(String strSubKey) throws RegKeyException
  {
    checkKey();

    // The true argument asks RegKey to delete the sub key together with its contents, matching the
    // documented contract.
    this.m_openKey.deleteSubKey(strSubKey, true);
  }

  /**
   * This will delete the all sub keys below the current key. It will leave any
   * values intact. The key will be left open.
   * 
   * @throws RegKeyException
   *           when any of the following occurs: The specified subkey is not
   *           found The system registry key is closed or is of READ (instead of
   *           READWRITE) access
   */
  public void deleteSubKeys() throws RegKeyException
  {
    checkKey();

    // Removal is left to RegKey; the open key itself stays open.
    this.m_openKey.deleteAllSubKeys();
  }

  /**
   * Closes the currently open registry key.
   */
  public void closeKey() throws RegKeyException
  {
    if (this.m_openKey != null)
    {
      this.m_openKey.close();
      this.m_openKey = null;
    }
  }

  /**
   * Returns an enumeration containing registry values in the opened system
   * registry sub key.
   * 
   * @return the enumeration containing registry values
   * @throws RegKeyException
   *           if anything fails
   */
  public Enumeration enumValues() throws RegKeyException
  {
    checkKey();

    // The enumeration comes straight from RegKey, with no type filtering here.
    return this.m_openKey.values();
  }

  /**
   * Returns an hashtable containing keyed registry values in the open system
   * registry key.
   * 
   * @return the Hashtable containing registry values
   * @throws RegKeyException
   *           if anything fails
   */
  public Hashtable hashValues() throws RegKeyException
  {
    checkKey();

    return this.m_openKey.hashValues();
  }

  /**
   * Returns an enumeration containing registry keys in the currently open
   * system registry key.
   * 
   * @return the enumeration containing registry keys
   * @throws RegKeyException
   *           if anything fails
   */
  public Enumeration enumSubKeys() throws RegKeyException
  {
    Enumeration retval = null;

    checkKey();

    KeyInfo keyInfo = this.m_openKey.queryInfo();

    // The count is taken once before the loop. Exceptions from enumKey propagate unwrapped.
    int nSubKeys = ((com.seldevia.web.contentxfer_5_2_5.applet.registry.KeyInfo) keyInfo
        .getDelegate()).nSubKeys;
    Vector vSubKeys = new Vector(nSubKeys);

    for (int i = 0; i < nSubKeys; i++)
    {
      vSubKeys.addElement(this.m_openKey.enumKey(i));
    }

    retval = vSubKeys.elements();

    return retval;
  }

  /**
   * Gets the type of a specified value stored in system registry
   * 
   * @param strValueName
   *          name of the value to lookup
   * @return the type of the value request
   * @throws RegKeyException
   *           if anything fails
   */
  public int getValueType(String strValueName) throws RegKeyException
  {
    checkKey();

    // How a missing value is handled is decided by getValueInfo, not by a default in this class.
    return this.m_openKey.getValueInfo(strValueName).getType();
  }

  /**
   * Gets a specified integer value stored in system registry
   * 
   * @param strValueName
   *          name of the value to lookup
   * @return the int value
   * @throws RegKeyException
   *           if nothing is found or anything else fails
   */
  public int getIntValue(String strValueName) throws RegKeyException
  {
    checkKey();

    return this.m_openKey.getIntValue(strValueName);
  }

  /**
   * Sets the integer value of a specified value in the system registry key. This
   * is only allowed if the system registry key is READWRITE access.
   * 
   * @param strValueName
   *          name of the value to set
   * @param nVal
   *          the new integer value to set in registry
   * @throws RegKeyException
   *           if anything fails or the system registry key does not have
   *           READWRITE access
   */
  public void setIntValue(String strValueName, int nVal)
      throws RegKeyException
  {
    checkKey();

    this.m_openKey.setValue(strValueName, nVal);
  }

  /**
   * Gets a specified string value stored in system registry
   * 
   * @param strValueName
   *          name of the value to lookup
   * @return the String value
   * @throws RegKeyException
   *           if the system registry key is closed or anything else fails
   */
  public String getStringValue(String strValueName) throws RegKeyException
  {
    checkKey();

    return this.m_openKey.getStringValue(strValueName);
  }

  /**
   * Sets the String value of a specified value in the system registry key. This
   * is only allowed if the system registry key is READWRITE access.
   * 
   * @param strValueName
   *          name of the value to set
   * @param strVal
   *          the new String value to set in registry
   * @throws RegKeyException
   *           if anything fails or the system registry key does not have
   *           READWRITE access
   */
  public void setStringValue(String strValueName, String strVal)
      throws RegKeyException
  {
    checkKey();

    this.m_openKey.setValue(strValueName, strVal);
  }

  /**
   * Retrieves the contents of the specified system environment key named
   * strValueName, and expands all environment variable references contained in
   * this string.
   * 
   * @param strValueName
   *          name of the system environment key to get
   * @return the expanded value of system environment key
   * @throws RegKeyException
   *           if anything failed
   */
  public String getExpandedStringValue(String strValueName)
      throws RegKeyException
  {
    checkKey();

    // Expansion is done by the value info object, with no fixed buffer in this class.
    return this.m_openKey.getValueInfo(strValueName).asExpandedString();
  }

  /**
   * Sets the environment variable type String value to a specified value in the
   * system registry key. This is only allowed if the system registry key is
   * READWRITE access.
   * 
   * @param strValueName
   *          name of the value to set
   * @param strVal
   *          the new String value to set in registry
   * @throws RegKeyException
   *           if anything fails or the system registry key does not have
   *           READWRITE access
   */
  public void setExpandedStringValue(String strValueName, String strVal)
      throws RegKeyException
  {
    checkKey();

    // The true argument marks the value as an expandable string, unlike setStringValue.
    this.m_openKey.setValue(strValueName, strVal, true);
  }

  /**
   * Not supported by this implementation; always returns <code>null</code>.
   * 
   * @param strValueName
   *          given string
   * @return <code>null</code>
   * @throws RegKeyException
   *           never
   */
  public String expandString(String strValueName) throws RegKeyException
  {
    // This always returns null, so callers must handle null instead of an expanded string.
    return null;
  }

  /**
   * Gets a specified binary value stored in system registry
   * 
   * @param strValueName
   *          name of the value to lookup
   * @return the binary value
   * @throws RegKeyException
   *           if nothing is found or anything else fails
   */
  public byte[] getBinValue(String strValueName) throws RegKeyException
  {
    checkKey();

    return this.m_openKey.getBinaryValue(strValueName);
  }

  /**
   * Sets the binary value of a specified value in the system registry key. This
   * is only allowed if the system registry key is READWRITE access.
   * 
   * @param strValueName
   *          name of the value to set
   * @param abytesData
   *          the new byte data to set in registry
   * @throws RegKeyException
   *           if anything fails or the system registry key does not have
   *           READWRITE access
   */
  public void setBinValue(String strValueName, byte[] abytesData)
      throws RegKeyException
  {
    checkKey();

    this.m_openKey.setValue(strValueName, abytesData);
  }

  /**
   * Checks that there is some sort of key open
   * 
   * @throws RegKeyException
   *           when no key is open
   */
  protected void checkKey() throws RegKeyException
  {
    if (this.m_openKey == null)
    {
      // The same code, 4232, is used as in RegistryWin32, so callers can treat both
      // implementations alike.
      throw new RegKeyException(4232);
    }
  }

}
