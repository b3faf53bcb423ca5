/*
 * Opens the room invite component in a new window, passing the objectId captured by onInit into
 * the URL that makeUrl builds from the current request.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.newwindow.NewWindow;

public class NewInviteWindow extends NewWindow
{
  private String m_strObjId;

  public void onInit(ArgumentList arglist)
  {
    m_strObjId = arglist.get("objectId");
  }

  public String getNewWindowUrl()
  {
    String URL = "/component/roominvite?objectId=" + m_strObjId;
    return (makeUrl(getPageContext().getRequest(), URL));
  }
}
