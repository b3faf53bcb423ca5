package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * Allows user to view workflow if the state of the workflow is neither
 * finished nor terminated.
 *
 */
public class ViewWorkflowPrecondition
    implements IActionPrecondition
{

/**
 * @return the names of the arguments needed by this action precondition
 */
  public String[] getRequiredParams()
  {
    return s_requiredParams;
  }

/**
 *  Method can execute
 *
 *  @param  strActionName
 *  @param  actionConfiguration
 *  @param  arguments
 *  @param  context
 *  @param  component
 *
 *  @return can execute
 */
  public boolean queryExecute(String strActionName, IConfigElement actionConfiguration, ArgumentList arguments, Context context, Component component)
  {
    // check the state of the workflow state integer
    // only display if it is not 2 or 4 ('Finished' or 'Terminated')
    int state = 0;
    // The environment check below does not affect the result.
    AbstractEnvironment env = EnvironmentService.getEnvironment();
    boolean bInTaskmgr = false;
    if(! env.isPortalEnvironment())
      bInTaskmgr = true;

    // workflowRuntimeState must hold an integer. A missing or non-numeric value makes parseInt
    // throw instead of returning false.
    state =  Integer.parseInt(arguments.get("workflowRuntimeState"));
    // Only states 2 and 4 block the action.
    boolean canExecute = (state != 2) && (state != 4);

    return canExecute;

  }

/**
 *  required arguments
 */
  private static final String [] s_requiredParams = { "workflowRuntimeState" };

}
