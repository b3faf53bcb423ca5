// Stand-in for the work queue service library: a processor's inbox joined to the processor's profile.
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.impl.Inbox;
import com.seldevia.services.workflow.inbox.IInboxCollection;
import com.seldevia.services.workflow.inbox.ITask;

/**
 * The profile methods are the UserProfileImpl's; the inbox lists the open queue items of the processor.
 */
public class UserQueueImpl extends UserProfileImpl
{
    private final Inbox m_inbox;

    UserQueueImpl(IDfSessionManager sessionManager, String docbase, final String userName)
    {
        m_inbox = new Inbox()
        {
            protected String inboxUser(IDfSession s)
            {
                return userName;
            }
        };
        m_inbox.initService(sessionManager, docbase);
    }

    public void setDocbase(String docbase)
    {
        m_inbox.setDocbase(docbase);
    }

    public void setAdditionalAttributes(String attributes)
    {
        m_inbox.setAdditionalAttributes(attributes);
    }

    public void setFilter(int filter)
    {
        m_inbox.setFilter(filter);
    }

    public void setSortBy(String sortBy, boolean ascending)
    {
        m_inbox.setSortBy(sortBy, ascending);
    }

    public void setQueryDocInfo(boolean queryDocInfo)
    {
        m_inbox.setQueryDocInfo(queryDocInfo);
    }

    public String getInboxQuery() throws DfException
    {
        return m_inbox.getInboxQuery();
    }

    public IInboxCollection getItems() throws DfException
    {
        return m_inbox.getItems();
    }

    public ITask getTask(IDfId id, boolean lock) throws DfException
    {
        return m_inbox.getTask(id, lock);
    }

    public String getTaskName(String routerId, String notificationSubject, String contentTitle, String compositeItemName,
                              String eventName)
    {
        return m_inbox.getTaskName(routerId, notificationSubject, contentTitle, compositeItemName, eventName);
    }

    public int getTaskType(String routerId, String taskState, String contentType, String packageType) throws DfException
    {
        return m_inbox.getTaskType(routerId, taskState, contentType, packageType);
    }

    public String getVersion()
    {
        return m_inbox.getVersion();
    }

    public String getVendorString()
    {
        return m_inbox.getVendorString();
    }

    public boolean isCompatible(String version)
    {
        return m_inbox.isCompatible(version);
    }
}
