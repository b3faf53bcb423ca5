/*
 * Prefills the print-forms create form from init arguments, selecting the form template by
 * templateId and setting the name from objectName. It also accepts every commit request.
 */
package com.seldevia.webcomponent.library.imaging.create;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.webcomponent.xforms.create.NewPrintFormsDocument;

public class CreatePrintFormsDocument extends NewPrintFormsDocument
{
  @Override
  public void onInit(ArgumentList argumentlist)
  {
    super.onInit(argumentlist);
    initControls(argumentlist);
  }

  protected void initControls(ArgumentList argumentlist)
  {
    // templateId is applied to xformList as given, with no name-to-id lookup, unlike
    // CreateDocument's template handling.
    String id = argumentlist.get("templateId");
    if ((id != null) && (id.length() > 0))
    {
      DataDropDownList template = (DataDropDownList)getControl("xformList", DataDropDownList.class);
      template.setValue(id);
    }

    String name = argumentlist.get("objectName");
    if ((name != null) && (name.length() > 0))
    {
      Text title = (Text)getControl("attribute_object_name", Text.class);
      title.setValue(name);
    }
  }  

  /**
   * Returning true unconditionally replaces the inherited result, so commit is never refused by
   * this check.
   */
  @Override
  public boolean canCommitChanges()
  {
    // For now we let everything through
    return true;
  }
}
