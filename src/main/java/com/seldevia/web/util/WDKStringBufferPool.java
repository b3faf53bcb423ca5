/*
 * Keeps a stack of reusable WDKStringBuffer objects for each name, shared by both synchronized
 * methods: getStringBuffer pops one or makes a new one, and putbackStringBuffer clears a buffer
 * and pushes it back.
 */
package com.seldevia.web.util;

import java.util.Hashtable;
import java.util.Stack;

/**
 * This is not the most optimal, but it will reuse the stringbuffer's
 */
public class WDKStringBufferPool {
  static Hashtable s_table = null;
  static {
    s_table = new Hashtable(); // Map<sbName,Stack<WDKStringBuffer> >
  }

  public static synchronized WDKStringBuffer getStringBuffer(String strbufName, int nCapacity) {
    WDKStringBuffer result = null;
    Stack stackForName = (Stack)s_table.get(strbufName);
    if (stackForName == null) {
      stackForName = new Stack();
      s_table.put(strbufName, stackForName);
    }
    // A popped buffer keeps its old capacity, so nCapacity is used only when the stack is empty.
    if (!stackForName.empty())
      result = (WDKStringBuffer) stackForName.pop();
    if (result == null)
      result = new WDKStringBuffer(nCapacity);
    return result;
  }

  public static synchronized void putbackStringBuffer(String strbufName, WDKStringBuffer strbuff) {
    Stack stackForName = (Stack)s_table.get(strbufName);
    if (stackForName == null) {
      stackForName = new Stack();
      s_table.put(strbufName, stackForName);
    }
    // Only the length is reset, so the char array is reused.
    strbuff.clear();
    stackForName.push(strbuff);
  }
}
