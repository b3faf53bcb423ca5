/*
 * Runs the XForms component in preview mode: onInit forces the readOnly argument to true,
 * replacing or adding it before base init, and the class holds a selected object id for callers.
 */
package com.seldevia.webcomponent.xforms.preview;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.xforms.XFormsComponent;

public class XFormsPreviewComponent
  extends XFormsComponent
{
  private String m_selectedObjectId = null;
  
  public void onInit(ArgumentList args)
  {
    if (args.get("readOnly") != null) {
      args.replace("readOnly", "true");
    } else {
      args.add("readOnly", "true");
    }
    super.onInit(args);
  }
  
  public String getSelectedObjectId()
  {
    return this.m_selectedObjectId;
  }
  
  public void setSelectedObjectId(String selectedObjectId)
  {
    this.m_selectedObjectId = selectedObjectId;
  }
}
