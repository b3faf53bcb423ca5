/*
 * Lets a format preferences summary open its attribute selector for editing. queryExecute enables
 * the action only on that component and only when content transfer uses UCF. execute then opens
 * the preferences container as a nested component, aimed at the attribute selector in edit mode.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.environment.preferences.format.FormatPreferencesSummary;

import java.util.Map;

public class EditFormatPrefAction implements IActionExecution, IActionPrecondition
{
   public EditFormatPrefAction()
   {
   }

   public String[] getRequiredParams()
   {
      return new String[]{};
   }

   public boolean queryExecute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component component)
   {
      boolean bCanExecute = false;

      if (component instanceof FormatPreferencesSummary)
      {
         // The mechanism must equal "ucf" exactly; any other value, including the same letters in
         // a different case, leaves the action disabled.
         if(ContentTransferConfig.getConfig().getContentTransferMechanism().equals("ucf"))
         {
            bCanExecute = true;
         }
      }
      return bCanExecute;
   }

   /**
    * execute the action
    */
   public boolean execute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component comp, Map statusInfo)
   {
      // These arguments tell the nested container which inner component to show and that it opens
      // in edit mode.
      argList.add("component", "format_pref_attr_selector");
      argList.add("isEditing", "true");

      IReturnListener returnListener = null;
      // The calling component is passed as the return listener only if it implements
      // IReturnListener; otherwise null is passed.
      if (comp instanceof IReturnListener)
         returnListener = (IReturnListener)comp;

      comp.setComponentNested("formatpreferencescontainer", argList, context, returnListener);
      // target the nested component frame
      return true;
   }

}
