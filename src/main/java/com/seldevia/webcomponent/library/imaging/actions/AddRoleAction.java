/*
 * Launches the configured component through the inherited launch behaviour, but first guards the
 * create case with a privilege check. When the "isNew" argument is missing or parses as true, the
 * logged-in user must hold the "creategroup" privilege. If the user lacks it, or the session
 * lookup throws, the same failure message is recorded in two places, the completion arguments and
 * a non-fatal UI error, and the method returns false. When "isNew" parses as false, the launch
 * proceeds with no check.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.privilege.PrivilegeService;

import java.util.Map;

public class AddRoleAction
    extends LaunchComponent
{
  /**
   * Supplies the MSG_EXECUTE_FAILED text used for both the completion error and the on-screen
   * error below.
   */
  static final NlsResourceBundle s_lookup = new NlsResourceBundle("com.seldevia.webcomponent.library.imaging.actions.CreateRoleActionNLSProp");

  public boolean execute(String action, IConfigElement targetConfig, ArgumentList args, Context context, Component component, Map completionArguments)

  {
    boolean ret = false;
    // A missing "isNew" argument counts as creating, so the privilege check applies by default.
    boolean _isNew = true;
    String isNewStr = args.get("isNew");
    if (isNewStr != null)
    {
      // Only "true", in any letter case, parses to true, so a value such as "yes" or "1" gives
      // false and skips the privilege check.
      _isNew = new Boolean(isNewStr).booleanValue();
    }

    if (!_isNew)
    { 
      ret = super.execute(action, targetConfig, args, context, component, completionArguments);
    }
    else
    {
      // The action name and the privilege name fill the placeholders of MSG_EXECUTE_FAILED.
      Object[] nlsParams = new Object[] { action, "creategroup" };

      // Need to manually check the create group privilege.
      try
      {
        // The privilege is checked for the user of the component's current session.
        if (PrivilegeService.isUserAssignedPrivilege(component.getDfSession()
             .getLoginInfo().getUser(), "creategroup", args, context))
        {
          ret = super.execute(action, targetConfig, args, context, component, completionArguments);
        }
        else
        {
          ret = false;

          // The error goes into the completion map so the caller sees why the action stopped.
          ActionExecutionUtil.setCompletionError(completionArguments, this.s_lookup, "MSG_EXECUTE_FAILED", component, nlsParams, null);

          // The same message is also shown to the user as a non-fatal error on the component.
          ErrorMessageService.getService().setNonFatalError(this.s_lookup, "MSG_EXECUTE_FAILED", component, nlsParams, null);
        }

      }
      catch (DfException e)
      {
        // ret is still false here, so a session failure reports the exception and the launch does
        // not happen.
        ActionExecutionUtil.setCompletionError(completionArguments, this.s_lookup, "MSG_EXECUTE_FAILED", component, nlsParams, e);

        ErrorMessageService.getService().setNonFatalError(this.s_lookup, "MSG_EXECUTE_FAILED", component, nlsParams, e);
      }
    }
    return ret;
  }
}
