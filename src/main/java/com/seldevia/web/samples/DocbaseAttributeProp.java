/*
 * Edits the attributes of one repository object whose id arrives as the id argument. onInit binds
 * the DocbaseObject control to that id. Save writes changes back and closes the form, but only
 * when the form validates, and Cancel closes it without saving.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.control.docbase.DocbaseObject;

public class DocbaseAttributeProp extends Form
{

  public String[] getParameterNames()
  {
    return new String[] {"id"};
  }

  public void onInit(ArgumentList args)
  {
    System.out.println("...called DocbaseAttributePen.onInit");
    String id = args.get("id");

    DocbaseObject obj = (DocbaseObject)getControl("obj", DocbaseObject.class);

    System.out.println ("id is: \"" + id + "\"");
    
    obj.setObjectId(id);
  }



  /**
   * Event handler method.
   */
  public void onClickCancel(Button sender, ArgumentList args)
  {
    System.out.println("...called DocbaseAttributeProp.onClickCancel");
    setFormReturn();
  }

  /**
   * Event handler method.
   */
  public void onClickSave(Button sender, ArgumentList args)
  {
    System.out.println("...called DocbaseAttributeProp.onClickSave");
    // When validation fails, the form stays open and nothing is saved.
    if ( getIsValid() )
    {
      DocbaseObject obj = (DocbaseObject)getControl("obj");
      obj.save();
      setFormReturn();
    }
  }
}
