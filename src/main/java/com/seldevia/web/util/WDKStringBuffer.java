package com.seldevia.web.util;

/**
 * StringBuffer equivalent with a <i>clear</i> method, so that the allocated
 * memory can be reused.
 *
 */
public class WDKStringBuffer {
  private char[] m_chData;
  /**
   * Count of valid characters; slots at or past it in m_chData hold leftover data and are not part
   * of the content.
   */
  private int    m_iCharCount = 0;

  /**
   * Constructs a string buffer with zero characters,
   * and 256 chard's capacity to add some characters.
   */
  public WDKStringBuffer() {
    this(256);
  }

  /**
   * Constructs a string buffer with zero characters,
   * and <I>capacity</I> capacity to add some characters.
   */
  public WDKStringBuffer(int iCapacity) {
    m_chData = new char[iCapacity];
    m_iCharCount = 0;
  }

  /**
   * Returns the length (character count) of this string buffer. <p>
   *
   * @return  the length of the sequence of characters currently
   *          represented by this string buffer.
   */
  public int length() {
    return m_iCharCount;
  }

  /**
   * Clear the buffer and reuse the memory
   */
  public void clear(){
    // Only resets the count: the array and its stale characters stay, so a later append reuses the
    // capacity without reallocating.
    m_iCharCount = 0;
  }

  /**
   * Appends the string argument to this string buffer. A <code>null</code>
   * string is appended as <code>"null"</code>.
   *
   * @param   str   the string to be appended.
   */
  public WDKStringBuffer append(String str) {
    if (str == null)
      str = String.valueOf(str);
    int iAddedLen = str.length();
    int iNewLen   = m_iCharCount + iAddedLen;
    if (iNewLen > m_chData.length)
      expandCapacity(iNewLen);
    // The capacity check above must run first, because getChars throws if the target array is too
    // small.
    str.getChars(0, iAddedLen, m_chData, m_iCharCount);
    m_iCharCount = iNewLen;
    return this;
  }

  /**
   * Appends the string representation of the <code>Object</code> argument.
   * The argument is converted to a string as if by the
   * <code>String.valueOf(Object)</code> method, and the characters of that
   * string are then appended to this string buffer.
   *
   * @param   obj   an <code>Object</code>.
   */
  public WDKStringBuffer append(Object obj) {
    return append(String.valueOf(obj));
  }

  /**
   * Appends the string representation of the <code>integer</code> argument.
   * The second argument is converted to a string
   * as if by the method <code>String.valueOf(int)</code>,
   * and the characters of that string are then appended to this string buffer.
   *
   * @param   i   the <code>integer</code> to be appended.
   *
   */
  public WDKStringBuffer append(int i) {
    return append(String.valueOf(i));
  }

  /**
   * Appends the string representation of the <code>boolean</code> argument
   * to the string buffer.
   *
   * @param   b   a <code>boolean</code>.
   */
  public WDKStringBuffer append(boolean b) {
    return append(String.valueOf(b));
  }

  /**
   * Appends the specified string, from <code>iStart</code> to its end, to this
   * string buffer.
   * <p>
   * If <code>str</code> is <code>null</code>, the string <code>"null"</code>
   * is used instead. A negative <code>iStart</code> is treated as 0.
   *
   * @param   str   a string.
   * @param   iStart   the index of the first character to append.
   */
  public WDKStringBuffer append(String str, int iStart) {
    return append(str, iStart, -1);
  }

  /**
   * Appends the specified part of a string to this string buffer.
   * <p>
   * If <code>str</code> is <code>null</code>, the string <code>"null"</code>
   * is used instead. A negative <code>iStart</code> is treated as 0, and a
   * negative <code>iEnd</code> or one past the end of the string is treated
   * as the string length.
   *
   * @param   str   a string.
   * @param   iStart   the index of the first character to append.
   * @param   iEnd   the index after the last character to append.
   */
  public WDKStringBuffer append(String str, int iStart, int iEnd) {
    if (str == null)
      str = String.valueOf(str);
    int iAdjustedStart = iStart;
    if (iAdjustedStart < 0) iAdjustedStart = 0;
    int iAdjustedEnd = iEnd;
    // iStart is clamped only from below; an iStart greater than the end makes the added length
    // negative, and getChars then throws.
    if (iAdjustedEnd > str.length() || iAdjustedEnd < 0)
      iAdjustedEnd = str.length();
    int iNewLen      = m_iCharCount + (iAdjustedEnd - iAdjustedStart);
    if (iNewLen > m_chData.length)
      expandCapacity(iNewLen);
    str.getChars(iAdjustedStart, iAdjustedEnd, m_chData, m_iCharCount);
    m_iCharCount = iNewLen;
    return this;
  }

  private void expandCapacity(int iMinCapacity) {
    // Grows to double-plus-two, or to the exact requirement if more is needed. Example: 256 grows
    // to 514.
    int iNewCapacity = (m_chData.length + 1) * 2;
    if (iMinCapacity > iNewCapacity)
      iNewCapacity = iMinCapacity;
    char[] chNewData = new char[iNewCapacity];
    // Only the first m_iCharCount characters are copied; the stale tail left by clear is dropped.
    System.arraycopy(m_chData, 0, chNewData, 0, m_iCharCount);
    m_chData = chNewData;
    return ;
  }

  /**
   * Appends the specified <code>char</code> to this
   * string buffer.
   *
   * @param   ch   a <code>char</code>.
   */
  public WDKStringBuffer append(char ch) {
    int iNewLen = m_iCharCount + 1;
    if (iNewLen > m_chData.length)
      expandCapacity(iNewLen);
    m_chData[m_iCharCount++]= ch;
    return this;
  }

  /**
   * @return a copy of the char array backing the string buffer.
   */
  public char[] getCharArray() {
    char[] ch = null;
    if (m_chData != null) {
      // A clone of the whole backing array, including unused capacity past length(); callers
      // should read only length() characters.
      ch = (char[])m_chData.clone();
    }
    return ch;
  }

  public String toString() {
    return new String(m_chData, 0, m_iCharCount);
  }
} // WDKStringBuffer
