/*
 * JSP tag that makes the form create a MessageArchiveAddrDocbaseAttributeLabel as its control, and
 * otherwise behaves as DocbaseAttributeLabelTag.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.web.formext.control.docbase.DocbaseAttributeLabelTag;

public class MessageArchiveAddrDocbaseAttributeLabelTag
    extends DocbaseAttributeLabelTag
{

  public MessageArchiveAddrDocbaseAttributeLabelTag()
  {
    super();
  }

  protected Class getControlClass()
  {
    return MessageArchiveAddrDocbaseAttributeLabel.class;
  }
}
