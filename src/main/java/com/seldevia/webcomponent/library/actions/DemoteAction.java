/*
 * Offers and performs a lifecycle demote of one repository object. queryExecute checks only the
 * lockOwner argument, while execute asks the LifecycleService singleton whether demotion is
 * allowed, demotes, and then posts a success message naming the states before and after. When
 * demotion is refused or a DfException occurs, the same message key is written both to the
 * statusInfo completion error and to the non-fatal error service.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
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

public class DemoteAction implements IActionExecution, IActionPrecondition
{
   public DemoteAction()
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

      // The action is offered only when lockOwner is absent or empty; any non-empty owner name
      // disables it.
      if(strLockOwner == null || strLockOwner.length() == 0)
      {
         bExecutable = true;
      }

      return bExecutable;
   }

   public boolean execute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component comp, Map statusInfo)
   {
      boolean result = false;

      // The nlsbundle child of the action's configuration names the resource bundle used for every
      // message this method posts.
      String nlsBundleName = configElem.getChildValue("nlsbundle");
      NlsResourceBundle nlsBundle = new NlsResourceBundle(nlsBundleName);
      MessageService msgService = new MessageService();

      try
      {
         String strObjectId = argList.get("objectId");

         LifecycleService lifecycleService = LifecycleService.getInstance();
         if(lifecycleService.canDemote(strObjectId))
         {
            IDfSysObject sysObj = (IDfSysObject) comp.getDfSession().getObject(new DfId(strObjectId));
            // The state name is read before demote runs, so the message can report which state the
            // object came from.
            String strCurrentState = sysObj.getCurrentStateName();

            lifecycleService.demote(strObjectId, null, false);
            // args[0] is the state read before the demote and args[1] the state read afterwards
            // from the same object, filling the two slots of the message.
            String[] args = {strCurrentState, sysObj.getCurrentStateName()};

            // Provide different status message depending on whether or not
            // the object is now in its base state, or whether it has only
            // been demoted into some other state.
            if(lifecycleService.isInBaseState(strObjectId))
               MessageService.addMessage(nlsBundle, "MSG_DEMOTE_TO_BASE_SUCCESS", comp, args);
            else
               MessageService.addMessage(nlsBundle, "MSG_DEMOTE_SUCCESS", comp, args);
            result = true;
         }
         else
         {
            // server-side message
            ActionExecutionUtil.setCompletionError(statusInfo, nlsBundle,"MSG_CANNOT_DEMOTE", comp, null, null);

            WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_CANNOT_DEMOTE", comp, null, null);
         }
      }
      catch(DfException de)
      {
         // Any DfException from the lookup, the state reads or the demote lands here, and result
         // stays false.
         ActionExecutionUtil.setCompletionError(statusInfo, nlsBundle, "MSG_DEMOTE_ERROR", comp, null, de);

         WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_DEMOTE_ERROR", comp, null, de);
      }
      return result;
   }

}
