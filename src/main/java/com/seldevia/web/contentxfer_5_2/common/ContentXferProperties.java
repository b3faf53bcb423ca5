package com.seldevia.web.contentxfer_5_2.common;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class encapsulates a hashtable based properties object, for use in the
 * contentxfer package
 *
 * @see com.seldevia.web.contentxfer_5_2_5.common.ContentXferProperties
 */
public class ContentXferProperties implements IXferDelegate
{
   /**
    * Package-private; lets ContentXferReceiver wrap its delegate's existing property table, so
    * both objects share one table.
    */
   ContentXferProperties(com.seldevia.web.contentxfer_5_2_5.common.ContentXferProperties delegate)
   {
      m_delegate = delegate;
   }

  /**
   * Construct an instance of the ContentXferProperties class
   */
   public ContentXferProperties()
   {
      m_delegate = new com.seldevia.web.contentxfer_5_2_5.common.ContentXferProperties();
   }


  /**
   * Gets a property value from the hashtable
   *
   * @param strName property name
   * @return String property value
   */
   public String get(String strName)
   {
      // Lookups, additions and removals are stored only in the delegate, so wrappers of the same
      // delegate see each other's changes.
      return m_delegate.get(strName);
   }

  /**
   * Gets a repeating property enumeration (Vector) from the hashtable
   *
   * @param strName property name
   * @return Enumeration repeating property values as an Enumeration
   */
   public Enumeration getRepeating(String strName)
   {
      return m_delegate.getRepeating(strName);
   }

  /**
   * Gets an Enumeration of all the Properties in the hashtable.
   *
   * @return   Enumeration property names from the hashtable
   */
   public Enumeration getNames()
   {
      return m_delegate.getNames();
   }

  /**
   * Add a name/value combination to the hash table.
   *
   * @param strName property name
   * @param strValue property value
   */
   public void add(String strName, String strValue)
   {
      m_delegate.add(strName, strValue);
   }

  /**
   * Add a name/value combination to the hash table that is a repeating property.
   *
   * @param strName property name
   * @param vecValues property values as a vector.
   */
   public void addRepeating(String strName, Vector vecValues)
   {
      // The Vector is passed through as given; isRepeating later reports properties added this
      // way.
      m_delegate.addRepeating(strName, vecValues);
   }

  /**
   * Removes a property from the hash table
   *
   * @param strName property name
   */
   public void remove(String strName)
   {
      m_delegate.remove(strName);
   }

  /**
   * Returns a boolean to indicate if the given property name is a
   * repeating property in the hash table.
   *
   * @param strName  the name of the property
   * @return boolean true is this property is stored as a vector of values.
   */
   public boolean isRepeating(String strName)
   {
      return m_delegate.isRepeating(strName);
   }

  /**
   * Returns true if the given property name exists in the hash table
   *
   * @param strName property name
   * @return boolean indicating whether or not this property exists in the hash table.
   */
   public boolean hasProperty(String strName)
   {
      return m_delegate.hasProperty(strName);
   }
   
  /** 
   * Returns the wrapped delegate.
   * 
   */
   public Object getDelegate() {
      return m_delegate;
   }
 
   private com.seldevia.web.contentxfer_5_2_5.common.ContentXferProperties m_delegate = null;
}
