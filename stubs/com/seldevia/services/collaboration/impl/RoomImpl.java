// Stand-in for the collaboration service library: a room (dmc_room), a folder that governs objects and has members.
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.IRoomMembership;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.impl.TypedObjectImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * IRoom, IRoom2, IRoomMembership and IRoomInvite on a dmc_room folder. Attributes: is_public,
 * default_owner_permit / default_owner_xpermit, default_contrib_permit / default_contrib_xpermit,
 * only_owners_ungovern, banner_id, visited_by, and the default permits (default_permit_accessor,
 * default_permit_type, default_permit_value, same positions). The members are kept in the groups of the room,
 * named as the screens query them: room_&lt;room id&gt;_owners and room_&lt;room id&gt;_contribs (users and groups
 * of each role), and room_&lt;room id&gt;_members holding those two; the private groups of the room are
 * room_group_&lt;group id&gt; with the name given as group_display_name. All of them carry the room's id in
 * group_native_room_id. The groups are made on the first membership change.
 * A governed object carries "gov_room_&lt;room id&gt;" in a_extended_properties.
 * Roles: 2 owner, 1 contributor, 0 none.
 */
public class RoomImpl extends TypedObjectImpl
{
    static final String GOV_PREFIX = "gov_room_";
    private static final int OWNER = 2;
    private static final int CONTRIBUTOR = 1;

    /** membership changes not saved yet: {"user"|"group", name, role (0 remove)} */
    private final List<Object[]> m_pending = new ArrayList<Object[]>();

    private IDfFolder f()
    {
        return (IDfFolder) obj();
    }

    /* ------------------------------------------------------------------ IRoom */

    public void setIsPublic(boolean isPublic) throws DfException
    {
        obj().setBoolean("is_public", isPublic);
    }

    public int getDefaultOwnerPermit() throws DfException
    {
        return obj().getInt("default_owner_permit");
    }

    public void setDefaultOwnerPermit(int permit) throws DfException
    {
        obj().setInt("default_owner_permit", permit);
    }

    public String getDefaultOwnerExtPermit() throws DfException
    {
        return obj().getString("default_owner_xpermit");
    }

    public void setDefaultOwnerExtPermit(String extendedPermit) throws DfException
    {
        obj().setString("default_owner_xpermit", extendedPermit == null ? "" : extendedPermit);
    }

    public int getDefaultContributorPermit() throws DfException
    {
        return obj().getInt("default_contrib_permit");
    }

    public void setDefaultContributorPermit(int permit) throws DfException
    {
        obj().setInt("default_contrib_permit", permit);
    }

    public String getDefaultContributorExtPermit() throws DfException
    {
        return obj().getString("default_contrib_xpermit");
    }

    public void setDefaultContributorExtPermit(String extendedPermit) throws DfException
    {
        obj().setString("default_contrib_xpermit", extendedPermit == null ? "" : extendedPermit);
    }

    public boolean getOnlyOwnersUngovern() throws DfException
    {
        return obj().getBoolean("only_owners_ungovern");
    }

    public void setOnlyOwnersUngovern(boolean onlyOwners) throws DfException
    {
        obj().setBoolean("only_owners_ungovern", onlyOwners);
    }

    /** Marks the room as visited by the current user. */
    public void setVisited(boolean visited) throws DfException
    {
        String me = objSession().getLoginUserName();
        int i = obj().findString("visited_by", me);
        if (visited && i < 0)
            obj().appendString("visited_by", me);
        else if (!visited && i >= 0)
            obj().remove("visited_by", i);
    }

    public IDfSysObject getBannerGraphic() throws DfException
    {
        IDfId id = obj().getId("banner_id");
        if (id == null || id.isNull())
            return null;
        return (IDfSysObject) Dql.first(objSession(), "dm_sysobject where r_object_id = ?", id);
    }

    /** A new document for the banner, filed in the room; the caller gives it its content and saves it. */
    public IDfSysObject createBannerGraphic() throws DfException
    {
        IDfSysObject banner = (IDfSysObject) objSession().newObject("dm_document");
        banner.setObjectName("banner");
        banner.link(obj().getObjectId().getId());
        obj().setId("banner_id", banner.getObjectId());
        return banner;
    }

    public IRoomMembership getRoomMembership()
    {
        return (IRoomMembership) self();
    }

    /** Governs an object (and, when asked, the objects of a folder below it). */
    public void govern(IDfSysObject object, boolean recursive) throws DfException
    {
        setGovernance(object, true, recursive);
    }

    public void ungovern(IDfSysObject object, boolean recursive) throws DfException
    {
        setGovernance(object, false, recursive);
    }

    private void setGovernance(IDfSysObject object, boolean govern, boolean recursive) throws DfException
    {
        String mark = GOV_PREFIX + obj().getObjectId().getId();
        for (int i = object.getValueCount("a_extended_properties") - 1; i >= 0; i--)
        {
            if (object.getRepeatingString("a_extended_properties", i).startsWith(GOV_PREFIX))
                object.remove("a_extended_properties", i);
        }
        if (govern)
            object.appendString("a_extended_properties", mark);
        object.save();
        if (recursive && object instanceof IDfFolder)
        {
            for (IDfPersistentObject child : Dql.objects(objSession(), "select r_object_id from dm_sysobject where any i_folder_id = ?", object.getObjectId()))
                setGovernance((IDfSysObject) child, govern, true);
        }
    }

    /* ------------------------------------------------------------------ IRoom2 */

    public IDfList getDefaultPermits() throws DfException
    {
        DfList l = new DfList();
        for (int i = 0; i < obj().getValueCount("default_permit_accessor"); i++)
        {
            l.append(new DfPermit(obj().getRepeatingString("default_permit_accessor", i), obj().getRepeatingInt("default_permit_type", i),
                                  obj().getRepeatingString("default_permit_value", i)));
        }
        return l;
    }

    private int findPermit(IDfPermit permit) throws DfException
    {
        for (int i = 0; i < obj().getValueCount("default_permit_accessor"); i++)
        {
            if (obj().getRepeatingString("default_permit_accessor", i).equals(permit.getAccessorName())
                && obj().getRepeatingInt("default_permit_type", i) == permit.getPermitType())
                return i;
        }
        return -1;
    }

    public void setDefaultPermit(IDfPermit permit) throws DfException
    {
        int i = findPermit(permit);
        if (i >= 0)
        {
            obj().setRepeatingString("default_permit_value", i, permit.getPermitValueString());
            return;
        }
        obj().appendString("default_permit_accessor", permit.getAccessorName());
        obj().appendInt("default_permit_type", permit.getPermitType());
        obj().appendString("default_permit_value", permit.getPermitValueString());
    }

    public void clearDefaultPermit(IDfPermit permit) throws DfException
    {
        int i = findPermit(permit);
        if (i >= 0)
        {
            obj().remove("default_permit_accessor", i);
            obj().remove("default_permit_type", i);
            obj().remove("default_permit_value", i);
        }
    }

    /* ------------------------------------------------------------------ IRoomMembership */

    private static final int MEMBERS = 0;
    static final String PRIVATE_GROUP_PREFIX = "room_group_";

    /** private groups made by createPrivateGroup, saved with the membership changes */
    private final List<IDfGroup> m_newGroups = new ArrayList<IDfGroup>();

    private String roomId() throws DfException
    {
        return obj().getObjectId().getId();
    }

    /** The name of a group of the room: its owners, contributors or members (both). */
    private String groupName(int role) throws DfException
    {
        return "room_" + roomId() + ((role == OWNER) ? "_owners" : (role == CONTRIBUTOR) ? "_contribs" : "_members");
    }

    private IDfGroup group(int role, boolean make) throws DfException
    {
        IDfSession session = objSession();
        String name = groupName(role);
        IDfGroup g = session.getGroup(name);
        if (g == null && make)
        {
            String label = (role == OWNER) ? "owners" : (role == CONTRIBUTOR) ? "contributors" : "members";
            g = newRoomGroup(name, f().getObjectName() + " " + label);
            if (role == MEMBERS)
            {
                g.addGroup(group(OWNER, true).getGroupName());
                g.addGroup(group(CONTRIBUTOR, true).getGroupName());
            }
            g.save();
        }
        return g;
    }

    /** A new group of the room (not saved yet). */
    private IDfGroup newRoomGroup(String name, String displayName) throws DfException
    {
        IDfSession session = objSession();
        IDfGroup g = (IDfGroup) session.newObject("dm_group");
        g.setGroupName(name);
        g.setString("group_display_name", displayName);
        g.setId("group_native_room_id", obj().getObjectId());
        g.setPrivate(true);
        g.setOwnerName(session.getLoginUserName());
        return g;
    }

    public void addUser(String userName, int role)
    {
        m_pending.add(new Object[] {"user", userName, Integer.valueOf(role)});
    }

    public void addGroup(String groupName, int role)
    {
        m_pending.add(new Object[] {"group", groupName, Integer.valueOf(role)});
    }

    public void removeUser(String userName)
    {
        m_pending.add(new Object[] {"user", userName, Integer.valueOf(0)});
    }

    public void removeGroup(String groupName)
    {
        m_pending.add(new Object[] {"group", groupName, Integer.valueOf(0)});
    }

    public void changeUserRole(String userName, int role)
    {
        addUser(userName, role);
    }

    public void changeGroupRole(String groupName, int role)
    {
        addGroup(groupName, role);
    }

    private static boolean isDirectMember(IDfGroup g, boolean isUser, String name) throws DfException
    {
        if (g == null)
            return false;
        IDfCollection c = isUser ? g.getUsersNames() : g.getGroupsNames();
        try
        {
            while (c.next())
            {
                if (name.equals(c.getString(isUser ? "users_names" : "groups_names")))
                    return true;
            }
            return false;
        }
        finally
        {
            c.close();
        }
    }

    public void saveChanges() throws DfException
    {
        for (IDfGroup g : m_newGroups)
            g.save();
        m_newGroups.clear();
        group(MEMBERS, true);
        IDfGroup owners = group(OWNER, true);
        IDfGroup contributors = group(CONTRIBUTOR, true);
        for (Object[] change : m_pending)
        {
            boolean isUser = "user".equals(change[0]);
            String name = (String) change[1];
            int role = ((Integer) change[2]).intValue();
            for (IDfGroup g : new IDfGroup[] {owners, contributors})
            {
                if (!isDirectMember(g, isUser, name))
                    continue;
                if (isUser)
                    g.removeUser(name);
                else
                    g.removeGroup(name);
            }
            IDfGroup target = (role == OWNER) ? owners : (role == CONTRIBUTOR) ? contributors : null;
            if (target != null)
            {
                if (isUser)
                    target.addUser(name);
                else
                    target.addGroup(name);
            }
        }
        owners.save();
        contributors.save();
        m_pending.clear();
        obj().save();
    }

    public void revertChanges()
    {
        m_pending.clear();
        m_newGroups.clear();
    }

    public int getUserRole(String userName) throws DfException
    {
        IDfGroup owners = group(OWNER, false);
        if (owners != null && owners.isUserInGroup(userName))
            return OWNER;
        IDfGroup contributors = group(CONTRIBUTOR, false);
        if (contributors != null && contributors.isUserInGroup(userName))
            return CONTRIBUTOR;
        return 0;
    }

    /**
     * The groups of the room as rows of the given group attributes.
     * @param role 2 the owners' group, 1 the contributors' group, 0 these two, the members' group and the
     * private groups of the room
     */
    public IDfList getGroups(String attributes, int role) throws DfException
    {
        List<String> names = new ArrayList<String>();
        if (role == 0 || role == OWNER)
            names.add(groupName(OWNER));
        if (role == 0 || role == CONTRIBUTOR)
            names.add(groupName(CONTRIBUTOR));
        if (role == 0)
        {
            names.add(groupName(MEMBERS));
            names.addAll(Dql.strings(objSession(), "group_name",
                "select group_name from dm_group where group_native_room_id = ? and group_name like ? order by group_name",
                obj().getObjectId(), PRIVATE_GROUP_PREFIX + "%"));
        }
        DfList out = new DfList();
        String attrs = (attributes == null || attributes.trim().length() == 0) ? "group_name" : attributes;
        for (String n : names)
        {
            IDfCollection c = Dql.query(objSession(), "select " + attrs + " from dm_group where group_name = ?", n);
            try
            {
                if (c.next())
                    out.append(c.getTypedObject());
            }
            finally
            {
                c.close();
            }
        }
        return out;
    }

    /**
     * A new private group of the room, the given name as its display name; saved with the membership changes
     * (the caller may still set its description).
     */
    public IDfGroup createPrivateGroup(String groupName) throws DfException
    {
        IDfGroup g = newRoomGroup("", groupName);
        g.setGroupName(PRIVATE_GROUP_PREFIX + g.getObjectId().getId());
        m_newGroups.add(g);
        return g;
    }

    /* ------------------------------------------------------------------ IRoomInvite */

    /**
     * Puts the invitation into the inbox of each addressee (a user, or the members of a group); there is no mail
     * server behind the stand-in.
     */
    public void sendInvite(String subject, String message, String[] to, String[] cc) throws DfException
    {
        IDfSession session = objSession();
        String text = (subject == null ? "" : subject) + ((message == null || message.length() == 0) ? "" : "\n" + message);
        List<String> users = new ArrayList<String>();
        for (String[] list : new String[][] {to, cc})
        {
            for (int i = 0; list != null && i < list.length; i++)
            {
                IDfGroup g = session.getGroup(list[i]);
                if (g == null)
                {
                    if (!users.contains(list[i]))
                        users.add(list[i]);
                    continue;
                }
                for (int j = 0; j < g.getAllUsersNamesCount(); j++)
                {
                    if (!users.contains(g.getAllUsersNames(j)))
                        users.add(g.getAllUsersNames(j));
                }
            }
        }
        for (String u : users)
            f().queue(u, "dm_room_invite", 0, false, null, text);
    }
}
