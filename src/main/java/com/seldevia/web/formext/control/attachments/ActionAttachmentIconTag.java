/*
 * JSP tag that creates an ActionAttachmentIcon and passes the "attach" event argument to it,
 * writing no opening markup of its own.
 */
package com.seldevia.web.formext.control.attachments;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.action.ActionImageTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ActionAttachmentIconTag extends ActionImageTag
{
  protected Class getControlClass()
  {
    return ActionAttachmentIcon.class;
  }

  public void setControlProperties(Control ctrl)
  {
    // The icon settings run after the base properties, so they are the last values written to the
    // control.
    super.setControlProperties(ctrl);
    ActionAttachmentIcon ctrlAAI = (ActionAttachmentIcon)ctrl;

    ArgumentList arglistEventArgs = this.getEventArgs();
    // Without event arguments the control keeps only what the base tag set.
    if(arglistEventArgs != null) {
        ctrlAAI.setAttachmentIcon(arglistEventArgs.get("attach"));
    }
  }


  public void renderStart(JspWriter writer) throws IOException {}

}
