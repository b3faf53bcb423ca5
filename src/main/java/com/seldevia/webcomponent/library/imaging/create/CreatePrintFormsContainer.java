/*
 * Dialog container for the print-forms create component. On init it copies the contained
 * component's title into the title label, and on return it publishes the new document's id as
 * objectId.
 */
package com.seldevia.webcomponent.library.imaging.create;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.xforms.create.INewXFormsDocument;

public class CreatePrintFormsContainer extends DialogContainer 
{
  /**
   * TITLE is the control name of the label that shows the dialog title.
   */
  static public final String TITLE = "title";

  public void onInit(ArgumentList argumentlist)
  {
    // Container uses the NewXFormsDocument base component
    super.onInit(argumentlist);
    // The contained component is looked up only after super.onInit, and the title is skipped when
    // none exists.
    Component base = getContainedComponent();
    if (base != null)
    {
      Label title = (Label)getControl(TITLE, Label.class);
      // The cast requires the contained component to implement INewXFormsDocument. Any other
      // component type throws ClassCastException here.
      title.setLabel(((INewXFormsDocument)base).getTitle());
    }
  }
    
  public void setComponentReturn() 
  {
    Component component = getContainedComponent();
    // objectId is set only when a CreatePrintFormsDocument is contained.
    if (component instanceof CreatePrintFormsDocument)
    {
      CreatePrintFormsDocument create = (CreatePrintFormsDocument)component;
      setReturnValue("objectId", create.getNewObjectId());
    }
    super.setComponentReturn();
  }
}
