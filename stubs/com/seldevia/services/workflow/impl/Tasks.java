// Stand-in for the workflow service library: makes the task object of an inbox entry.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.Delegation;
import com.seldevia.services.workflow.inbox.INotificationTask;
import com.seldevia.services.workflow.inbox.IQueuedTask;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workqueue.IWorkQueueTask;

public final class Tasks
{
    private Tasks()
    {
    }

    /**
     * The task of a queue item; workflow tasks are also work queue tasks.
     */
    public static ITask task(IDfPersistentObject queueItem) throws DfException
    {
        int type = InboxRows.typeOf(queueItem);
        Class<?> iface;
        TaskImpl ext;
        switch (type)
        {
            case InboxRows.WORKFLOW:
                iface = IWorkQueueTask.class;
                ext = new WorkflowTaskImpl();
                break;
            case InboxRows.ROUTER:
                iface = IRouterTask.class;
                ext = new RouterTaskImpl();
                break;
            case InboxRows.NOTIFICATION:
                iface = INotificationTask.class;
                ext = new TaskImpl();
                break;
            default:
                iface = IQueuedTask.class;
                ext = new TaskImpl();
                break;
        }
        return (ITask) Delegation.proxy(new Class<?>[] {iface}, ext, queueItem);
    }

    /**
     * The task of a queue item, or of the open queue item of a work item.
     * @param lock kept for the callers; the task is read as stored (acquire() takes it)
     */
    public static ITask task(IDfSession session, IDfId id, boolean lock) throws DfException
    {
        IDfPersistentObject o = session.getObject(id);
        if (o.getType().isTypeOf("dmi_workitem"))
        {
            IDfId qi = o.getId("r_queue_item_id");
            o = session.getObject(qi);
        }
        if (!o.getType().isTypeOf("dmi_queue_item"))
            throw new DfException("Object " + id + " is no inbox entry");
        ITask task = task(o);
        return task;
    }
}
