// Stand-in for the workflow service library: the inbox service, listing the queue items of a user in the repository.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.IInboxCollection;
import com.seldevia.services.workflow.inbox.ITask;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox of the session's user: the queue items (dmi_queue_item) named for the user and not yet removed.
 */
public class Inbox extends AbstractService implements IInbox
{
    static final String[] BASE_ATTRIBUTES = {"r_object_id", "name", "item_id", "router_id", "event", "item_name",
        "item_type", "task_name", "task_subject", "task_number", "task_state", "task_type", "priority", "sent_by",
        "date_sent", "due_date", "content_type", "message", "source_docbase", "source_event", "a_wq_name", "a_held_by"};

    private String m_additional = "";
    private int m_filter;
    private String m_sortBy = "date_sent DESC";
    private boolean m_queryDocInfo;

    /** The user whose inbox is listed. */
    protected String inboxUser(IDfSession session) throws DfException
    {
        return session.getLoginUserName();
    }

    public String getUserName() throws DfException
    {
        IDfSession session = session();
        try
        {
            return inboxUser(session);
        }
        finally
        {
            release(session);
        }
    }

    public void setAdditionalAttributes(String attributes)
    {
        m_additional = (attributes == null) ? "" : attributes;
    }

    public void setFilter(int filter)
    {
        m_filter = filter;
    }

    public void setSortBy(String sortBy, boolean ascending)
    {
        m_sortBy = sortBy;
    }

    public void setQueryDocInfo(boolean queryDocInfo)
    {
        m_queryDocInfo = queryDocInfo;
    }

    protected String selectList()
    {
        List<String> cols = new ArrayList<String>();
        for (String a : BASE_ATTRIBUTES)
            cols.add(a);
        for (String a : m_additional.split(","))
        {
            String t = a.trim();
            if (t.length() > 0 && t.matches("[A-Za-z_][A-Za-z0-9_]*") && !cols.contains(t))
                cols.add(t);
        }
        StringBuilder b = new StringBuilder();
        for (String c : cols)
        {
            if (b.length() > 0)
                b.append(", ");
            b.append(c);
        }
        return b.toString();
    }

    /** The condition selecting the listed queue items. */
    protected String ownerCondition(IDfSession session) throws DfException
    {
        return Dql.format("name = ?", inboxUser(session));
    }

    public String getInboxQuery() throws DfException
    {
        IDfSession session = session();
        try
        {
            StringBuilder q = new StringBuilder("select ").append(selectList()).append(" from dmi_queue_item where ");
            q.append(ownerCondition(session)).append(" and delete_flag = false");
            String filter = InboxRows.filterCondition(m_filter);
            if (filter != null)
                q.append(" and ").append(filter);
            if (m_sortBy != null && m_sortBy.trim().length() > 0)
                q.append(" order by ").append(m_sortBy);
            return q.toString();
        }
        finally
        {
            release(session);
        }
    }

    public IInboxCollection getItems() throws DfException
    {
        IDfSession session = session();
        return InboxCollectionImpl.make(session, Dql.query(session, getInboxQuery()));
    }

    public ITask getTask(IDfId id, boolean lock) throws DfException
    {
        return Tasks.task(session(id), id, lock);
    }

    public String getTaskName(String routerId, String notificationSubject, String contentTitle, String compositeItemName,
                              String eventName)
    {
        if (notificationSubject != null && notificationSubject.length() > 0)
            return notificationSubject;
        if (compositeItemName != null && compositeItemName.length() > 0)
            return compositeItemName;
        if (contentTitle != null && contentTitle.length() > 0)
            return contentTitle;
        return eventName;
    }

    public int getTaskType(String routerId, String taskState, String contentType, String packageType) throws DfException
    {
        if (routerId == null || routerId.length() == 0 || routerId.matches("0+"))
            return (contentType != null && contentType.length() > 0) ? InboxRows.QUEUED : InboxRows.NOTIFICATION;
        IDfSession session = session();
        try
        {
            IDfPersistentObject router = Dql.first(session, "dm_router where r_object_id = ?", routerId);
            return (router != null) ? InboxRows.ROUTER : InboxRows.WORKFLOW;
        }
        finally
        {
            release(session);
        }
    }
}
