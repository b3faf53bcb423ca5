// Stand-in for the work queue service library: a processor's inbox joined to the processor's profile.
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflow.impl.Inbox;
import com.seldevia.services.workflow.inbox.IInboxCollection;
import com.seldevia.services.workflow.inbox.ITask;

import java.util.List;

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
            protected String inboxUser(IDfSession session)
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

    public int getNonSuspendedTaskCount() throws DfException
    {
        IDfSession session = obj().getSession();
        IDfCollection c = Dql.query(session, "select count(*) as cnt from dmi_queue_item where name = ? and delete_flag = false and task_state <> 'paused'",
                                    getUserName());
        try
        {
            return c.next() ? c.getInt("cnt") : 0;
        }
        finally
        {
            c.close();
        }
    }

    /**
     * Takes the waiting task of the processor's queues with the highest priority (the oldest first among equals)
     * whose document profile matches, and gives it to the processor.
     */
    public IDfId pullNextTaskEx(String docProfileName) throws DfException
    {
        IDfSession session = obj().getSession();
        String user = getUserName();
        String q = "select r_object_id from dmi_queue_item where delete_flag = false and task_state <> 'paused'"
                   + " and a_wq_name in (select group_name from dm_group where group_class = 'queue' and any i_all_users_names = ?)";
        Object[] args = (docProfileName == null) ? new Object[] {user} : new Object[] {user, docProfileName};
        if (docProfileName != null)
            q += " and a_wq_doc_profile = ?";
        List<IDfPersistentObject> items = Dql.objects(session, q + " order by priority desc, date_sent", args);
        for (IDfPersistentObject qi : items)
        {
            if (!qi.getString("name").equals(qi.getString("a_wq_name")))
                continue;
            String held = qi.getString("a_held_by");
            if (held != null && held.length() > 0 && !held.equals(user))
                continue;
            IDfPersistentObject wi = session.getObject(qi.getId("item_id"));
            wi.setString("r_performer_name", user);
            wi.save();
            qi.setString("name", user);
            qi.save();
            return wi.getObjectId();
        }
        return null;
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
