/*
 * Docbase attribute control for message address fields whose flags are fixed by overrides: it
 * reports the attribute as existing, shown, optional, read-only and not ignoring immutability.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.web.formext.control.docbase.DocbaseAttribute;

public class MessageArchiveAddrDocbaseAttribute 
extends DocbaseAttribute
{

  public MessageArchiveAddrDocbaseAttribute()
  {
    super();
  }

  public boolean isAttributeExists()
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

  public boolean isIgnoreImmutable()
  {
     return false;
  }

  public boolean isReadonly()
  {
    return true;
  }
}
