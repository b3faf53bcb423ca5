/*
 * Prefills the new-cabinet form's name field from the init argument objectName, when that argument
 * is present and non-empty.
 */
package com.seldevia.webcomponent.library.imaging.create;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Text;
import com.seldevia.webcomponent.library.create.NewCabinet;

public class CreateCabinet extends NewCabinet
{
  @Override
  public void onInit(ArgumentList argumentlist)
  {
    // Base initialization runs first, so the value written by initControls is the last one set
    // during init.
    super.onInit(argumentlist);
    initControls(argumentlist);
  }

  protected void initControls(ArgumentList argumentlist)
  {
    // The name is read from getInitArgs() rather than from the parameter, unlike the sibling
    // create components. A null or empty name leaves the field as the base set it.
    String name = getInitArgs().get("objectName");
    if ((name != null) && (name.length() > 0))
    {
      Text title = (Text)getControl("attribute_object_name", Text.class);
      title.setValue(name);
    }
  }  
}
