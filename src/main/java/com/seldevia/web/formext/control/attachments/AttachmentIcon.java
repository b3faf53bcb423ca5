/*
 * Sets an image's source, alt text and tooltip from an attachment flag, falling back to a blank
 * indicator image.
 */
package com.seldevia.web.formext.control.attachments;

import com.seldevia.web.form.control.Image;

public class AttachmentIcon extends Image
{
    public void setAttachmentIcon(String attach)
    {
        String sMsg = "";
        String sSrc = "icons/indicator/blank.gif";
        // Only "true" selects the attachment icon; any other value keeps the blank image and the
        // no-attachment label.
        if(attach.equals("true")) {
            sSrc = "icons/indicator/i_attachment.gif";
            sMsg = "MSG_ATTACHMENT";
        } else {
            sMsg = "MSG_NO_ATTACHMENT";
        }
        String sLabel = getForm().getString(sMsg);
        setAlttext(sLabel);
        setToolTip(sLabel);
        setSrc(sSrc);
    }
}
