/*
 * Prefills the new-folder form's name and folder type from init arguments, each applied only when
 * present and non-empty.
 */
package com.seldevia.webcomponent.library.imaging.create;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.webcomponent.library.create.NewFolder;

public class CreateFolder extends NewFolder 
{
  @Override
  public void onInit(ArgumentList argumentlist)
  {
    // Prefilling follows the base initialization, so these values are the last written during
    // init.
    super.onInit(argumentlist);
    initControls(argumentlist);
  }
    
  /**
   * This method is public, unlike the protected counterparts in the other create components.
   */
  public void initControls(ArgumentList argumentlist)
  {
    String name = argumentlist.get("objectName");
    if ((name != null) && (name.length() > 0))
    {
      Text title = (Text)getControl("attribute_object_name", Text.class);
      title.setValue(name);
    }

    String type = argumentlist.get("folderType");
    if ((type != null) && (type.length() > 0))
    {
      DataDropDownList types = (DataDropDownList)getControl("objectTypeList", DataDropDownList.class);
      // Only the dropdown value is set. No selection handler runs here, unlike the type handling
      // in CreateDocument.
      types.setValue(type);
    }
  }
}
