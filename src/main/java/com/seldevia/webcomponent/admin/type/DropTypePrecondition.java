/*
 * Decides whether an action on a type may run, from the objectname and owner arguments and the
 * session's user. With no name, an empty name or "newobject" the action is allowed. Otherwise a
 * delete of a name starting with dm_ or dmi_ is refused, a superuser is allowed, and any other
 * user is allowed only when the owner argument matches their login name.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class DropTypePrecondition implements IActionPrecondition
{    
    public DropTypePrecondition()
    {
    }

    // Return the argument keys that this precondition checker depends on.
    public String[] getRequiredParams()
    {
        return new String[]{"objectname", "owner"};
    }

    public boolean queryExecute(String actionName, IConfigElement actionConfig, ArgumentList args, Context context, Component component)
    {
        boolean                 bAllowAction = false;
        String                  objectName;
        IDfSession              session;
        
        objectName = args.get("objectname");
        String owner = args.get("owner");
        if ((objectName != null) && (objectName.length() > 0) && (!objectName.equals("newobject")))
        {
            try
            {
                session = component.getDfSession();
                // For delete case, there's also system type restriction.
                if ((actionName.equals("delete")) && (objectName.startsWith("dm_") || objectName.startsWith("dmi_")))
                    bAllowAction = false;
                else
                {
                    IDfUser user = session.getUser(null);
                    // For a non-superuser the owner is compared exactly with the login name, so
                    // owner "admin1" against login "Admin1" denies the action.
                    if(!user.isSuperUser())
                        bAllowAction = owner.equals(session.getLoginUserName());
                    else
                        bAllowAction = true;
                }
            } catch (DfException e)
            {
                // Repository errors are rethrown unchecked, so a failed lookup never quietly turns
                // into a denied action.
                throw new WrapperRuntimeException(e);
            }
        }
        else
            bAllowAction = true;
        return bAllowAction;
    }
}
