// Stand-in for the workflow service library: the inbox service, listing the queue items of a user stored in the repository.
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IInbox extends IDfService
{
    void setDocbase(String docbase);

    String getUserName() throws DfException;

    void setAdditionalAttributes(String attributes);

    void setFilter(int filter);

    void setSortBy(String sortBy, boolean ascending);

    void setQueryDocInfo(boolean queryDocInfo);

    String getInboxQuery() throws DfException;

    IInboxCollection getItems() throws DfException;

    ITask getTask(IDfId id, boolean acquireLock) throws DfException;

    String getTaskName(String routerId, String notificationSubject, String contentTitle, String compositeItemName, String eventName) throws DfException;

    int getTaskType(String routerId, String taskState, String contentType, String packageType) throws DfException;
}
