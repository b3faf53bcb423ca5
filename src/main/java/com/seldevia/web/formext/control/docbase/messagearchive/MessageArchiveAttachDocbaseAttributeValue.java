/*
 * Value control for message attachment fields that passes text through unchanged. Its overrides
 * present it as a visible, optional, single-valued, read-only attribute of undefined data type,
 * whose existence and initialization are reported as true without any check.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;

public class MessageArchiveAttachDocbaseAttributeValue 
extends DocbaseAttributeValue
{

  public MessageArchiveAttachDocbaseAttributeValue()
  {
    super();
    setRepeating(false);
    setIsHidden(false);
    setVisible(true);
    // isReadonly is overridden below to return true, so callers of it see read-only whatever this
    // setter stores.
    setReadonly(false);
    setRequired(false);
    setMask(null);
  }

  public boolean hasCompleteList()
  {
    return true;
  }

  public boolean hasValueAssistance()
  {
    return false;
  }

  public boolean isReadonly()
  {
    return true;
  }

  public boolean isHidden()
  {
    return false;
  }

  public boolean isRequired()
  {
    return false;
  }

  /**
   * @param value
   */
  public String getDisplayValue(String value)
  {
      // Returns the input unchanged, with no formatting or lookup.
      return value;
  }


    /**
    * always reports the attribute as existing
    */
    public boolean isAttributeExists()
    {
      return true;
    }

    /**
   *   Determines whether the corresponding control is created and initialized properly.
   */
  protected boolean isControlInitialized()
  {
    return true;
  }

  public String getAttributeLabel()
  {
    return super.getAttribute();
  }

  public int getDataType()
  {
    // DF_UNDEFINED
    return 6;
  }

}
