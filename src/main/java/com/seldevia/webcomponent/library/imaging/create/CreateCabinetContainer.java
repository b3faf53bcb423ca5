/*
 * Publishes the id of a newly created cabinet as the objectId return value, then lets the base
 * container finish its own return handling.
 */
package com.seldevia.webcomponent.library.imaging.create;

import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.create.NewCabinetContainer;

public class CreateCabinetContainer extends NewCabinetContainer 
{
  public void setComponentReturn()
  {
    Component component = getContainedComponent();
    // The instanceof check skips objectId when the contained component is not a CreateCabinet, and
    // super is still called.
    if (component instanceof CreateCabinet)
    {
      CreateCabinet create = (CreateCabinet)component;
      setReturnValue("objectId", create.getNewObjectId());
    }
    super.setComponentReturn();
  }
}
