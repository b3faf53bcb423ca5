// Stand-in for the repository client library: a group (members in users_names and groups_names).
package com.seldevia.fc.client.impl;

import java.util.ArrayList;
import java.util.List;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.fc.repository.AttrData;
import com.seldevia.fc.repository.AttrDef;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;
import com.seldevia.fc.repository.ResultRows;

public class DfGroup extends DfPersistentObject implements IDfGroup
{
    public DfGroup(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    /** the owner, the group admin, superusers and sysadmins may change a group */
    protected void requirePermit(int level, String what) throws DfException
    {
        if (m_new || repo().isSuperUser(user()))
            return;
        ObjectRecord me = repo().user(user());
        if (me != null && (me.getInt("user_privileges") & Repository.PRIV_SYSADMIN) != 0)
            return;
        if (m_record.getString("owner_name").equals(user()) || m_record.getString("group_admin").equals(user()))
            return;
        throw new DfException("DM_GROUP_E_NO_PERMISSION", "User " + user() + " may not " + what + " group " + m_record.getString("group_name"));
    }

    public String getGroupName() throws DfException { return getString("group_name"); }

    /** group names are kept in lower case */
    public void setGroupName(String name) throws DfException { setString("group_name", name == null ? "" : name.toLowerCase()); }

    public String getGroupDisplayName() throws DfException
    {
        String d = hasAttr("group_display_name") ? getString("group_display_name") : "";
        return d.length() > 0 ? d : getGroupName();
    }

    public String getGroupClass() throws DfException { return getString("group_class"); }

    public void setGroupClass(String groupClass) throws DfException { setString("group_class", groupClass); }

    public String getGroupAddress() throws DfException { return getString("group_address"); }

    public void setGroupAddress(String address) throws DfException { setString("group_address", address); }

    public String getGroupAdmin() throws DfException { return getString("group_admin"); }

    public void setGroupAdmin(String admin) throws DfException { setString("group_admin", admin == null ? "" : admin); }

    public String getOwnerName() throws DfException { return getString("owner_name"); }

    public void setOwnerName(String owner) throws DfException { setString("owner_name", owner); }

    public String getDescription() throws DfException { return getString("description"); }

    public void setDescription(String description) throws DfException { setString("description", description); }

    public IDfId getAliasSetId() throws DfException { return getId("alias_set_id"); }

    public void setAliasSetId(IDfId aliasSetId) throws DfException { setId("alias_set_id", aliasSetId == null ? DfId.DF_NULLID : aliasSetId); }

    public IDfId getGroupNativeRoomId() throws DfException { return getId("group_native_room_id"); }

    public boolean getDynamic() throws DfException { return getBoolean("is_dynamic"); }

    public boolean isPrivate() throws DfException { return getBoolean("is_private"); }

    public void setPrivate(boolean isPrivate) throws DfException { setBoolean("is_private", isPrivate); }

    public boolean isGloballyManaged() throws DfException { return getBoolean("globally_managed"); }

    public void setGloballyManaged(boolean globallyManaged) throws DfException { setBoolean("globally_managed", globallyManaged); }

    public void addUser(String userName) throws DfException
    {
        if (repo().user(userName) == null)
            throw new DfException("DM_GROUP_E_UNKNOWN_USER", "User " + userName + " does not exist");
        if (findString("users_names", userName) < 0)
            appendString("users_names", userName);
    }

    public void removeUser(String userName) throws DfException
    {
        int i = findString("users_names", userName);
        if (i >= 0)
            remove("users_names", i);
    }

    public void addGroup(String groupName) throws DfException
    {
        String g = groupName == null ? "" : groupName.toLowerCase();
        if (repo().group(g) == null)
            throw new DfException("DM_GROUP_E_UNKNOWN_GROUP", "Group " + groupName + " does not exist");
        if (g.equals(getGroupName()))
            throw new DfException("DM_GROUP_E_SELF", "A group cannot contain itself");
        if (findString("groups_names", g) < 0)
            appendString("groups_names", g);
    }

    public void removeGroup(String groupName) throws DfException
    {
        int i = findString("groups_names", groupName == null ? "" : groupName.toLowerCase());
        if (i >= 0)
            remove("groups_names", i);
    }

    private IDfCollection rows(String attr) throws DfException
    {
        AttrDef column = new AttrDef(attr, IDfValue.DF_STRING, false, 0);
        ResultRows rows = new ResultRows(java.util.Collections.singletonList(column));
        List values = values(attr);
        for (int i = 0; i < values.size(); i++)
        {
            AttrData row = new AttrData();
            row.define(column);
            row.set(attr, values.get(i));
            rows.add(row);
        }
        return new DfCollection(rows, m_session);
    }

    public IDfCollection getUsersNames() throws DfException
    {
        return rows("users_names");
    }

    public IDfCollection getGroupsNames() throws DfException
    {
        return rows("groups_names");
    }

    private List allUsers() throws DfException
    {
        ObjectRecord stored = m_new ? null : repo().get(idString());
        if (stored != null && !m_dirty)
            return stored.getStrings("i_all_users_names");
        // not saved: direct members and those of the member groups
        List out = new ArrayList(m_record.getStrings("users_names"));
        List groups = m_record.getStrings("groups_names");
        for (int i = 0; i < groups.size(); i++)
        {
            ObjectRecord g = repo().group((String)groups.get(i));
            if (g != null)
            {
                List more = g.getStrings("i_all_users_names");
                for (int j = 0; j < more.size(); j++)
                    if (!out.contains(more.get(j)))
                        out.add(more.get(j));
            }
        }
        return out;
    }

    public int getAllUsersNamesCount() throws DfException
    {
        return allUsers().size();
    }

    public String getAllUsersNames(int index) throws DfException
    {
        List all = allUsers();
        if (index < 0 || index >= all.size())
            throw new DfException("DM_API_E_BADINDEX", "Index " + index + " out of range");
        return (String)all.get(index);
    }

    public boolean isUserInGroup(String userName) throws DfException
    {
        return allUsers().contains(userName);
    }

    /**
     * renames the group and the references to it (memberships, ACL entries, users' default group); reportOnly
     * changes nothing. The request of the rename job is recorded as the server records it (the stand-in renames at
     * once).
     */
    public IDfId renameGroup(String newName, boolean now, boolean unlockObjects, boolean reportOnly) throws DfException
    {
        String old = getGroupName();
        String nn = newName.toLowerCase();
        if (!reportOnly && repo().group(nn) != null)
            throw new DfException("DM_GROUP_E_EXISTING_GROUP_NAME", "Group " + newName + " already exists");
        IDfId request = saveRenameRequest("Group", old, nn, unlockObjects, reportOnly);
        if (reportOnly)
            return request;
        setGroupName(nn);
        save();
        List all = repo().all();
        String[] reps = { "groups_names", "r_accessor_name" };
        for (int i = 0; i < all.size(); i++)
        {
            ObjectRecord w = ((ObjectRecord)all.get(i)).copy();
            boolean change = false;
            for (int k = 0; k < reps.length; k++)
            {
                if (!w.getData().has(reps[k]))
                    continue;
                List v = w.getStrings(reps[k]);
                int at = v.indexOf(old);
                if (at >= 0)
                {
                    v.set(at, nn);
                    w.getData().setAll(reps[k], v);
                    change = true;
                }
            }
            if (w.getData().has("user_group_name") && w.getString("user_group_name").equals(old))
            {
                w.getData().set("user_group_name", nn);
                change = true;
            }
            if (change)
                repo().store(w);
        }
        return request;
    }
}
