// Stand-in for the repository client library: a session with one repository as one user.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfSession
{
    public String getSessionId() throws DfException;

    public String getDMCLSessionId() throws DfException;

    public boolean isConnected();

    public void disconnect() throws DfException;

    public IDfSessionManager getSessionManager();

    public IDfClient getClient();

    public IDfLoginInfo getLoginInfo() throws DfException;

    public String getLoginUserName() throws DfException;

    public IDfUser getUser(String userName) throws DfException;

    public IDfGroup getGroup(String groupName) throws DfException;

    public String getLoginTicket() throws DfException;

    public String getLoginTicketEx(String userName, String scope, int timeoutMinutes, boolean singleUse,
                                   String serverName) throws DfException;

    public String getLoginTicketForUser(String userName) throws DfException;

    /* repository */

    public String getDocbaseName() throws DfException;

    /** the repository id, in decimal */
    public String getDocbaseId() throws DfException;

    public String getDocbaseOwnerName() throws DfException;

    public String getServerVersion() throws DfException;

    public IDfTypedObject getDocbaseConfig() throws DfException;

    public IDfTypedObject getServerConfig() throws DfException;

    public IDfTypedObject getClientConfig() throws DfException;

    public IDfTypedObject getDocbrokerMap() throws DfException;

    public String getDocbaseScope() throws DfException;

    public void setDocbaseScope(String docbaseName) throws DfException;

    public void setDocbaseScopeById(IDfId id) throws DfException;

    /* objects */

    public IDfPersistentObject getObject(IDfId id) throws DfException;

    public IDfPersistentObject getObjectByPath(String path) throws DfException;

    public IDfPersistentObject getObjectByQualification(String qualification) throws DfException;

    public IDfId getIdByQualification(String qualification) throws DfException;

    public IDfEnumeration getObjectPaths(IDfId id) throws DfException;

    public IDfPersistentObject newObject(String typeName) throws DfException;

    public IDfFolder getFolderByPath(String path) throws DfException;

    public IDfType getType(String typeName) throws DfException;

    public IDfFormat getFormat(String formatName) throws DfException;

    public IDfTypedObject getTypeDescription(String typeName, String attrName, IDfId policyId, String stateName) throws DfException;

    public IDfAuditTrailManager getAuditTrailManager() throws DfException;

    /* transactions */

    public void beginTrans() throws DfException;

    public void commitTrans() throws DfException;

    public void abortTrans() throws DfException;

    public boolean isTransactionActive() throws DfException;

    /* server calls */

    public IDfCollection apply(String objectId, String functionName, IDfList argNames, IDfList argTypes, IDfList argValues) throws DfException;

    public void flush(String flushType, String cacheKey) throws DfException;

    public void flushObject(IDfId id) throws DfException;

    /** the messages of the given severity and above since the last call */
    public String getMessage(int severity) throws DfException;

    public void changePassword(String oldPassword, String newPassword) throws DfException;

    public String apiGet(String api, String args) throws DfException;

    public boolean apiSet(String api, String args, String value) throws DfException;

    public boolean apiExec(String api, String args) throws DfException;

    public IDfList apiDesc(String api) throws DfException;

    public void dequeue(IDfId queueItemId) throws DfException;

    public IDfId sendToDistributionListEx(IDfList userNames, IDfList groupNames, String instructions, IDfList objectIds,
                                          int priority, int flags) throws DfException;
}
