package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.bpm.utils.Configuration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 *  Precondition that enables an action only for processes having parameters.
 *
 */
public class ProcessParamsActionPrecondition implements IActionPrecondition
{
   /** <br>Method Summary: <br>
    * This method returns an array of Strings of required parameters for this
    * precondition. The caller of queryExecute method also uses this method to
    * validate the required arguments exist in the argument list passed to the
    * queryExecute.
    * @return array of Strings of required parameters for this precondition. */
   public String[] getRequiredParams() {
      return new String[]{"objectId"};
   }

   /** <br>Method Summary: <br>
    * This method allows context-sensitive queries to be performed to
    * determine if an action should be enabled for a specific set of
    * parameters/context.
    * <br>Method Detail:
    * @param action String : The name of the action to potentially enable.
    * @param ae Action element
    * @param params the arument list from previously retrieved parameters list.
    * Can be used to retrieve more parameters.
    * @param context the context string for the querying context
    * @param cmp the component invoking the precondition.
    * @return boolean true - if action should be enabled. */
   public boolean queryExecute(String action, IConfigElement ae,
           ArgumentList params, Context context, Component cmp) {
      boolean result = false;
      try
      {
         // Enabled only when the server supports process parameters and the object has at least
         // one parameter name.
         String sObjectid = params.get("objectId");

         IDfSession session = cmp.getDfSession();

         // check if server supports the process parameters
         if ((sObjectid != null) && (sObjectid.length() > 0) && (Configuration.isServerSupportsProcessParameter(session)))
         {
            IDfProcessEx oProcess = (IDfProcessEx)session.getObject(new DfId(sObjectid));
            if (oProcess != null)
            {
               // check if process has any parameter
               String[] params1 = oProcess.getParameterNames();
               result = ((params1 != null) && (params1.length > 0));
            }
         }
      }
      catch (DfException dfe)
      {
         // Any repository error disables the action rather than failing.
         result = false;
      }
      return result;
   }
}
