package com.seldevia.web.util;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Comparable class which handles comparisons between two version numbers.
 */
public class Version
    implements Comparable, Serializable {

  /**
   * A collection of alphabetical characters. Used in "0.5a" strings.
   */
  private static final String   VERSION_LETTERS = "abcdefghijklmnopqrstuvwxyz";
  /**
   * Customary period ('.') version number delimiter.
   */
  private static final char DELIM = '.';

  /**
   * The version string is kept in a vector of int's. Each version component
   * takes two slots: its number, then its optional letter. A letter is stored
   * as its index in VERSION_LETTERS + 1, and 0 means no letter. Only the first
   * letter of a component is used, so 0.5aa is the same as 0.5a, which is
   * greater than 0.5.
   */
  private int[]      m_val = { 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * The char value in use as version string delimiter.
   */
  private char     m_delim;

  /**
   * Constructs and initializes a new Version string with the supplied
   * string as value.
   *
   * @param strVersion The version string.
   * @param chDelim The delimiter between version number parts.
   */
  public Version(String strVersion, char chDelim)
  {
    // Initialize delimiter.
    m_delim = chDelim;

    // Parse the string into int's and load into vector.
    StringBuffer sb = new StringBuffer(1);
    // The tokenizer takes a string of delimiter characters, so the single delimiter char is
    // wrapped in a one-character string.
    sb.append(m_delim);
    StringTokenizer st = new StringTokenizer(strVersion,
                                             sb.toString());

    // i walks the vector two slots per component, so at most four components are read and any
    // further ones are ignored.
    int i = 0;
    while (st.hasMoreElements() && i < m_val.length) {
      String strToken = st.nextToken();
      int len = strToken.length();

      // StringTokenizer skips empty tokens, so "1..2" parses like "1.2"; this guard only covers a
      // token that is somehow empty.
      if (len > 0) {
        int nIndex = 0;
        while (len > nIndex && Character.isDigit(strToken.charAt(nIndex)))
          nIndex++;
        // A token with no leading digits, such as "a", leaves the number slot at 0 and still reads
        // its first character as a letter.
        if (nIndex != 0) {
          // parseInt throws NumberFormatException on a digit run too large for an int, such as
          // eleven nines.
          m_val[i] = Integer.parseInt(strToken.substring(0,
                                                         nIndex));
        }
        // Only the first character after the digits is read, so "5ab" and "5a" give the same
        // value, and "5-b" gives no letter.
        if (nIndex != len) {
          // Determine the number this represents
          int nLetter = VERSION_LETTERS.indexOf(strToken.charAt(nIndex));
          // A character outside VERSION_LETTERS, including an uppercase letter, counts as no
          // letter. Example: "5c" stores 5 then 3.
          nLetter = nLetter != -1 ? nLetter + 1 : 0;
          m_val[i + 1] = nLetter;
        }
      }
      i += 2;
    }
  }

  /**
   * Constructs and initializes a new Version string with the supplied integers
   * as value.
   *
   * @param nMajor The major version of this API.
   * @param nMinor The minor version of this API.
   */
  public Version(int nMajor,
                 int nMinor)
  {
    // Slots 0 and 2 are the number slots of the first two components, and their letter slots stay
    // 0.
    m_val[0] = nMajor;
    m_val[2] = nMinor;
  }

  /**
   * Convenience constructor which accepts only a string. Uses the default
   * period character as delimiter between version number parts.
   *
   * @param strVersion The version string.
   */
  public Version(String strVersion)
  {
    this(strVersion,
         DELIM);
  }

  /**
   * Compares this version against the specified <code>object</code>, which it
   * accepts as either a Version or a String typed Object.
   *
   * @param obj The object containing the version to compare this one against.
   * @return 0 if version 1 = version 2, 1 if version 1 > version 2 and -1 if
   *         version 1 < version 2
   */
  public int compareTo(Object obj)
  {
    // Any argument that is neither a String nor a Version causes a ClassCastException. A null
    // argument reaches the Version overload and fails there.
    if (this == obj)
      return 0;
    else
      return obj instanceof String
                ? compareTo((String)obj)
                : compareTo((Version)obj);
  }

  /**
   * Compares this version against the passed Version's version.
   *
   * @param wdkversion The version to compare this one against.
   * @return 0 if version 1 = version 2, 1 if version 1 > version 2 and -1 if
   *         version 1 < version 2
   */
  public int compareTo(Version wdkversion)
  {
    // The comparison is slot by slot in order, so a letter counts only when the numbers before it
    // are equal. Example: 1.2a > 1.2 and 1.2a < 1.3.
    for (int i = 0; i < m_val.length; i++) {
      if (m_val[i] < wdkversion.m_val[i]) {
        // intValue is less, return -1
        return -1;
      } else if (m_val[i] > wdkversion.m_val[i]) {
        // intValue is greater, return 1
        return 1;
      }
    }

    return 0; // Everything was equal
  }

  /**
   * Compares this version against the passed in <code>string</code>, which is
   * first converted to a <code>Version</code> object.
   *
   * @param strVersion The version string to compare this Version's against.
   * @return 0 if version 1 = version 2, 1 if version 1 > version 2 and -1 if
   *         version 1 < version 2
   */
  public int compareTo(String strVersion)
  {
    // The string is always parsed with the '.' delimiter, whatever delimiter this instance uses.
    return compareTo(new Version(strVersion));
  }

  /**
   * Returns true if and only if this and Object are Version's equal in value.
   *
   * @param obj The object to compare this version against.
   * @return True if object is of type String or Version AND has same value.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof Version) {
      Version wdkversion = (Version) obj;
      return compareTo(wdkversion) == 0;
    }
    // Matching a String makes equals asymmetric, because String.equals never matches a Version.
    if (obj instanceof String)
      return compareTo((String) obj) == 0;
    else
      return super.equals(obj);
  }

  /**
   * Returns a string containing a concise, human-readable description of the
   * this object.
   *
   * @return A string representation of this version.
   */
  public String toString()
  {
    StringBuffer result = new StringBuffer(8);
    int            i;

    // Create a String out of this version component vector.
    int nDelimCount = 0;
    for (i = 0; i < m_val.length; i+=2) {
      if (i != 0) {
        result.append(m_delim);
        ++nDelimCount;
      }
      result.append(Integer.toString(m_val[i]));
      if (m_val[i + 1] > 0)
        result.append(VERSION_LETTERS.charAt((int)m_val[i + 1] - 1));
    }

    // Trim trailing delim and 0 components, keeping at least two components.
    i = nDelimCount;
    while (i > 1) {
      int nLen = result.length();
      if (nLen <= 1 || result.charAt(nLen - 1) != '0' ||
          result.charAt(nLen - 2) != m_delim)
        break;
      result.setLength(nLen - 2);
      --i;
    }
    return result.toString();
  }

  /**
   * Calls the <tt>toString</tt> method of this version string and returns
   * the <tt>hashCode</tt> of that object.
   *
   * @return This version's string <tt>hashCode</tt>.
   */
  public int hashCode()
  {
    // Built from toString, so versions equal under compareTo give the same hash; "1.2" and "1.2.0"
    // both print "1.2".
    return toString().hashCode();
  }
}
