/*
 * A repeating-attribute control that behaves like its parent, except that it hides its
 * "editbutton" control once parent initialization finishes.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.formext.control.docbase.DocbaseRepeatingAttribute;

public class RepeatingAttrEditComponent extends DocbaseRepeatingAttribute
{
  public void onInit(ArgumentList args)
  {
    super.onInit(args);

    Button button = (Button)getControl("editbutton", Button.class);
    button.setVisible(false);
  }
}
