/*
 * JSP tag that differs from DocbaseAttributeTag only in naming MessageArchiveAddrDocbaseAttribute
 * as the control class to create.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.web.formext.control.docbase.DocbaseAttributeTag;

public class MessageArchiveAddrDocbaseAttributeTag
    extends DocbaseAttributeTag
{

  public MessageArchiveAddrDocbaseAttributeTag()
  {
    super();
  }

  protected Class getControlClass()
  {
    return MessageArchiveAddrDocbaseAttribute.class;
  }
}
