// Stand-in for the membership service library: unlisted users (members of dce_hidden_users) and the folders they are
// restricted to (dm_user.restricted_folder_ids), kept in the repository.
package com.seldevia.services.members.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.members.IUnlistedUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * An unlisted user is a member of the group dce_hidden_users (the user pickers leave its members out). Members of
 * dce_user_manager may create users and edit the unlisted ones; system administrators and superusers may do both
 * for any user. Restricted folders are the user's restricted_folder_ids.
 */
public class UnlistedUserManager extends AbstractService implements IUnlistedUserManager
{
    static final String HIDDEN_GROUP = "dce_hidden_users";
    static final String MANAGER_GROUP = "dce_user_manager";
    static final String RESTRICTED = "restricted_folder_ids";

    private static boolean isAdmin(IDfSession session) throws DfException
    {
        IDfUser me = session.getUser(session.getLoginUserName());
        return me != null && (me.isSystemAdmin() || me.isSuperUser());
    }

    private static boolean isManager(IDfSession session) throws DfException
    {
        IDfGroup g = session.getGroup(MANAGER_GROUP);
        return g != null && g.isUserInGroup(session.getLoginUserName());
    }

    private static boolean isUnlisted(IDfSession session, String userName) throws DfException
    {
        IDfGroup g = session.getGroup(HIDDEN_GROUP);
        return g != null && g.isUserInGroup(userName);
    }

    public boolean canCreateUser() throws DfException
    {
        IDfSession session = session();
        try
        {
            return isAdmin(session) || isManager(session);
        }
        finally
        {
            release(session);
        }
    }

    public boolean canEditUser(String userName) throws DfException
    {
        IDfSession session = session();
        try
        {
            return isAdmin(session) || (isManager(session) && isUnlisted(session, userName));
        }
        finally
        {
            release(session);
        }
    }

    public boolean isUserUnlisted(String userName) throws DfException
    {
        IDfSession session = session();
        try
        {
            return isUnlisted(session, userName);
        }
        finally
        {
            release(session);
        }
    }

    /**
     * Saves the user with the given restricted folders (replacing the former ones) and puts it into or takes it
     * out of the unlisted users.
     */
    public void saveUser(IDfUser user, boolean unlisted, IDfId[] restrictedFolderIds) throws DfException
    {
        user.removeAll(RESTRICTED);
        if (restrictedFolderIds != null)
        {
            for (IDfId id : restrictedFolderIds)
            {
                if (id != null && id.isObjectId())
                    user.appendId(RESTRICTED, id);
            }
        }
        user.save();
        IDfSession session = session();
        try
        {
            String userName = user.getUserName();
            IDfGroup g = session.getGroup(HIDDEN_GROUP);
            if (unlisted && g == null)
            {
                g = (IDfGroup) session.newObject("dm_group");
                g.setGroupName(HIDDEN_GROUP);
            }
            if (g == null)
                return;
            boolean member = false;
            IDfCollection c = g.getUsersNames();
            try
            {
                while (c.next())
                {
                    if (userName.equals(c.getString("users_names")))
                        member = true;
                }
            }
            finally
            {
                c.close();
            }
            if (unlisted && !member)
            {
                g.addUser(userName);
                g.save();
            }
            else if (!unlisted && member)
            {
                g.removeUser(userName);
                g.save();
            }
        }
        finally
        {
            release(session);
        }
    }

    /**
     * Adds the rooms the user is a member of (owner or contributor) to the user's restricted folders.
     */
    public void appendRoomRestrictions(String userName) throws DfException
    {
        IDfSession session = session();
        try
        {
            List<IDfId> rooms = new ArrayList<IDfId>();
            IDfCollection c = Dql.query(session, "select r_object_id from dmc_room");
            try
            {
                while (c.next())
                {
                    if (inGroup(session, "room_" + c.getString("r_object_id") + "_members", userName))
                        rooms.add(c.getId("r_object_id"));
                }
            }
            finally
            {
                c.close();
            }
            IDfUser user = session.getUser(userName);
            if (user == null)
                throw new DfException("No user " + userName);
            if (append(user, rooms))
                user.save();
        }
        finally
        {
            release(session);
        }
    }

    private static boolean inGroup(IDfSession session, String groupName, String userName) throws DfException
    {
        if (groupName == null || groupName.length() == 0)
            return false;
        IDfGroup g = session.getGroup(groupName);
        return g != null && g.isUserInGroup(userName);
    }

    /** Appends the ids the user is not yet restricted to; true when one was added. */
    private static boolean append(IDfUser user, List<IDfId> ids) throws DfException
    {
        boolean changed = false;
        for (IDfId id : ids)
        {
            boolean known = false;
            for (int i = 0; i < user.getValueCount(RESTRICTED) && !known; i++)
                known = id.getId().equals(user.getRepeatingId(RESTRICTED, i).getId());
            if (!known)
            {
                user.appendId(RESTRICTED, id);
                changed = true;
            }
        }
        return changed;
    }

    public void appendFolderRestriction(String userName, IDfId folderId) throws DfException
    {
        IDfSession session = session();
        try
        {
            IDfUser user = session.getUser(userName);
            if (user == null)
                throw new DfException("No user " + userName);
            List<IDfId> ids = new ArrayList<IDfId>();
            ids.add(folderId);
            if (append(user, ids))
                user.save();
        }
        finally
        {
            release(session);
        }
    }
}
