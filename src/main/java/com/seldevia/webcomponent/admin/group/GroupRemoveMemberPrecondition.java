/*
 * Applies the same check as GroupUpdatePrecondition, but reads the group id from the "groupId"
 * argument instead of "objectId". A missing, empty or "newobject" id allows the action; otherwise
 * canGroupBeModified decides, using the operation name to pick the privilege threshold.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class GroupRemoveMemberPrecondition extends GroupUpdatePrecondition
{

    public GroupRemoveMemberPrecondition()
    {
    }

    public boolean queryExecute(String operation, IConfigElement confelt, ArgumentList argList, Context context, Component comp)
    {
        String groupId = argList.get("groupId");
        if(groupId == null || groupId.length() <= 0 || groupId.equals("newobject"))
            return true;
        else
            return canGroupBeModified(groupId, comp.getDfSession(), operation);
    }
}
