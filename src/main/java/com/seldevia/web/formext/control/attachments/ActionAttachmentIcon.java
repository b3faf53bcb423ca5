/*
 * Picks an action image's source, alt text and tooltip from an attachment flag, reading the label
 * from the form's strings.
 */
package com.seldevia.web.formext.control.attachments;

import com.seldevia.web.formext.control.action.ActionImage;

public class ActionAttachmentIcon extends ActionImage
{
  public void setAttachmentIcon(String attach)
  {
    String sMsg = "";
    String sSrc = "";
    // Only the exact string "true" selects the attachment icon; any other value leaves the source
    // as the empty initial value.
    if(attach.equals("true")) {
      sSrc = "icons/indicator/i_attachment.gif";
      sMsg = "MSG_ATTACHMENT";
    } else {
      sMsg = "MSG_NO_ATTACHMENT";
    }
    String sLabel = this.getForm().getString(sMsg);
    this.setAlttext(sLabel);
    this.setToolTip(sLabel);
    this.setSrc(sSrc);
  }
}
