/*
 * Enables renaming only when the object is unlocked or locked by the logged-in user. The lock
 * owner comes from the lockOwner argument when it is supplied, otherwise from the object fetched
 * by objectId. Repository errors are rethrown as WrapperRuntimeException instead of disabling the
 * action.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class RenameDocPrecondition implements IActionPrecondition
{
    private static final String[] s_requiredParams = {"objectId"};

    public String[] getRequiredParams()
    {
        return (String[]) s_requiredParams.clone();
    }

    public boolean queryExecute(String actionId, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
        boolean exec = false;
        IDfSession sess = containerComponent.getDfSession();
        try
        {
            // A present lockOwner, even an empty string, skips the repository fetch; only a
            // missing argument triggers it.
            String fileLock = args.get("lockOwner");
            if (fileLock == null)
            {
                String objId = args.get("objectId");
                IDfSysObject doc = (IDfSysObject) sess.getObject(new DfId(objId));
                if (doc != null)
                    fileLock = doc.getLockOwner();
            }

            String userName = sess.getLoginUserName();
            // Null or empty means no lock, so the action is enabled. Otherwise the comparison with
            // the login name is exact and case-sensitive: owner "userA" with login "userA" gives
            // true, while owner "userB" gives false.
            if (fileLock == null || fileLock.length() == 0)
            {
                exec = true;
            }
            else if (userName != null && fileLock != null && userName.equals(fileLock))
            {
                exec = true;
            }
        }
        catch (DfException e)
        {
            // Unlike the other preconditions here, a repository failure propagates to the caller
            // instead of quietly returning false.
            throw new WrapperRuntimeException("Failed to get object state", e);
        }
        return exec;
    }
}
