/*
 * Enables deleting a workflow by parsing the workflowRuntimeState argument as an integer and
 * letting WorkflowService.canDelete decide.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.workflow.WorkflowService;

public class DeleteWorkflowPrecondition implements IActionPrecondition
{
   private static final String[] s_requiredParams = new String[] {"workflowRuntimeState"};

   public String[] getRequiredParams()
   {
      // Returns a copy, so a caller that changes the array cannot alter the shared static list.
      return (String[]) s_requiredParams.clone();
   }

   public boolean queryExecute(String strActionName, IConfigElement configElem, ArgumentList argList, Context context, Component component)
   {
      // Integer.parseInt throws NumberFormatException when the argument is missing or not a whole
      // number.
      return WorkflowService.canDelete(Integer.parseInt(argList.get("workflowRuntimeState")));
   }
}
