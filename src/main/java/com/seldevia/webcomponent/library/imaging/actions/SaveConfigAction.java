/*
 * Passes a save-configuration request to the component by firing the onsaveconfig event with the
 * action's arguments, and returns true once the event has been fired.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

public class SaveConfigAction implements IActionExecution
{
   public static final String EVENT_ONSAVECONFIG = "onsaveconfig";

   public SaveConfigAction()
   {
   }

   public String[] getRequiredParams()
   {
      // Returns null, not an empty array, to declare no required parameters.
      return null;
   }

   public boolean execute(String action, IConfigElement element, ArgumentList args, Context context, Component component, Map info)
   {
      component.fireEvent(EVENT_ONSAVECONFIG, args);
      return true;
   }

}
