package com.seldevia.webcomponent.library.checkout;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.DialogContainer;

public class CheckoutByOtherContainer extends DialogContainer
{
   public static final String ALWAYS_CONTINUE_RETURN = "alwaysContinueReturnValue";

   public static final String RTN_BUTTON = "button";

   public static final String CONTINUE = "continue";

   /**
    * Called when the Continue button on the dialog is
    * pressed and there is no validation error.
    *
    * @param ctl The clicked control.
    * @param args Arguments associated with the event.
    */
   public void onOk(Control ctl, ArgumentList args)
   {
      // Return values are set only when both checks pass; onCommitChanges is skipped if
      // canCommitChanges fails.
      if (canCommitChanges() && onCommitChanges())
      {
         boolean allValue =
            ((CheckoutByOther) getContainedComponent()).getAlwaysContinue();
         // The checkbox state is returned as the string "true" or "false", not a boolean.
         setReturnValue(ALWAYS_CONTINUE_RETURN, (allValue?"true":"false"));
         setReturnValue(RTN_BUTTON, CONTINUE);
         setComponentReturn();
      }
   }
}
