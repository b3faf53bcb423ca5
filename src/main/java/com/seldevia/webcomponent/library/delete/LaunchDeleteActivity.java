/*
 * Checks the activity named by the objectId parameter before letting a delete go ahead. An
 * activity whose definition state is "2" is refused: an installed-activity error goes into the
 * action's completion arguments and to the error service, and execute returns false. Any other
 * state is handed on unchanged to LaunchComponent, whose result becomes the action's result.
 */
package com.seldevia.webcomponent.library.delete;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Map;

public class LaunchDeleteActivity implements IActionExecution
{

   /**
    * Lists objectId, the only parameter that execute reads.
    */
   public String[] getRequiredParams()
   {
      return new String[] {
         "objectId"
      };
   }

   public boolean execute(String methodName, IConfigElement actionConfig,
      ArgumentList parameters, Context context, Component component, Map arguments)
   {
      boolean success = false;
      String objectId = parameters.get("objectId");

      try
      {
         // The cast expects objectId to name an activity.
         IDfActivity activity = (IDfActivity)component.getDfSession().getObject(new DfId(objectId));
         String definitionState = activity.getDefinitionState();

         // The state is compared as the string "2". Any other string, such as "0", goes on to
         // launch.
         if (definitionState.equalsIgnoreCase("2"))
         {
            // Each error call builds its own resource bundle from createBundle.
            ActionExecutionUtil.setCompletionError(arguments, createBundle(),
               "MSG_CANNOT_DELETE_INSTALLED_ACTIVITY", component, null, null);
            WebComponentErrorService.getService().setNonFatalError(createBundle(),
               "MSG_CANNOT_DELETE_INSTALLED_ACTIVITY", component, null, null);
            success = false;
         }
         else
         {
            LaunchComponent launcher = new LaunchComponent();
            // The launcher receives exactly the arguments this action received.
            success = launcher.execute(methodName, actionConfig, parameters, context, component, arguments);
         }
      }
      catch (DfException dfe)
      {
         // Repository errors are wrapped as unchecked exceptions, not returned as false.
         throw new WrapperRuntimeException(dfe);
      }

      return success;
   }

   protected NlsResourceClass createBundle()
   {
      // The bundle name is this class's full name with NlsProp appended, so subclasses still use
      // this class's bundle.
      return new NlsResourceBundle(LaunchDeleteActivity.class.getName() + "NlsProp");
   }
}
