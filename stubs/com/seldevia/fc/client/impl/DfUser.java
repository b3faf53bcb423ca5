// Stand-in for the repository client library: a user.
package com.seldevia.fc.client.impl;

import java.util.Iterator;
import java.util.List;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;

public class DfUser extends DfPersistentObject implements IDfUser
{
    public DfUser(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    /** users may change their own entry; other changes need a superuser (or sysadmin for user entries) */
    protected void requirePermit(int level, String what) throws DfException
    {
        if (m_new || repo().isSuperUser(user()))
            return;
        ObjectRecord me = repo().user(user());
        if (me != null && (me.getInt("user_privileges") & Repository.PRIV_SYSADMIN) != 0)
            return;
        if (level <= Repository.PERMIT_WRITE && m_record.getString("user_name").equals(user()))
            return;
        throw new DfException("DM_USER_E_NEED_SU_OR_SYS_FOR_CHANGE", "User " + user() + " may not " + what + " user " + m_record.getString("user_name"));
    }

    public String getUserName() throws DfException { return getString("user_name"); }

    public void setUserName(String name) throws DfException { setString("user_name", name); }

    public String getUserLoginName() throws DfException
    {
        String l = getString("user_login_name");
        return l.length() > 0 ? l : getUserOSName();
    }

    public String getUserOSName() throws DfException { return getString("user_os_name"); }

    public String getUserOSDomain() throws DfException { return getString("user_os_domain"); }

    public void setUserOSName(String osName, String osDomain) throws DfException
    {
        setString("user_os_name", osName);
        setString("user_os_domain", osDomain == null ? "" : osDomain);
    }

    public String getUserAddress() throws DfException { return getString("user_address"); }

    public void setUserAddress(String address) throws DfException { setString("user_address", address); }

    public void setUserDBName(String dbName) throws DfException { setString("user_db_name", dbName); }

    public String getUserDelegation() throws DfException { return getString("user_delegation"); }

    public void setUserDelegation(String userName) throws DfException { setString("user_delegation", userName); }

    public String getUserGroupName() throws DfException { return getString("user_group_name"); }

    public void setUserGroupName(String groupName) throws DfException { setString("user_group_name", groupName); }

    public int getUserPrivileges() throws DfException { return getInt("user_privileges"); }

    public void setUserPrivileges(int privileges) throws DfException { setInt("user_privileges", privileges); }

    public int getUserXPrivileges() throws DfException { return getInt("user_xprivileges"); }

    public void setUserXPrivileges(int privileges) throws DfException { setInt("user_xprivileges", privileges); }

    /** the numeric user source (0 if the source is a name such as "inline password") */
    public int getUserSource() throws DfException
    {
        String userSource = getString("user_source").trim();
        try
        {
            return userSource.length() == 0 ? 0 : Integer.parseInt(userSource);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public void setUserSource(int source) throws DfException { setString("user_source", source == 0 ? "" : Integer.toString(source)); }

    public String getUserSourceAsString() throws DfException { return getString("user_source"); }

    public void setUserSourceAsString(String source) throws DfException { setString("user_source", source); }

    public int getUserState() throws DfException { return getInt("user_state"); }

    public void setUserState(int state, boolean unlockObjects) throws DfException
    {
        setInt("user_state", state);
        if (unlockObjects && state != 0 && !m_new)
        {
            for (Iterator it = repo().allOf("dm_sysobject").iterator(); it.hasNext();)
            {
                ObjectRecord r = (ObjectRecord)it.next();
                if (r.getString("r_lock_owner").equals(getUserName()))
                {
                    ObjectRecord w = r.copy();
                    w.getData().set("r_lock_owner", "");
                    w.getData().set("r_lock_machine", "");
                    w.getData().set("r_lock_date", com.seldevia.fc.common.DfTime.DF_NULLDATE);
                    repo().store(w);
                }
            }
        }
    }

    public String getACLDomain() throws DfException { return getString("acl_domain"); }

    public String getACLName() throws DfException { return getString("acl_name"); }

    public void setDefaultACL(String aclName) throws DfException
    {
        setDefaultACLEx(getACLDomain().length() > 0 ? getACLDomain() : getUserName(), aclName);
    }

    public void setDefaultACLEx(String domain, String aclName) throws DfException
    {
        if (aclName != null && aclName.length() > 0 && repo().acl(domain, aclName) == null)
            throw new DfException("DM_ACL_E_CANT_FETCH_ACL", "ACL " + domain + "." + aclName + " does not exist");
        setString("acl_domain", domain == null ? "" : domain);
        setString("acl_name", aclName == null ? "" : aclName);
    }

    public String getAliasSet() throws DfException
    {
        IDfId id = getId("alias_set_id");
        ObjectRecord a = id.isNull() ? null : repo().get(id);
        return a == null ? "" : a.getString("object_name");
    }

    public void setAliasSet(String aliasSetName) throws DfException
    {
        if (aliasSetName == null || aliasSetName.length() == 0)
        {
            setId("alias_set_id", DfId.DF_NULLID);
            return;
        }
        ObjectRecord a = repo().findFirst("dm_alias_set", "object_name", aliasSetName);
        if (a == null)
            throw new DfException("DM_API_E_EXIST", "Alias set " + aliasSetName + " does not exist");
        setId("alias_set_id", a.getId());
    }

    public int getClientCapability() throws DfException { return getInt("client_capability"); }

    public void setClientCapability(int capability) throws DfException { setInt("client_capability", capability); }

    public String getDefaultFolder() throws DfException { return getString("default_folder"); }

    /** sets the default folder; with create, makes the folders of the path that do not exist */
    public void setDefaultFolder(String folderPath, boolean create) throws DfException
    {
        String path = Repository.normalizePath(folderPath);
        if (create && path != null && repo().folderByPath(path) == null)
        {
            String[] parts = path.substring(1).split("/");
            String at = "";
            for (int i = 0; i < parts.length; i++)
            {
                String next = at + "/" + parts[i];
                if (repo().folderByPath(next) == null)
                {
                    IDfFolder f = (IDfFolder)m_session.newObject(i == 0 ? "dm_cabinet" : "dm_folder");
                    f.setObjectName(parts[i]);
                    f.setOwnerName(getUserName());
                    if (i > 0)
                        f.link(at);
                    f.save();
                }
                at = next;
            }
        }
        setString("default_folder", path == null ? "" : path);
    }

    public String getDescription() throws DfException { return getString("description"); }

    public void setDescription(String description) throws DfException { setString("description", description); }

    public String getHomeDocbase() throws DfException { return getString("home_docbase"); }

    public void setHomeDocbase(String docbase) throws DfException { setString("home_docbase", docbase); }

    public void changeHomeDocbase(String docbase, boolean now) throws DfException
    {
        setHomeDocbase(docbase);
        if (now)
            save();
    }

    public boolean isGloballyManaged() throws DfException { return getBoolean("globally_managed"); }

    public void setGloballyManaged(boolean globallyManaged) throws DfException { setBoolean("globally_managed", globallyManaged); }

    public boolean isGroup() throws DfException { return getBoolean("r_is_group"); }

    public boolean isSuperUser() throws DfException { return getUserPrivileges() >= Repository.PRIV_SUPERUSER; }

    public boolean isSystemAdmin() throws DfException
    {
        return (getUserPrivileges() & Repository.PRIV_SYSADMIN) != 0 || isSuperUser();
    }

    public boolean isWorkflowDisabled() throws DfException { return getBoolean("workflow_disabled"); }

    public void setWorkflowDisabled(boolean disabled) throws DfException { setBoolean("workflow_disabled", disabled); }

    public void setWriteFederationLogOption(int option) throws DfException
    {
        if (hasAttr("federation_log_option"))
            setInt("federation_log_option", option);
    }

    /**
     * Renames the user: the entry, the objects it owns, locks, group memberships and other users' delegation.
     * reportOnly changes nothing. The stand-in renames at once (now is not needed).
     */
    public IDfId renameUser(String newName, boolean now, boolean unlockObjects, boolean reportOnly) throws DfException
    {
        requirePermit(Repository.PERMIT_DELETE, "rename");
        String old = getUserName();
        if (!reportOnly && repo().user(newName) != null)
            throw new DfException("DM_USER_E_EXISTING_USER_NAME", "User " + newName + " already exists");
        IDfId request = saveRenameRequest("User", old, newName, unlockObjects, reportOnly);
        if (reportOnly)
            return request;
        setUserName(newName);
        save();
        List all = repo().all();
        for (int i = 0; i < all.size(); i++)
        {
            ObjectRecord r = (ObjectRecord)all.get(i);
            ObjectRecord w = r.copy();
            boolean change = false;
            String[] single = { "owner_name", "r_lock_owner", "r_creator_name", "r_modifier", "user_delegation", "group_admin" };
            for (int j = 0; j < single.length; j++)
            {
                if (w.getData().has(single[j]) && w.getString(single[j]).equals(old))
                {
                    w.getData().set(single[j], single[j].equals("r_lock_owner") && unlockObjects ? "" : newName);
                    change = true;
                }
            }
            if (w.getData().has("users_names"))
            {
                List names = w.getStrings("users_names");
                int at = names.indexOf(old);
                if (at >= 0)
                {
                    names.set(at, newName);
                    w.getData().setAll("users_names", names);
                    change = true;
                }
            }
            if (change)
                repo().store(w);
        }
        return request;
    }
}
