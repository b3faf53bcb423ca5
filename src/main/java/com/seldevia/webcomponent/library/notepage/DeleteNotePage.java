package com.seldevia.webcomponent.library.notepage;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.webcomponent.library.delete.DeleteDocument;

/**
 * Overrides DeleteDocument and hides the "Delete all versions of
 * this document" radio group and shows the link options panel
 */
public class DeleteNotePage extends DeleteDocument 
{
   public void onInit(ArgumentList args) 
   {
      super.onInit(args);
      
      // The control lookup by name and class assumes the inherited page defines a radio named
      // deleteallversions; note pages only hide it, the parent still owns its value.
      Radio controlDeleteAllVersions = (Radio) getControl("deleteallversions", Radio.class);
      controlDeleteAllVersions.setVisible(false);

      // Shown here because note pages offer link options in place of the version choice.
      Panel controlLinkOptions = (Panel) getControl("linkoptions", Panel.class);
      controlLinkOptions.setVisible(true);            
   }
}
