/*
 * Action precondition that decides whether the logged-in user may change a group. queryExecute
 * allows the action when objectId is missing, empty or "newobject", and otherwise delegates to
 * canGroupBeModified. That method checks the privilege value first, then group ownership, and then
 * the group administrator on servers reporting version 5 or higher. checkLoginWithUser resolves
 * each owner or admin name either as a user, compared by name, or as a group. A group is checked
 * through a DQL query for the groups that list the login user among all their users.
 */
package com.seldevia.webcomponent.admin.group;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.DfcUtils;

import java.util.Vector;

public class GroupUpdatePrecondition
    implements IActionPrecondition
{

    public GroupUpdatePrecondition()
    {
    }

    public String[] getRequiredParams()
    {
        return null;
    }

    public boolean queryExecute(String operation, IConfigElement confelt, ArgumentList argList, Context context, Component comp)
    {
        String groupId = argList.get("objectId");
        if(groupId == null || groupId.length() <= 0 || groupId.equals("newobject"))
            return true;
        else
            return canGroupBeModified(groupId, comp.getDfSession(), operation);
    }

    public boolean canGroupBeModified(String groupId, IDfSession session, String operation)
    {
        boolean retBool = false;
        try
        {
            String loginUser = session.getLoginUserName();
            IDfUser user = session.getUser(loginUser);
            if(user != null)
            {
                int userPrivileges = user.getUserPrivileges();
                // The threshold is 8, raised to 16 for "delete". For example, a user with value 8
                // passes an edit but falls through to the ownership checks on a delete.
                int requiredPrivileges = 8;
                if(operation != null && operation.length() > 0 && operation.equals("delete"))
                    requiredPrivileges = 16;
                if(userPrivileges >= requiredPrivileges)
                    retBool = true;
                else
                if(groupId != null && groupId.length() > 0)
                {
                    IDfGroup group = (IDfGroup)session.getObject(new DfId(groupId));
                    String ownerName = group.getOwnerName();
                    retBool = checkLoginWithUser(loginUser, ownerName, session);
                    // The group-admin check runs only when the owner check fails and the server
                    // reports version 5 or higher.
                    if(!retBool)
                        if(isServerVersion5(session))
                        {
                            String groupAdmin = group.getGroupAdmin();
                            retBool = checkLoginWithUser(loginUser, groupAdmin, session);
                        } else
                        {
                            retBool = false;
                        }
                }
            }
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return retBool;
    }

    private Vector getLoginUsersGroups(String name, IDfSession session)
    {
        Vector groups = new Vector();
        try
        {
            IDfQuery query = DfcUtils.getClientX().getQuery();
            // The name is escaped with DfUtil.escapeQuotedString before it goes inside the quoted
            // DQL literal; the query returns every group whose repeating i_all_users_names
            // contains the name.
            String dqlStatement = "select group_name from dm_group where any i_all_users_names = '" + DfUtil.escapeQuotedString(name) + "'";
            query.setDQL(dqlStatement);
            IDfCollection collection = null;
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            if(collection != null)
            {
                while(collection.next()) 
                {
                    String groupName = collection.getString("group_name");
                    groups.add(groupName);
                }
                collection.close();
            }
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return groups;
    }

    protected boolean checkLoginWithUser(String loginUser, String userOrGroup, IDfSession session)
    {
        IDfUser user = null;
        boolean result = false;
        try
        {
            user = session.getUser(userOrGroup);
            // A name that resolves to a non-group user matches only when it equals the login name
            // exactly. A group name, or a name with no user entry, matches when it is among the
            // login user's groups.
            if(user != null)
            {
                boolean isGroup = user.isGroup();
                if(!isGroup)
                {
                    if(loginUser.equals(userOrGroup))
                        result = true;
                } else
                {
                    Vector loginUsersGroups = getLoginUsersGroups(loginUser, session);
                    if(loginUsersGroups.contains(userOrGroup))
                        result = true;
                }
            } else
            {
                Vector loginUsersGroups = getLoginUsersGroups(loginUser, session);
                if(loginUsersGroups.contains(userOrGroup))
                    result = true;
            }
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        return result;
    }

    private boolean isServerVersion5(IDfSession session)
    {
        String versionString = null;
        try
        {
            versionString = session.getServerVersion();
            // Only the first three characters are parsed: "5.3 SP2" gives 5.3, which passes, and
            // "4.2.8" gives 4.2, which fails. A prefix that is not a number is rethrown as
            // WrapperRuntimeException.
            versionString = versionString.substring(0, 3);
            float version = 0.0F;
            try
            {
                Float f = Float.valueOf(versionString);
                version = f.floatValue();
            }
            catch(NumberFormatException e)
            {
                throw new WrapperRuntimeException(e.getLocalizedMessage());
            }
            if(version >= 5F)
                return true;
            else
                return false;
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }
}
