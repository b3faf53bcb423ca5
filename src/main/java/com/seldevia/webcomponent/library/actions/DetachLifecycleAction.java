/*
 * Offers and performs detaching the lifecycle from one repository object. queryExecute only checks
 * that no lockOwner argument is set, and execute asks the LifecycleService singleton whether a
 * detach is possible before detaching and posting a success message. A refused detach is reported
 * as no lifecycle attached and a DfException as a detach error, each written both to statusInfo
 * and to the non-fatal error service.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.actions.lifecycle.LifecycleService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class DetachLifecycleAction implements IActionExecution, IActionPrecondition
{
   public DetachLifecycleAction()
   {
   }

   public String[] getRequiredParams()
   {
      return new String[] { "objectId" };
   }

   public boolean queryExecute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component component)
   {
      boolean bExecutable = false;
      String strLockOwner = argList.get("lockOwner");

      // Enabled only when lockOwner is absent or empty.
      if(strLockOwner == null || strLockOwner.length() == 0)
      {
         bExecutable = true;
      }

      return bExecutable;
   }

   public boolean execute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component comp, Map statusInfo)
   {
      boolean result = false;

      // Every message below is looked up in the bundle named by the nlsbundle configuration child.
      String nlsBundleName = configElem.getChildValue("nlsbundle");
      NlsResourceBundle nlsBundle = new NlsResourceBundle(nlsBundleName);
      MessageService msgService = new MessageService();

      try
      {
         String strObjectId = argList.get("objectId");

         LifecycleService lifecycleService = LifecycleService.getInstance();
         // When canDetachLifecycle is false, the object is reported as having no lifecycle rather
         // than as a failed detach.
         if(lifecycleService.canDetachLifecycle(strObjectId))
         {
            lifecycleService.detachLifecycle(strObjectId);
            MessageService.addMessage(nlsBundle, "MSG_DETACH_SUCCESS", comp, null);
            result = true;
         }
         else
         {
            // server-side message
            ActionExecutionUtil.setCompletionError(statusInfo, nlsBundle,"MSG_NO_LIFECYCLE_ATTACHED", comp, null, null);

            WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_NO_LIFECYCLE_ATTACHED", comp, null, null);
         }
      }
      catch(DfException de)
      {
         // result stays false here, so the caller sees the action as not completed.
         ActionExecutionUtil.setCompletionError(statusInfo, nlsBundle, "MSG_DETACH_ERROR", comp, null, de);

         WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_DETACH_ERROR", comp, null, de);
      }
      return result;
   }
}
