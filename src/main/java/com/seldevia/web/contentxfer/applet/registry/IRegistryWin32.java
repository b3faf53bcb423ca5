/*
 * Adds Windows-specific value handling: a value's type code, which is one of the four TYPE_
 * constants, and reading, writing and expanding expandable strings. Unlike IRegistry, these
 * methods declare plain Exception.
 */
package com.seldevia.web.contentxfer.applet.registry;

public abstract interface IRegistryWin32
      extends IRegistry
{
      public static final int TYPE_STRING = 1;
      public static final int TYPE__EXPAND_STRING = 2;
      public static final int TYPE_BINARY = 3;
      public static final int TYPE_INT = 4;

      public abstract int getValueType(String valueName)
            throws Exception;

      public abstract String getExpandedStringValue(String valueName)
            throws Exception;

      public abstract void setExpandedStringValue(String valueName, String value)
            throws Exception;

      public abstract String expandString(String str)
            throws Exception;
}
