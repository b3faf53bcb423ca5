/*
 * Allows an action when the user holds the role named by the config element's "role" child, or,
 * failing that, is a repository superuser. A missing role entry skips the role check, so the
 * superuser test alone decides. Errors reading user privileges are rethrown unchecked. The
 * decision is printed when role-precondition tracing is on.
 */
package com.seldevia.webcomponent.xforms.action;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.role.RoleService;

public class XFormsRolePrecondition implements IActionPrecondition
{
  public XFormsRolePrecondition()
  {
  }

  public String[] getRequiredParams()
  {
      return (new String[0]);
  }

  public boolean queryExecute(String actionName, IConfigElement config, ArgumentList args, Context context, Component component)
  {
      boolean bExecute = false;

      // Determine whether or not user belongs to the named role(s)
      String roleName = config.getChildValue("role");
      if (roleName != null && RoleService.isUserAssignedRole(null, roleName, args, context))
      {
          bExecute = true;
      }

      // If not a member of the named roles, are we a superuser?
      IDfSession session = component.getDfSession();
      try
      {
          // The superuser lookup runs only when the role test has not already granted execution,
          // so role members avoid this repository call.
          if (!bExecute && UserCacheUtil.isCurrentUserSuperUser(session))
          {
              bExecute = true;
          }
      }
      catch (DfException ex)
      {
          throw new WrapperRuntimeException("Failed to get user privileges", ex);
      }

      // Trace output shows the action name, the context and the final decision.
      if (Trace.ROLEPRECONDITION)
      {
          Trace.println("RolePrecondition.queryExecute('" + actionName + "'...'" + context.toString() +
                  " - returns: " + Boolean.toString(bExecute));
      }

      return (bExecute);
  }

}
