/*
 * Decides whether an action may run by comparing a permit level against a fixed threshold. The
 * level comes from the "userPermit" argument when one is given. Otherwise it comes from the
 * repository object named by "objectId". The action is enabled when that level is at least 6.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class NewObjectPrecondition implements IActionPrecondition
{
    public static final int DELETE_PERMIT = 7;
    public static final int WRITE_PERMIT = 6;
    public static final int VERSION_PERMIT = 5;
    public static final int RELATE_PERMIT = 4;
    public static final int READ_PERMIT = 3;
    public static final int BROWSE_PERMIT = 2;
    public static final int NONE_PERMIT = 1;

    public NewObjectPrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String strServiceName, IConfigElement config, ArgumentList args, Context context, Component component)
    {
        int nUserPermit = 0;
        IDfSession session = component.getDfSession();
        // Equal to WRITE_PERMIT, so only WRITE_PERMIT and DELETE_PERMIT levels pass.
        int requiredPermit = 6;
        String objectId = args.get("objectId");
        String strPermit = args.get("userPermit");
        // A permit passed in the arguments saves the repository lookup
        if(strPermit == null)
            nUserPermit = getObjectPermit(objectId, session);
        else
            nUserPermit = Integer.parseInt(strPermit);
        // For example, userPermit "5" gives 5 >= 6, which is false, while "7" passes. A
        // non-numeric userPermit throws NumberFormatException, which this method does not catch.
        return nUserPermit >= requiredPermit;
    }

    private int getObjectPermit(String objectId, IDfSession context)
    {
        // With a null objectId no lookup happens, and the default of 7 passes the check.
        int nPermit = 7;
        if(objectId != null)
            try
            {
                nPermit = ((IDfSysObject)context.getObject(new DfId(objectId))).getPermit();
            }
            catch(DfException dfe)
            {
                // A failed lookup maps to NONE_PERMIT, which is below the threshold, so the action
                // is disabled.
                nPermit = 1;
            }
        return nPermit;
    }

}
