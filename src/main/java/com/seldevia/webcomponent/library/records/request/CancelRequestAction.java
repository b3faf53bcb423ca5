/*
 * Cancels a library request after the user confirms in a prompt. queryExecute enables the action
 * only when no lockOwner argument is present. execute loads the object named by objectId and picks
 * a prompt from the request's state: submitted, and processing with pending targets, each get a
 * prompt whose listener calls executeAction on yes, while every other case only shows an
 * invalid-state message. executeAction cancels the request and posts a success message, or records
 * the DfException as both a completion error and a non-fatal error.
 */
package com.seldevia.webcomponent.library.records.request;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.records.prm.ILibraryRequest;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.common.InfoMessageService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CancelRequestAction implements IActionExecution {

   /**
    * Declares objectId as required; execute reads it without a null check.
    */
   public String[] getRequiredParams() {
      return new String[] { "objectId" };
   }

   public boolean queryExecute(String p_action, IConfigElement p_configElement,
         ArgumentList p_argList, Context p_context, Component p_component) {

      // A missing or empty lockOwner enables the action; any non-empty owner disables it.
      String owner = p_argList.get("lockOwner");
      if ((owner == null) || (owner.length() == 0))
         return true;
      else
         return false;
   }

   public boolean execute(String p_action, IConfigElement p_configElement,
         ArgumentList p_argList, Context p_context, Component p_component,
         Map p_executionArgs) {

      IDfSession session = p_component.getDfSession();
      ILibraryRequest request;
      String objectId = p_argList.get("objectId");
      boolean initOK = false;

      // All prompt text comes from the bundle named by the config element's nlsbundle child.
      NlsResourceBundle bundle = new NlsResourceBundle(p_configElement
            .getChildValue("nlsbundle"));

      IDfPersistentObject persistentObject = null;
      Object[] objectName = new Object[1];
      try {
         // Loaded only for its object_name, the single prompt argument. A failure here is rethrown
         // unchecked rather than reported like the later errors.
         persistentObject = (IDfPersistentObject) session.getObject(new DfId(objectId));
         objectName[0] = persistentObject.getString("object_name");
      } catch (DfException dfe) {
         throw new WrapperRuntimeException(dfe);
      }

      try {
         // Loads the same id again, cast to the request type. The persistentObject loaded above is
         // what the prompts later pass to executeAction.
         request = (ILibraryRequest) session.getObject(new DfId(objectId));

         // state 0: submitted, state 1: processing
         if (request.getCurrentState() == 0) {
            initOK = confirmActionOnSubmitted(bundle, objectName,
                  p_component, persistentObject, p_executionArgs);
         } else if ((request.getCurrentState() == 1)
               && (!request.getPendingTargetIds().isEmpty())) {
            // pendingArray[0] gathers each pending target's object_name on its own dash-prefixed
            // line, so targets A and B give "\n- A\n- B". It is the one argument for the
            // processing message.
            List pendingTargetIdsList = request.getPendingTargetIds();
            pendingArray = new Object[1];
            pendingArray[0] = "";
            Iterator iterator = pendingTargetIdsList.iterator();
            while (iterator.hasNext()) {
               IDfPersistentObject cabinet = session.getObject(
                     (IDfId) iterator.next());
               String cabinetName = cabinet.getString("object_name");
               pendingArray[0] = pendingArray[0] + "\n" + "- " + cabinetName;

            }
            initOK = confirmActionOnProcessing(bundle, pendingArray,
                  p_component, persistentObject, p_executionArgs);
         } else {
            // Reached for any other state, and for state 1 with no pending targets.
            initOK = confirmActionIsInvalid(bundle, objectName,
                  p_component);
         }
      } catch (DfException dfe) {
         // A failure while reading the request is stored on the execution args and also shown as a
         // non-fatal error, and execute returns false.
         ActionExecutionUtil.setCompletionError(p_executionArgs, p_component,
               "MSG_CANCEL_REQUEST_ERROR", null, dfe);
         WebComponentErrorService.getService().setNonFatalError(p_component,
               "MSG_CANCEL_REQUEST_ERROR", dfe);
         return false;
      }

      // True means a prompt was shown; the cancel itself happens later, if at all, in the prompt
      // listener.
      return (initOK);
   }

   private boolean confirmActionOnSubmitted(
         final NlsResourceBundle bundle, final Object[] names,
         final Component p_component, final IDfPersistentObject actionObject,
         final Map executionArgs) {

      p_component
            .setComponentNested("prompt", PromptUtil.setPromptArgs(bundle,
                  "MSG_CONFIRM_CANCEL_TITLE",
                  "MSG_CONFIRM_CANCEL_SUBMITTED_MESSAGE", names),
                  p_component.getContext(), new IReturnListener() {
                     // Runs when the prompt closes; only an explicit yes cancels, and null or any
                     // other button does nothing.
                     public void onReturn(Form form, Map p_retArgs) {
                        String choice = (String) p_retArgs.get("button");
                        if ((choice != null) && (choice.equals("yes"))) {
                              executeAction(p_component, actionObject,
                                    bundle, executionArgs);
                           }
                     }
                  });
      return true;
   }

   private boolean confirmActionOnProcessing(
         final NlsResourceBundle bundle, final Object[] names,
         final Component p_component, final IDfPersistentObject actionObject,
         final Map executionArgs) {
      p_component.setComponentNested("prompt", PromptUtil.setPromptArgs(
            bundle, "MSG_CONFIRM_CANCEL_TITLE",
            "MSG_CONFIRM_CANCEL_PROCESSING_MESSAGE", names), p_component
            .getContext(), new IReturnListener() {
         public void onReturn(Form form, Map p_retArgs) {
            String choice = (String) p_retArgs.get("button");
            if ((choice != null) && (choice.equals("yes"))) {
               executeAction(p_component, actionObject,
                     bundle, executionArgs);
            }
         }
      });
      return true;
   }

   /**
    * The prompt is shown with no return listener, so nothing is cancelled on this path.
    */
   private boolean confirmActionIsInvalid(NlsResourceBundle bndl,
         Object[] oname, Component p_comp) {

      PromptUtil.displayPromptWithArgs(p_comp, bndl,
            "MSG_CONFIRM_CANCEL_INVALID_TITLE",
            "MSG_CONFIRM_CANCEL_INVALID", oname);
      return true;
   }

   private void executeAction(Component component,
         IDfPersistentObject actionObject, NlsResourceBundle bndl,
         Map executionArgs) {
      try {
         // An object that is not a request is neither cancelled nor given a success message.
         if (actionObject instanceof ILibraryRequest) {
            ((ILibraryRequest) actionObject).cancel();
            InfoMessageService.getService().addMessage(component,
                  "MSG_CANCEL_REQUEST_SUCCESS");
         }
      } catch (DfException dfe) {
         ActionExecutionUtil.setCompletionError(executionArgs, component,
               "MSG_CANCEL_REQUEST_ERROR", null, dfe);
         WebComponentErrorService.getService().setNonFatalError(component,
               "MSG_CANCEL_REQUEST_ERROR", dfe);
      }
   }

   /**
    * Rebuilt each time execute handles a request in the processing state with pending targets.
    */
   private Object[] pendingArray;
}
