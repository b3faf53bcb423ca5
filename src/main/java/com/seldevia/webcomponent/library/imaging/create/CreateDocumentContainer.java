/*
 * Opens newly created documents for editing unless the caller chose otherwise, and publishes the
 * new document's id as the objectId return value.
 */
package com.seldevia.webcomponent.library.imaging.create;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.create.NewDocContainer;

public class CreateDocumentContainer extends NewDocContainer
{
  public void onInit(ArgumentList argumentlist)
  {
    // The default is added only when the argument is absent, so an explicit "false" is kept. It
    // must be added before super.onInit so the base container reads it.
    if (argumentlist.get("editAfterCreate") == null)
    {
      // Open the component for edit by default.
      argumentlist.add("editAfterCreate", "true");
    }      
    super.onInit(argumentlist);
  }

  public void setComponentReturn()
  {
    Component component = getContainedComponent();
    if (component instanceof CreateDocument)
    {
      CreateDocument create = (CreateDocument)component;
      setReturnValue("objectId", create.getNewObjectId());
    }
    // objectId is set only for a CreateDocument component, and the base return handling always
    // runs afterwards.
    super.setComponentReturn();
  }
  
}
