// Stand-in for the work queue service library: the task counts of work queues, one queue after the other.
package com.seldevia.services.workqueue.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workqueue.IWorkQueueMonitorCollection;

import java.util.List;

/**
 * Counts over the open queue items of each queue (a_wq_name): unassigned ones still carry the queue's name,
 * assigned ones a processor's; suspended ones are paused; time sensitive ones have a due date, overdue ones a past
 * one, close ones one within a day. Active users are the members of the queue's group.
 */
class MonitorCollection implements IWorkQueueMonitorCollection
{
    private static final long DAY = 24L * 3600L * 1000L;

    private final IDfSession m_session;
    private final List<String> m_queues;
    private int m_index = -1;
    private IDfPersistentObject m_queue;
    private int[] m_counts;

    MonitorCollection(IDfSession session, List<String> queues)
    {
        m_session = session;
        m_queues = queues;
    }

    public boolean next() throws DfException
    {
        while (m_index + 1 < m_queues.size())
        {
            m_index++;
            m_queue = Dql.first(m_session, "dmc_workqueue where wq_name = ?", m_queues.get(m_index));
            if (m_queue != null)
            {
                count();
                return true;
            }
        }
        m_index = m_queues.size();
        return false;
    }

    public void close()
    {
        m_index = m_queues.size();
    }

    private void count() throws DfException
    {
        String name = m_queue.getString("wq_name");
        int[] c = new int[9];
        long now = new DfTime().getDate().getTime();
        IDfCollection items = Dql.query(m_session, "select name, task_state, due_date, priority from dmi_queue_item where a_wq_name = ? and delete_flag = false", name);
        try
        {
            while (items.next())
            {
                boolean assigned = !name.equals(items.getString("name"));
                boolean paused = "paused".equals(items.getString("task_state"));
                c[0]++;
                c[assigned ? 2 : 1]++;
                if (paused)
                {
                    c[3]++;
                    if (assigned)
                        c[4]++;
                }
                IDfTime due = items.getTime("due_date");
                if (due != null && !due.isNullDate())
                {
                    c[5]++;
                    long d = due.getDate().getTime();
                    if (d < now)
                        c[6]++;
                    else if (d - now < DAY)
                        c[7]++;
                }
                c[8] = Math.max(c[8], items.getInt("priority"));
            }
        }
        finally
        {
            items.close();
        }
        m_counts = c;
    }

    private IDfPersistentObject policy() throws DfException
    {
        IDfId id = m_queue.getId("wq_policy_id");
        return (id == null || id.isNull()) ? null : m_session.getObject(id);
    }

    public IDfId getWorkQueueObjectId() throws DfException
    {
        return m_queue.getObjectId();
    }

    public String getWorkQueueName() throws DfException
    {
        return m_queue.getString("wq_name");
    }

    public int getActiveUserCount() throws DfException
    {
        IDfGroup g = m_session.getGroup(getWorkQueueName());
        return (g == null) ? 0 : g.getAllUsersNamesCount();
    }

    public int getWorkQueueTaskCount()
    {
        return m_counts[0];
    }

    public int getUnassignedTaskCount()
    {
        return m_counts[1];
    }

    public int getAssignedTaskCount()
    {
        return m_counts[2];
    }

    public int getSuspendedTaskCount()
    {
        return m_counts[3];
    }

    public int getAssignedSuspendedTaskCount()
    {
        return m_counts[4];
    }

    public int getTimeSensitiveTaskCount()
    {
        return m_counts[5];
    }

    public int getOverdueTaskCount()
    {
        return m_counts[6];
    }

    public int getCloseToDueDateTaskCount()
    {
        return m_counts[7];
    }

    public int getWorkQueueTaskMaxPriority()
    {
        return m_counts[8];
    }

    public int getWorkQueueMaxThreshold() throws DfException
    {
        IDfPersistentObject p = policy();
        return (p == null) ? 0 : p.getInt("policy_threshold");
    }

    public int getWorkQueueMaxPriority() throws DfException
    {
        IDfPersistentObject p = policy();
        return (p == null) ? 0 : p.getInt("policy_max_priority");
    }
}
