package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

/**
 * Action for the Send To window.
 * It will allow a user to select Forward options, Recipients, File Locations, etc
 * 
 */
public class SendToAction
    implements IActionPrecondition, IActionExecution
{
  public SendToAction()
  {
  }

  /**
   * Supply parameter name for this action. Valid one is objectId
   * @return String[]
   */

  public String[] getRequiredParams() {
    // objectId is declared required even though neither method reads it.
    return new String[]{"objectId"};
  }

  /**
   * Evaluates to see if action should be available to the user.
   * Currently always returns false.
   * @return boolean : represent if action should be enabled or disabled.
   */

  public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component caller)
  {
    return false;
  }

  /**
   * This is execution method for this action.
   * @param execParams :arguments supplied by caller screen
   * @param caller :Calling screen
   */
  public boolean execute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component caller, Map completionArgs)
  {
    // No arguments are read and nothing is changed. The call always reports success.
    return true;
  }
}
