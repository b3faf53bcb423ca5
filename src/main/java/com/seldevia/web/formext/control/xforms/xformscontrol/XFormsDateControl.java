/*
 * Copies a posted date from the form's date input into the bound XForms element in yyyy-MM-dd
 * form.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.form.control.DateInput;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XFormsDateControl extends XFormsControl
{
   public XFormsDateControl()
   {
   }

   // update xforms element value with the date input control
   public void updateXFormsElement()
   {
      DateInput dataInputControl = (DateInput)getForm().getControl(getElementName("value"));
      if (dataInputControl != null)
      {
         dataInputControl.updateStateFromRequest();

         // Input equal to the localized MSG_DATE text counts as empty and clears the element. An
         // invalid date leaves the stored value untouched, and a valid one whose Date is null is
         // set as an empty string.
         if (XFormsDateControlTag.getString("MSG_DATE").equals(dataInputControl.getValue()))
         {
            setValue("");
         }
         else
         {
            if (dataInputControl.isValidDate())
            {
               Date date = dataInputControl.toDate();
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
               String xformatter=(date!=null)?sdf.format(date):"";
               setValue(xformatter);
            }
         }
      }
   }

}
