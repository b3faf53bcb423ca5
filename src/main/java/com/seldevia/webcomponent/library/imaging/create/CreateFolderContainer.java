/*
 * Publishes the new folder's id as the objectId return value before the base return handling.
 */
package com.seldevia.webcomponent.library.imaging.create;

import com.seldevia.webcomponent.library.create.NewFolderContainer;

public class CreateFolderContainer extends NewFolderContainer
{
  public void setComponentReturn() 
  {
    // This assumes the first contained component is a CreateFolder. An empty list or another
    // component type throws before super is reached.
    setReturnValue("objectId", ((CreateFolder) getContainedComponents().get(0)).getNewObjectId());    
    super.setComponentReturn();
  }
}
