/*
 * Action precondition that allows an action only when the logged-in user's privilege value is
 * exactly 16, with one exception: browsing a new object through adminbrowse is always allowed. No
 * parameters are declared as required.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class GroupOwnerPrecondition
    implements IActionPrecondition
{

    public GroupOwnerPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return null;
    }

    public boolean queryExecute(String operation, IConfigElement confelt, ArgumentList argList, Context context, Component comp)
    {
        // The adminbrowse case with objectId "newobject" returns before any session lookup, so it
        // passes even when the component has no session.
        if(operation != null && operation.length() > 0 && operation.equals("adminbrowse"))
        {
            String objectId = argList.get("objectId");
            if(objectId != null && objectId.equals("newobject"))
                return true;
        }
        IDfSession session = comp.getDfSession();
        if(session != null)
            try
            {
                String loginUser = session.getLoginUserName();
                IDfUser user = session.getUser(loginUser);
                if(user == null)
                    return false;
                // The comparison is exact, so a privilege value of 24 fails just as 8 does; a
                // missing session or an unknown login user also fails.
                if(user.getUserPrivileges() != 16)
                    return false;
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        else
            return false;
        return true;
    }
}
