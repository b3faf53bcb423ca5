// Stand-in for the work queue service library: a work queue (a repository object joined to the group of its processors).
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueue extends IDfSysObject
{
    String getWQName() throws DfException;

    void setWQName(String name) throws DfException;

    String getDescription() throws DfException;

    void setDescription(String description) throws DfException;

    String getWorkQueueAdmin() throws DfException;

    void setWorkQueueAdmin(String admin) throws DfException;

    IDfId getWQPolicyId() throws DfException;

    void setWQPolicyId(IDfId policyId) throws DfException;

    void setWQCategoryId(IDfId categoryId) throws DfException;

    IWorkQueueSkillSet getSkillSet() throws DfException;

    int getUsersNamesCount() throws DfException;

    String getUsersNames(int index) throws DfException;

    int getGroupsNamesCount() throws DfException;

    String getGroupsNames(int index) throws DfException;

    int getAllUsersNamesCount() throws DfException;

    String getAllUsersNames(int index) throws DfException;

    void addUser(String userName) throws DfException;

    void removeUser(String userName) throws DfException;

    void removeAllUsers() throws DfException;

    void addGroup(String groupName) throws DfException;

    void removeGroup(String groupName) throws DfException;

    void removeAllGroups() throws DfException;

    void reassignTasks(IDfList workitemIds, String userName) throws DfException;

    IDfList canDestroy() throws DfException;

    void initInbox(IDfSessionManager sessionManager, String docbase) throws DfException;
}
