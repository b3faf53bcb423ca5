package com.seldevia.web.formext.control.docbase;

/**
 * Use this interface to implement a display value formatter for specified attributes
 *
 */
public interface IMultiObjectsDocbaseAttributeValueFormatter
{

  /**
   * Get the display value for a attribute
   * @param attributeName
   * @param control
   * @return the display value
   */
  public String getAttributeDisplayValue(String attributeName, DocbaseMultiObjects control);
}
