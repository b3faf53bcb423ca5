/*
 * JSP tag that makes the form create a MessageArchiveAttachDocbaseAttributeLabel as its control,
 * and otherwise behaves as DocbaseAttributeLabelTag.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.web.formext.control.docbase.DocbaseAttributeLabelTag;

public class MessageArchiveAttachDocbaseAttributeLabelTag
    extends DocbaseAttributeLabelTag
{

  public MessageArchiveAttachDocbaseAttributeLabelTag()
  {
    super();
  }

  protected Class getControlClass()
  {
    return MessageArchiveAttachDocbaseAttributeLabel.class;
  }
}
