/*
 * Holds one typed registry value: an int type code, a data object (a String or Integer) or a byte
 * array, and an optional native registry handle. The set methods choose the field that holds the
 * data from the type code. The as* accessors check that code before casting, so a value must be
 * read through the accessor that matches how it was set. RegistryXMLFile builds these with the
 * no-argument constructor and REG_SZ strings, which asString() accepts.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import com.seldevia.web.contentxfer.applet.registry.RegistryWin32Native;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

public class ValueInfo extends RegInfo
{
  public RegistryWin32Native m_reg;
  public int m_nType;
  public int m_nDataSize;
  public static final int REG_NONE = 0;
  public static final int REG_SZ = 1;
  public static final int REG_EXPAND_SZ = 2;
  public static final int REG_BINARY = 3;
  public static final int REG_ORD = 4;
  /**
   * Shares code 4 with REG_ORD, so typeAsString(4) reports "REG_ORD"; any code outside 0 to 10
   * yields "INVALID".
   */
  public static final int REG_ORD_LITTLE_ENDIAN = 4;
  public static final int REG_ORD_BIG_ENDIAN = 5;
  public static final int REG_LINK = 6;
  public static final int REG_MULTI_SZ = 7;
  public static final int REG_RESOURCE_LIST = 8;
  public static final int REG_FULL_RESOURCE_DESCRIPTOR = 9;
  public static final int REG_RESOURCE_REQUIREMENTS_LIST = 10;

  public static String typeAsString(int nType) {
    String retval = "INVALID";
    switch (nType) {
    case 0:
      retval = "REG_NONE";
      break;
    case 1:
      retval = "REG_SZ";
      break;
    case 2:
      retval = "REG_EXPAND_SZ";
      break;
    case 3:
      retval = "REG_BINARY";
      break;
    case 4:
      retval = "REG_ORD";
      break;
    case 5:
      retval = "REG_ORD_BIG_ENDIAN";
      break;
    case 6:
      retval = "REG_LINK";
      break;
    case 7:
      retval = "REG_MULTI_SZ";
      break;
    case 8:
      retval = "REG_RESOURCE_LIST";
      break;
    case 9:
      retval = "REG_FULL_RESOURCE_DESCRIPTOR";
      break;
    case 10:
      retval = "REG_RESOURCE_REQUIREMENTS_LIST";
    }
    return retval;
  }

  /**
   * Only instances made here have a non-null m_reg, which asExpandedString() requires.
   */
  public ValueInfo(RegistryWin32Native registryWin32Native) {
    m_reg = registryWin32Native;
    m_nType = 0;
  }

  public ValueInfo() {
    m_reg = null;
    m_nType = 0;
  }

  /**
   * Does nothing unless the inherited m_bSet flag is true.
   */
  public void clear() {
    if (m_bSet) {
      m_nType = 0;
      m_nDataSize = 0;
      m_objData = null;
      m_abytesData = null;
      m_bSet = false;
    }
  }

  public int getType() {
    return m_nType;
  }

  public void setType(int Type) {
    m_nType = Type;
  }

  /**
   * Only REG_ORD (4) stores an int, boxed into m_objData; REG_ORD_BIG_ENDIAN (5) fails with a
   * RegKeyException and every other code with an unchecked IllegalArgumentException.
   */
  public void set(int Type, int Data) throws RegKeyException {
    switch (Type) {
    case 4:
      m_nType = Type;
      m_objData = new Integer(Data);
      break;
    case 5:
      throw new RegKeyException(4108, typeAsString(Type), "set");
    default:
      throw new IllegalArgumentException("EnumValue.set(int Type, int Data): " + Type
					 + s_lookup.getString("MSG_REG_ILLEGAL_VALUE"));
    }
  }

  /**
   * String data is accepted for REG_NONE, REG_SZ, REG_EXPAND_SZ and codes 5 to 10, while
   * REG_BINARY, REG_ORD and unknown codes throw; asString() reads back only codes 0 to 2 of these.
   */
  public void set(int Type, String strData) throws RegKeyException {
    switch (Type) {
    case 1:
    case 2:
    case 0:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 5:
      m_nType = Type;
      m_objData = strData;
      break;
    case 3:
    case 4:
    default:
      throw new RegKeyException(4229);
    }
  }

  /**
   * Forces REG_BINARY and keeps the caller's array itself, not a copy; m_nDataSize is left
   * unchanged.
   */
  public void set(byte[] abData) {
    m_nType = 3;
    m_abytesData = abData;
  }

  public int getDataSize() {
    return m_nDataSize;
  }

  public void setDataSize(int DataSize) {
    m_nDataSize = DataSize;
  }

  public int asInt() throws RegKeyException {
    if (m_nType != 4) {
      throw new RegKeyException(4224, typeAsString(m_nType), typeAsString(4));
    }
    if (m_objData == null) {
      throw new RegKeyException(4229);
    }
    return ((Integer) m_objData).intValue();
  }

  /**
   * Codes 0 to 2 return the stored String, REG_BINARY goes through stringify(), and REG_ORD
   * formats the Integer, so 42 gives "42"; codes 5 and above throw.
   */
  public String asString() throws RegKeyException {
    String retval = null;
    switch (m_nType) {
    case 0:
    case 1:
    case 2:
      retval = (String) m_objData;
      break;
    case 3:
      retval = stringify(m_abytesData);
      break;
    case 4:
      retval = ((Integer) m_objData).toString();
      break;
    case 5:
    default:
      throw new RegKeyException(4108, typeAsString(m_nType), "asString");
    }
    return retval;
  }

  /**
   * A native handle is needed even for REG_SZ, which is returned as is; only REG_EXPAND_SZ goes
   * through RegistryWin32Native.expandString().
   */
  public String asExpandedString() throws RegKeyException {
    String retval = null;
    if (m_reg == null) {
      throw new RegKeyException(4225);
    }
    switch (m_nType) {
    case 1:
      retval = (String) m_objData;
      break;
    case 2:
      retval = RegistryWin32Native.expandString((String) m_objData);
      break;
    default:
      throw new RegKeyException(4225, typeAsString(m_nType), typeAsString(2));
    }
    return retval;
  }

  /**
   * Missing bytes are replaced by a stored empty array, and the caller gets a clone, so changing
   * the result leaves this value intact.
   */
  public byte[] asByteArray() throws RegKeyException {
    try {
    if (m_nType != 3) {
      throw new RegKeyException(4224, typeAsString(m_nType), typeAsString(3));
    }
    if (m_abytesData == null) {
      m_abytesData = new byte[0];
    }
    return (byte[])m_abytesData.clone();
    } catch (Throwable ex) {
      // The exception passes through unchanged, including the RegKeyException from the type check.
      throw rethrow(ex);
    }
  }

  public boolean isByteArray() {
    return m_nType == 3;
  }

  public boolean isord() {
    return m_nType == 4;
  }

  public boolean isString() {
    return m_nType == 1 || m_nType == 2;
  }
  public Object m_objData = null;
  public byte[] m_abytesData = null;

  private static NLSContentXfer s_lookup = new NLSContentXfer();
// rethrows any throwable without declaring it
private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
