/*
 * JSP tag that differs from DocbaseAttributeTag only in naming
 * MessageArchiveAttachDocbaseAttribute as the control class to create.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.web.formext.control.docbase.DocbaseAttributeTag;

public class MessageArchiveAttachDocbaseAttributeTag
    extends DocbaseAttributeTag
{

  public MessageArchiveAttachDocbaseAttributeTag()
  {
    super();
  }

  protected Class getControlClass()
  {
    return MessageArchiveAttachDocbaseAttribute.class;
  }
}
