/*
 * Property-sheet container for a new room group. It stores the objectId argument, shows the
 * dm_group icon, and hides the tab bar after the inherited initialization has run.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.PropertySheetContainer;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;

public class NewRoomGroupContainer extends PropertySheetContainer
{

  protected String              m_strObjId = null;

  /******Initialize component*********/
  public void onInit(ArgumentList args)
  {
    m_strObjId = args.get("objectId");

    //show the group icon
    DocbaseIcon oIcon = (DocbaseIcon)getControl("icon", DocbaseIcon.class);
    oIcon.setType("dm_group");
    super.onInit(args);

    // hide the tabs
    Tabbar currentTabbar = (Tabbar)getControl("tabs", Tabbar.class);
    currentTabbar.setVisible(false);
  }
}
