/*
 * Hides a case's contents by finding the enclosing XForms control through its id, collecting the
 * ids of the form controls contained in this case's element, and marking each one it finds as not
 * visible.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.xforms.engine.util.XFormsUtility;

import java.util.List;

/**
 * Class that corresponds to a Java representation of the xformscase element in
 * the xforms xml document.
 * 
 */
public class XFormsCase extends XFormsControl {

   @SuppressWarnings("unchecked")
   public void hideCase() {

      // Nothing is hidden when the form has no control under this id, and contained ids with no
      // included control are skipped.
      XForms xforms = (XForms) getForm().getControl(getXFormsId());
      if (xforms != null) {
         List<String> containingFormControlIds = XFormsUtility
               .getContainedFormControlIds(xforms.getXFormsElement(
                     getXFormsElementId()).getElement());
         for (String id:containingFormControlIds) {
            XFormsControl formsControl = xforms.getIncludedFormsControl(id);
            if (formsControl != null) {
               formsControl.setVisible(false);
            }
         }
      }
   }
}
