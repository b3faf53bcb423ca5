/*
 * Allows removing an accessor entry only when the parent's owner check passes and the accessor is
 * neither dm_world nor dm_owner, compared ignoring case; a missing or empty accessorName allows
 * it.
 */
package com.seldevia.webcomponent.admin.acl;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class AclRemovePrecondition extends AclOwnerPrecondition implements IActionPrecondition
{
  public String[] getRequiredParams()
  {
    // Declares accessorName as required for this precondition.
    return new String[]{"accessorName"};
  }

  public boolean queryExecute(String appname, IConfigElement defn, ArgumentList args, Context context, Component comp)
  {
    //check if the current user may modify the acl
    boolean res = super.queryExecute(appname,defn,args,context,comp);
    if(!res)
    {
        return false;
    }

    //check if the current selected accessor is dm_world or dm_owner
    String accessorName = args.get("accessorName");

    if(accessorName != null && accessorName.length() > 0)
    {
        return (!accessorName.equalsIgnoreCase("dm_world") && !accessorName.equalsIgnoreCase("dm_owner"));
    }
    else
    {
        return true;
    }
  }

}
