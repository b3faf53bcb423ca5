/*
 * Abstracts a hierarchical key/value registry around an open key. LocalObject, for instance, calls
 * openKey with a path, reads or writes named values on it, then calls closeKey. Values are single
 * ints, strings or byte arrays, or indexed lists of them with size accessors. enumSubKeys,
 * enumValues and hashValues list what a key holds. Every operation reports failure through
 * RegKeyException.
 */
package com.seldevia.web.contentxfer.applet.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract interface IRegistry
{
      /**
       * A single backslash separates key path segments, the same separator LocalObject writes
       * inline in Common\LocalFiles\<id>.
       */
      public static final String KEY_DELIMITER = "\\";
      /**
       * A root path made of two segments joined by that backslash.
       */
      public static final String DCTM_ROOT = "SOFTWARE\\Documentum";

      public abstract void deleteSubKeys()
            throws RegKeyException;

      public abstract void closeKey()
            throws RegKeyException;

      public abstract Enumeration enumSubKeys()
            throws RegKeyException;

      public abstract Enumeration enumValues()
            throws RegKeyException;

      /**
       * LocalObject uses this table keyed by value name with ValueInfo entries, and treats a null
       * lookup as an absent value.
       */
      public abstract Hashtable hashValues()
            throws RegKeyException;

      /**
       * Takes a backslash-separated path such as Common\LocalFiles\<id>. LocalObject pairs each
       * call with closeKey after it has read or written values.
       */
      public abstract void openKey(String keyName)
            throws RegKeyException;

      public abstract boolean isSubKey(String keyName)
            throws RegKeyException;

      public abstract void deleteValue(String valueName)
            throws RegKeyException;

      public abstract void deleteSubKey(String keyName)
            throws RegKeyException;

      public abstract int getIntValue(String valueName)
            throws RegKeyException;

      public abstract void setIntValue(String valueName, int value)
            throws RegKeyException;

      public abstract String getStringValue(String valueName)
            throws RegKeyException;

      public abstract void setStringValue(String valueName, String value)
            throws RegKeyException;

      public abstract byte[] getBinValue(String valueName)
            throws RegKeyException;

      public abstract void setBinValue(String valueName, byte[] value)
            throws RegKeyException;

      /**
       * The indexed methods treat one named value as a list. getValuesSize and setValuesSize
       * report and set its length, and the ...At methods read or write one element by index.
       */
      public abstract Vector getIntValuesVector(String valueName)
            throws RegKeyException;

      public abstract void setIntValues(String valueName, Vector vec)
            throws RegKeyException;

      public abstract int getIntValueAt(String valueName, int index)
            throws RegKeyException;

      public abstract void setIntValueAt(String valueName, int index, int value)
            throws RegKeyException;

      public abstract Vector getStringValuesVector(String valueName)
            throws RegKeyException;

      public abstract void setStringValues(String valueName, Vector vec)
            throws RegKeyException;

      public abstract String getStringValueAt(String valueName, int index)
            throws RegKeyException;

      public abstract void setStringValueAt(String valueName, int index, String value)
            throws RegKeyException;

      public abstract Vector getBinValuesVector(String valueName)
            throws RegKeyException;

      public abstract void setBinValues(String valueName, Vector vec)
            throws RegKeyException;

      public abstract byte[] getBinValueAt(String valueName, int index)
            throws RegKeyException;

      public abstract void setBinValueAt(String valueName, int index, byte[] value)
            throws RegKeyException;

      public abstract int getValuesSize(String valueName)
            throws RegKeyException;

      public abstract void setValuesSize(String valueName, int size)
            throws RegKeyException;
}
