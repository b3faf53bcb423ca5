/*
 * A dialog container that shows the MSG_CONVERT_TITLE text as its title and, on OK, runs the
 * migratetodar action with itself as the completion listener. The completion callback posts a
 * success or failure message, and it returns from the container only on success.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

/**
 * Action's wrapper container.
 */
public class PromptContainer extends DialogContainer implements
        IActionCompleteListener
{
   public static final String TITLE = "title";
   public static final String MSG_TITLE = "MSG_CONVERT_TITLE";

   public PromptContainer()
   {
   }

   @Override
   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      // The title label is looked up by the control name "title" and filled after the base
      // initialisation.
      Label l = (Label) getControl(TITLE, Label.class);
      l.setLabel(getString(MSG_TITLE));
   }

   public void onOk(Control control, ArgumentList args)
   {
      // onCommitChanges runs only if canCommitChanges allowed it, and the action starts only if
      // both return true.
      if (canCommitChanges())
         if (onCommitChanges())
            ActionService.execute("migratetodar", args, getContext(), this, this);
   }

   public void onComplete(String action, boolean success, Map properties)
   {
      if (!success)
         MessageService.addMessage(this, "MSG_CONVERSION_UNSUCCESSFUL");
      else
      {
         MessageService.addMessage(this, "MSG_CONVERSION_SUCCESSFUL");
         // Failure does not call setComponentReturn, so only a successful run returns from the
         // container.
         setComponentReturn();
      }
   }
}
