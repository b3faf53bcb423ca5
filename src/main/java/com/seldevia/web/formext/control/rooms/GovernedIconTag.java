/*
 * Tag for GovernedIcon that writes no start markup and configures the icon from the folderId,
 * objectId and governing event arguments.
 */
package com.seldevia.web.formext.control.rooms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.action.ActionImageTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class GovernedIconTag extends ActionImageTag
{

  public void renderStart(JspWriter out) throws IOException {
      // Intentionally writes no markup at the start of the tag.
  }

  public void setControlProperties(Control c)
  {
    super.setControlProperties(c);
    GovernedIcon icon = (GovernedIcon)c;
    ArgumentList args = getEventArgs();

    if (args != null)
    {
      icon.setRoomId(args.get("folderId"));
      icon.setObjectId(args.get("objectId"));
      icon.setGovernanceIcon(args.get("governing"));
      // After the icon is configured, the governing room id replaces the objectId argument and the
      // governing argument is dropped, so the action is fired on the room rather than the row
      // object.
      args.replace("objectId", args.get("governing"));
      args.remove("governing");
    }
  }

  protected Class getControlClass()
  {
    return GovernedIcon.class;
  }
}
