// Stand-in for the repository client library: a group or role (dm_group).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfGroup extends IDfPersistentObject
{
    public String getGroupName() throws DfException;

    public void setGroupName(String name) throws DfException;

    public String getGroupDisplayName() throws DfException;

    public String getGroupClass() throws DfException;

    public void setGroupClass(String groupClass) throws DfException;

    public String getGroupAddress() throws DfException;

    public void setGroupAddress(String address) throws DfException;

    public String getGroupAdmin() throws DfException;

    public void setGroupAdmin(String admin) throws DfException;

    public String getOwnerName() throws DfException;

    public void setOwnerName(String owner) throws DfException;

    public String getDescription() throws DfException;

    public void setDescription(String description) throws DfException;

    public IDfId getAliasSetId() throws DfException;

    public void setAliasSetId(IDfId aliasSetId) throws DfException;

    public IDfId getGroupNativeRoomId() throws DfException;

    public boolean getDynamic() throws DfException;

    public boolean isPrivate() throws DfException;

    public void setPrivate(boolean isPrivate) throws DfException;

    public boolean isGloballyManaged() throws DfException;

    public void setGloballyManaged(boolean globallyManaged) throws DfException;

    public void addUser(String userName) throws DfException;

    public void removeUser(String userName) throws DfException;

    public void addGroup(String groupName) throws DfException;

    public void removeGroup(String groupName) throws DfException;

    /** the direct member users (rows with users_names) */
    public IDfCollection getUsersNames() throws DfException;

    /** the direct member groups (rows with groups_names) */
    public IDfCollection getGroupsNames() throws DfException;

    public int getAllUsersNamesCount() throws DfException;

    public String getAllUsersNames(int index) throws DfException;

    public boolean isUserInGroup(String userName) throws DfException;

    public IDfId renameGroup(String newName, boolean now, boolean unlockObjects, boolean reportOnly) throws DfException;
}
