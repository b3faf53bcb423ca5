// Stand-in for the work queue service library: manages work queues, their categories, policies and processors kept in the repository.
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueueMgmt extends IDfService
{
    void setDocbase(String docbase);

    IWorkQueue getWorkQueue(String name) throws DfException;

    boolean isWorkQueue(String name) throws DfException;

    IWorkQueueCategory getWorkQueueCategory(String path) throws DfException;

    IDfCollection getWorkQueueCategories(String parentPath, boolean recursive, boolean adminOnly, String attributes) throws DfException;

    IDfCollection getWorkQueueCategoriesByUserSubscriptions(String userName, String attributes) throws DfException;

    IDfCollection getWorkQueuesOfCategories(String categoryPath, boolean recursive, String attributes) throws DfException;

    IDfCollection getWorkQueuesAdminBy(String adminName, String categoryPath, boolean recursive, String attributes) throws DfException;

    IDfCollection getWorkQueuesForUser(String userName, String attributes) throws DfException;

    IDfCollection getWorkQueuePolicies() throws DfException;

    IDfCollection getWorkQueueDocProfiles() throws DfException;

    IDfCollection getWorkQueueSkillInfos() throws DfException;

    IWorkQueueTask getWorkQueueTask(IDfId workitemId, boolean lock) throws DfException;

    IUserQueue getUserQueue(String userName) throws DfException;

    void addUserToWorkQueues(String userName, IDfList workQueueNames, boolean directMember) throws DfException;

    IWorkQueueMonitorCollection monitorQueues(IDfList workQueueNames, int flags, int options) throws DfException;

    IWorkQueueMonitorCollection monitorQueues(String workQueueQuery, int flags, int options) throws DfException;
}
