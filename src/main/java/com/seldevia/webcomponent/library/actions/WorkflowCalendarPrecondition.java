package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;

/**
 * Allows user to view Workflow Calendar if the process engine is installed on this docbase
 *
 */
public class WorkflowCalendarPrecondition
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
    // A DfException while checking the docbase hides the action rather than raising an error.
    boolean canExecute = false;
    try
    {
      canExecute = QueueManagementUtil.isProcessEngineInstalledOnDocbase(component.getDfSession());

    }
    catch (DfException dfe)
    {
      return false;
    }

    return canExecute;

  }

/**
 *  no required arguments
 */
  private static final String [] s_requiredParams =  null;

}
