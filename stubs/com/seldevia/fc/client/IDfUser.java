// Stand-in for the repository client library: a user (dm_user).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfUser extends IDfPersistentObject
{
    public String getUserName() throws DfException;

    public void setUserName(String name) throws DfException;

    public String getUserLoginName() throws DfException;

    public String getUserOSName() throws DfException;

    public String getUserOSDomain() throws DfException;

    public void setUserOSName(String osName, String osDomain) throws DfException;

    public String getUserAddress() throws DfException;

    public void setUserAddress(String address) throws DfException;

    public void setUserDBName(String dbName) throws DfException;

    public String getUserDelegation() throws DfException;

    public void setUserDelegation(String userName) throws DfException;

    public String getUserGroupName() throws DfException;

    public void setUserGroupName(String groupName) throws DfException;

    public int getUserPrivileges() throws DfException;

    public void setUserPrivileges(int privileges) throws DfException;

    public int getUserXPrivileges() throws DfException;

    public void setUserXPrivileges(int privileges) throws DfException;

    public int getUserSource() throws DfException;

    public void setUserSource(int source) throws DfException;

    public String getUserSourceAsString() throws DfException;

    public void setUserSourceAsString(String source) throws DfException;

    public int getUserState() throws DfException;

    public void setUserState(int state, boolean unlockObjects) throws DfException;

    public String getACLDomain() throws DfException;

    public String getACLName() throws DfException;

    public void setDefaultACL(String aclName) throws DfException;

    public void setDefaultACLEx(String domain, String aclName) throws DfException;

    public String getAliasSet() throws DfException;

    public void setAliasSet(String aliasSetName) throws DfException;

    public int getClientCapability() throws DfException;

    public void setClientCapability(int capability) throws DfException;

    public String getDefaultFolder() throws DfException;

    public void setDefaultFolder(String folderPath, boolean create) throws DfException;

    public String getDescription() throws DfException;

    public void setDescription(String description) throws DfException;

    public String getHomeDocbase() throws DfException;

    public void setHomeDocbase(String docbase) throws DfException;

    public void changeHomeDocbase(String docbase, boolean now) throws DfException;

    public boolean isGloballyManaged() throws DfException;

    public void setGloballyManaged(boolean globallyManaged) throws DfException;

    public boolean isGroup() throws DfException;

    public boolean isSuperUser() throws DfException;

    public boolean isSystemAdmin() throws DfException;

    public boolean isWorkflowDisabled() throws DfException;

    public void setWorkflowDisabled(boolean disabled) throws DfException;

    public void setWriteFederationLogOption(int option) throws DfException;

    public IDfId renameUser(String newName, boolean now, boolean unlockObjects, boolean reportOnly) throws DfException;
}
