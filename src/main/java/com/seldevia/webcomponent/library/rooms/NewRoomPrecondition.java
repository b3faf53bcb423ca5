/*
 * Decides whether the new-room action is offered for the object named by the objectId argument.
 * When the collaboration service reports D6 rooms, the answer depends only on the login user's
 * roles. Otherwise the user needs the creategroup privilege and rooms must be enabled. For objects
 * outside type part 12, the docbase must also pass a version comparison. Any DfException along the
 * way hides the action.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.privilege.PrivilegeService;
import com.seldevia.web.formext.role.RoleService;

import java.util.Arrays;

public class NewRoomPrecondition implements IActionPrecondition
{
    /**
     * Version string passed to ServerUtil.compareDocbaseVersion on the path for objects that are
     * not rooms.
     */
    private static String VERSION_53SP2 = "5.3.0.200";

    @Override
    public String[] getRequiredParams()
    {
        // queryExecute reads objectId with arguments.get and parses it as a DfId, so this argument
        // has to be supplied.
        return new String[] { "objectId" };
    }

    @Override
    public boolean queryExecute(String action, IConfigElement configElement, ArgumentList arguments, Context itemContext, Component component)
    {
        CollaborationService cs = CollaborationService.getInstance();
        try
        {
            if (cs.isD6RoomsAvailable())
            {
                String[] roles = RoleService.getUserRoles(component.getDfSession().getLoginUserName());
                // Exact, case-sensitive match of the role name against the list returned for the
                // login user.
                if (Arrays.asList(roles).contains("dce_room_creator"))
                    return true;
                else
                    return false;
            }
            else
            {
                if (!PrivilegeService.isUserAssignedPrivilege(component.getDfSession().getLoginUserName(), "creategroup", arguments,
                        itemContext))
                    return false;
                else
                {
                    // type part 12 is a room; anywhere else a 5.3 SP2 docbase is required
                    IDfId objectId = new DfId(arguments.get("objectId"));
                    if (objectId.getTypePart() != 12)
                        return cs.isRoomEnabled() && ServerUtil.compareDocbaseVersion(VERSION_53SP2);
                    else
                        return cs.isRoomEnabled();
                }
            }
        }
        catch (DfException e)
        {
            // A failure to read roles, privileges or the object id yields false, so the action is
            // hidden instead of raising an error.
            return false;
        }
    }

}
