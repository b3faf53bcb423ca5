// Stand-in for the workflow service library: the service side of a router task (the older routing model).
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfList;

/**
 * A router task is a queue item (item_type dm_router_task) whose router_id is a dm_router. The router's tasks are
 * listed in its r_task_name attribute; the next tasks of this one are those named in a_next_tasks (and the
 * previous ones in a_previous_tasks) of the queue item. Forwarding or rejecting finishes the queue item.
 */
public class RouterTaskImpl extends TaskImpl
{
    private String m_message;
    private IDfList m_nextTasks;
    private String m_password;
    private int m_errorStatus;

    private IDfPersistentObject router() throws DfException
    {
        return s().getObject(getWorkflowId());
    }

    public void acquire() throws DfException
    {
        qi().setString("task_state", Engine.stateName(Engine.ACQUIRED));
        qi().setString("name", s().getLoginUserName());
        qi().save();
    }

    private void finish() throws DfException
    {
        m_errorStatus = 0;
        if (isSignOffRequired() && (m_password == null || m_password.length() == 0))
        {
            m_errorStatus = 1;
            throw new DfException("The task needs a sign-off");
        }
        qi().setString("task_state", Engine.stateName(Engine.FINISHED));
        qi().setBoolean("delete_flag", true);
        qi().setString("dequeued_by", s().getLoginUserName());
        qi().setTime("dequeued_date", new DfTime());
        if (m_message != null)
            qi().setString("message", m_message);
        qi().save();
    }

    public void forwardTask() throws DfException
    {
        finish();
    }

    public void rejectTask() throws DfException
    {
        finish();
    }

    public void destroyRouter() throws DfException
    {
        router().destroy();
    }

    public IDfTypedObject getAttachment(String attributes) throws DfException
    {
        return s().getObject(getItemId());
    }

    public int getErrorStatus()
    {
        return m_errorStatus;
    }

    public String getInstructions() throws DfException
    {
        return qi().getString("message");
    }

    private IDfList list(String attr) throws DfException
    {
        DfList l = new DfList();
        if (qi().hasAttr(attr))
        {
            for (int i = 0; i < qi().getValueCount(attr); i++)
                l.appendString(qi().getRepeatingString(attr, i));
        }
        return l;
    }

    public IDfList getNextTasksList() throws DfException
    {
        return (m_nextTasks != null) ? m_nextTasks : list("a_next_tasks");
    }

    public int getNextTasksType() throws DfException
    {
        return qi().hasAttr("next_tasks_type") ? qi().getInt("next_tasks_type") : 0;
    }

    public IDfList getPreviousTasksList() throws DfException
    {
        return list("a_previous_tasks");
    }

    public int getRuntimeState() throws DfException
    {
        return getTaskState();
    }

    public boolean isSignOffRequired() throws DfException
    {
        return qi().hasAttr("sign_off_required") && qi().getBoolean("sign_off_required");
    }

    public void setMessageText(String message)
    {
        m_message = message;
    }

    public void setNextTasks(IDfList nextTasks)
    {
        m_nextTasks = nextTasks;
    }

    public void setSignoffPassword(String password)
    {
        m_password = password;
    }
}
