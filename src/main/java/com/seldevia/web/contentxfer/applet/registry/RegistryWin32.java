package com.seldevia.web.contentxfer.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>RegistryWin32</code> implements a wrapper around the Microsoft
 * interface to the WIN32 system registry. It provides methods to interrogate or
 * manipulate the contents of the registry.
 */
public class RegistryWin32 extends Registry implements IRegistryWin32
{
  /** The root registry key. */
  protected com.ms.lang.RegKey m_rootKey;
  /** The currently open registry key. */
  protected com.ms.lang.RegKey m_openKey;

  /**
   * Constructs a registry reader with the default root "SOFTWARE\Documentum".
   * You can then open a sub key. A key must be open before you can read it or
   * write values to it
   * 
   * @throws RegKeyException
   *           if the key is not found
   */
  public RegistryWin32() throws RegKeyException
  {
    super();

    try
    {
      // The root is opened once with the fixed arguments 3 and 4. A failure is rethrown as this
      // package's RegKeyException, so callers only ever see the package exception type.
      this.m_rootKey = new com.ms.lang.RegKey(3,
          "SOFTWARE\\Documentum", 4);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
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
  public RegistryWin32(com.ms.lang.RegKey rkRootKey) throws RegKeyException
  {
    super();

    // A null root is rejected here, so openKey never builds a sub key on a null parent.
    if (rkRootKey == null)
      throw new RegKeyException(4226);

    this.m_rootKey = rkRootKey;
  }

  /**
   * Constructs a registry reader with the specified root key. You can then open
   * a sub key. A key must be open before you can read it or write values to it.
   * 
   * @throws RegKeyException
   *           if the key is not found
   */
  public RegistryWin32(String subRoot) throws RegKeyException
  {
    super();

    try
    {
      // Same as the default constructor, but the path under the fixed hive argument 3 comes from
      // the caller. A failure to open it surfaces at construction, not at the first read.
      this.m_rootKey = new com.ms.lang.RegKey(3,
          subRoot, 4);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
  }

  /**
   * Constructs a registry reader with the specified root key. You can then open
   * a sub key. A key must be open before you can read it or write values to it.
   * 
   * @param rkRootKey
   *          root system registry key to use
   * @throws RegKeyException
   *           if the key cannot be opened
   */
  public RegistryWin32(int rkRootKey, String subRoot) throws RegKeyException
  {
    super();

    try
    {
      // Both the hive and the path come from the caller. The access argument stays fixed at 4, as
      // in the other constructors.
      this.m_rootKey = new com.ms.lang.RegKey(rkRootKey, subRoot,
          4);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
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
    try
    {
      com.ms.lang.RegKey rk = null;

      // The key is first opened with access argument 3. If that throws, it is retried with 4. If
      // the retry also throws, the outer catch prints the trace and wraps the exception.
      try
      {
        rk = new com.ms.lang.RegKey(this.m_rootKey, strKey,
            3);
      }
      catch (com.ms.lang.RegKeyException rke)
      {
        rk = new com.ms.lang.RegKey(this.m_rootKey, strKey,
            4);
      }

      // The previous key is closed only after the new one has opened. A failed openKey therefore
      // leaves the earlier key open and usable.
      closeKey();
      this.m_openKey = rk;
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      rke.printStackTrace();
      throw new RegKeyException(rke);
    }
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
      // The sub key count is read once, and the loop is bounded by that snapshot.
      com.ms.lang.RegQueryInfo keyInfo = this.m_openKey.queryInfo();

      for (int i = 0; i < keyInfo.subKeys; i++)
      {
        // The match uses String.equals, so it is exact and case sensitive. A null from enumKey
        // would raise a NullPointerException, which the Throwable catch wraps.
        if (this.m_openKey.enumKey(i).equals(strSubKey))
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
    try
    {
      checkKey();
      this.m_openKey.deleteValue(strValueName);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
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
    try
    {
      checkKey();
      // The sub key's own children are removed first, bottom up. Each key is therefore empty of
      // sub keys by the time its parent deletes it by name.
      com.ms.lang.RegKey rk = new com.ms.lang.RegKey(this.m_openKey, strSubKey,
          4);
      deleteSubKeys(rk);
      // The handle is closed before the parent deletes the key by name.
      rk.close();
      this.m_openKey.deleteSubKey(strSubKey);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
  }

  /**
   * Internal method to recursively delete a specified subkey's subkeys
   * 
   * @param rk
   *          internal key
   * @throws RegKeyException
   *           if anything failed
   */
  protected void deleteSubKeys(com.ms.lang.RegKey rk)
      throws com.ms.lang.RegKeyException
  {
    // This recurses once per level of nesting, so stack depth equals tree depth. If a nested call
    // throws, rk1 at that level is not closed.
    com.ms.lang.RegQueryInfo keyInfo = rk.queryInfo();

    int nSubKeys = keyInfo.subKeys;
    // All names are gathered while enumerating by index. Deletion starts only after enumeration
    // ends, so removing keys cannot shift the indices still being read.
    Vector vSubKeys = new Vector(nSubKeys);

    for (int i = 0; i < nSubKeys; i++)
    {
      String strSubKey = rk.enumKey(i);
      vSubKeys.addElement(strSubKey);
      com.ms.lang.RegKey rk1 = new com.ms.lang.RegKey(rk, strSubKey,
          4);
      deleteSubKeys(rk1);
      rk1.close();
    }

    // Deletion runs from the last collected name to the first. Values of rk itself are not
    // touched.
    for (int i = nSubKeys - 1; i >= 0; i--)
    {
      rk.deleteSubKey((String) vSubKeys.elementAt(i));
    }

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
    try
    {
      checkKey();

      // The open key stays open and keeps its values; only its sub keys are removed.
      deleteSubKeys(this.m_openKey);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
  }

  /**
   * Closes the currently open registry key.
   */
  public void closeKey()
  {
    // This is safe to call repeatedly. With no open key it does nothing.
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
    Enumeration retval = null;

    checkKey();

    try
    {
      // The value count is a snapshot taken once; the loop reads values by index up to it.
      com.ms.lang.RegQueryInfo keyInfo = this.m_openKey.queryInfo();
      int nValues = keyInfo.values;
      Vector vEnumValues = new Vector(nValues);

      for (int i = 0; i < nValues; i++)
      {
        com.ms.lang.RegKeyEnumValue rkEnumValue = this.m_openKey.enumValue(i);

        // Null entries are skipped, so the enumeration can hold fewer items than nValues.
        if (rkEnumValue != null)
        {
          EnumValue enumVal = new EnumValue();
          enumVal.setType(rkEnumValue.getType());
          enumVal.setValueName(rkEnumValue.getName());

          switch (enumVal.getType())
          {
            // Types 1 and 2 are read as strings, keeping their own type code.
            case 1:
            case 2:
              enumVal.set(enumVal.getType(),
                  ((com.ms.lang.RegKeyEnumValueString) rkEnumValue).getValue());

              break;

            // Type 3 is read as a byte array.
            case 3:
              enumVal.set(((com.ms.lang.RegKeyEnumValueByteArray) rkEnumValue)
                  .getValue());

              break;

            // Type 4 is read as an int.
            case 4:
              enumVal.set(4,
                  ((com.ms.lang.RegKeyEnumValueInt) rkEnumValue).getValue());

              break;

            default:
              // Any other type aborts the whole enumeration with code 4108 and a readable type
              // name. No partial result is returned.
              throw new RegKeyException(
                  4108, ValueInfo
                      .typeAsString(enumVal.getType()));
          }

          vEnumValues.addElement(enumVal);
        }
      }

      retval = vEnumValues.elements();
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }

    return retval;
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
    // The table is keyed by value name, so a duplicate name keeps the last value read. A null name
    // makes Hashtable.put throw NullPointerException, which is not wrapped here.
    Hashtable retval = new Hashtable();

    checkKey();

    try
    {
      com.ms.lang.RegQueryInfo keyInfo = this.m_openKey.queryInfo();
      int nValues = keyInfo.values;

      for (int i = 0; i < nValues; i++)
      {
        com.ms.lang.RegKeyEnumValue rkEnumValue = this.m_openKey.enumValue(i);

        if (rkEnumValue != null)
        {
          ValueInfo valInfo = new ValueInfo();
          valInfo.setType(rkEnumValue.getType());

          String strValueName = rkEnumValue.getName();

          switch (valInfo.getType())
          {
            case 1:
            case 2:
              valInfo.set(valInfo.getType(),
                  ((com.ms.lang.RegKeyEnumValueString) rkEnumValue).getValue());

              break;

            case 3:
              valInfo.set(((com.ms.lang.RegKeyEnumValueByteArray) rkEnumValue)
                  .getValue());

              break;

            case 4:
              valInfo.set(4,
                  ((com.ms.lang.RegKeyEnumValueInt) rkEnumValue).getValue());

              break;

            // An unsupported type aborts the whole table with code 4108, the same as in
            // enumValues.
            default:
              throw new RegKeyException(
                  4108, ValueInfo
                      .typeAsString(valInfo.getType()));
          }

          retval.put(strValueName, valInfo);
        }
      }
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }

    return retval;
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

    try
    {
      checkKey();

      com.ms.lang.RegQueryInfo keyInfo = this.m_openKey.queryInfo();
      int nSubKeys = keyInfo.subKeys;
      Vector vSubKeys = new Vector(nSubKeys);

      for (int i = 0; i < nSubKeys; i++)
      {
        vSubKeys.addElement(this.m_openKey.enumKey(i));
      }

      retval = vSubKeys.elements();
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }

    return retval;
  }

  /**
   * Gets the type of a specified value stored in system registry
   * 
   * @param strValueName
   *          name of the value to lookup
   * @return the type of the value request, or the simple string type if the
   *         value was not found
   * @throws RegKeyException
   *           if anything fails
   */
  public int getValueType(String strValueName) throws RegKeyException
  {
    // If no value matches, the method returns 1, the string type, rather than failing.
    int retval = 1;

    try
    {
      checkKey();

      com.ms.lang.RegKeyValueEnumerator rkve = this.m_openKey.values();
      com.ms.lang.RegKeyEnumValue val = null;
      String valueName = null;

      while (rkve.hasMoreValues())
      {
        val = rkve.nextValue();
        valueName = val.getName();

        // A null value name matches only a null entry name.
        if ((valueName != null && valueName.equals(strValueName)) || (valueName == null && strValueName == null))
        {
          retval = val.getType();

          break;
        }
      }
    }
    catch (Throwable t)
    {
      throw new RegKeyException(t);
    }

    return retval;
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
    int retval = 0;

    try
    {
      checkKey();

      retval = this.m_openKey.getIntValue(strValueName);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }

    return retval;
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
    try
    {
      checkKey();

      this.m_openKey.setValue(strValueName, nVal);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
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
    String retval = null;

    try
    {
      checkKey();

      retval = this.m_openKey.getStringValue(strValueName);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }

    return retval;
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
    try
    {
      checkKey();

      this.m_openKey.setValue(strValueName, strVal);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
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
    // The buffer capacity and the size limit passed to ExpandEnvironmentStrings are both 4096.
    StringBuffer sb = new StringBuffer(4096);

    try
    {
      checkKey();

      String rawValue = this.m_openKey.getStringValue(strValueName);

      // Expands the given strings.
      com.ms.win32.Kernel32.ExpandEnvironmentStrings(rawValue, sb, 4096);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
    catch (Throwable t)
    {
      throw new RegKeyException(t);
    }

    return sb.toString();
  }

  /**
   * Not supported by this implementation.
   * 
   * @param strValueName
   *          name of the value to set
   * @param strVal
   *          the new String value to set in registry
   * @throws RegKeyException
   *           always
   */
  public void setExpandedStringValue(String strValueName, String strVal)
      throws RegKeyException
  {
    // This always throws with code 4225, whatever the arguments.
    throw new RegKeyException(4225);
  }

  /**
   * Expands all environment variable references contained in the given
   * string.
   * 
   * @param strValueName
   *          given string
   * @return the expanded string
   * @throws RegKeyException
   *           if anything failed
   */
  public String expandString(String strValueName) throws RegKeyException
  {
    // This needs no open key. Only the given string is expanded, using the same 4096 limit as
    // getExpandedStringValue.
    StringBuffer sb = new StringBuffer(4096);

    try
    {
      // Expands the given strings.
      com.ms.win32.Kernel32.ExpandEnvironmentStrings(strValueName, sb, 4096);
    }
    catch (Throwable t)
    {
      throw new RegKeyException(t);
    }

    return sb.toString();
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
    byte[] retval = null;

    try
    {
      checkKey();

      retval = this.m_openKey.getBinaryValue(strValueName);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }

    return retval;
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
    try
    {
      checkKey();

      this.m_openKey.setValue(strValueName, abytesData);
    }
    catch (com.ms.lang.RegKeyException rke)
    {
      throw new RegKeyException(rke);
    }
  }

  /**
   * Checks that there is some sort of key open. It will not
   * check what permissions you have to the key
   * 
   * @throws RegKeyException
   *           when no key is open
   */
  protected void checkKey() throws RegKeyException
  {
    // Only presence is checked. Access rights are checked by the registry call that follows.
    if (this.m_openKey == null)
    {
      throw new RegKeyException(4232);
    }
  }

}
