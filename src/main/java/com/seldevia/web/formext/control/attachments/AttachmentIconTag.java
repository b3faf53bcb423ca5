/*
 * JSP tag that builds an AttachmentIcon and hands it the "attach" event argument; it writes no
 * opening markup.
 */
package com.seldevia.web.formext.control.attachments;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ImageTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class AttachmentIconTag extends ImageTag
{
  protected Class getControlClass()
  {
    return AttachmentIcon.class;
  }

  public void setControlProperties(Control ctrl)
  {
    // Icon values are set after the base properties, so they are the last ones written.
    super.setControlProperties(ctrl);
    AttachmentIcon ctrlAAI = (AttachmentIcon)ctrl;

    ArgumentList arglistEventArgs = this.getEventArgs();
    // Without event arguments the control keeps only the base tag's settings.
    if(arglistEventArgs != null) {
        ctrlAAI.setAttachmentIcon(arglistEventArgs.get("attach"));
    }
  }


  public void renderStart(JspWriter writer) throws IOException {}

}
