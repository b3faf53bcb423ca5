// Stand-in for the work queue service library: a document profile (the work queues and policies a kind of document goes to).
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IWorkQueueDocProfile extends IDfSysObject
{
    String getDocProfileName() throws DfException;

    void setDocProfileName(String name) throws DfException;

    int getWQNameCount() throws DfException;

    String getWQName(int index) throws DfException;

    IDfId getWQPolicyId(int index) throws DfException;

    void addWorkQueue(String workQueueName, IDfId policyId) throws DfException;

    void removeAllWorkQueues() throws DfException;

    IDfList canDestroy() throws DfException;
}
