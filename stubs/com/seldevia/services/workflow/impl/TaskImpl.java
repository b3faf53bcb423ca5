// Stand-in for the workflow service library: the service side of an inbox entry (a dmi_queue_item).
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.TypedObjectImpl;

import java.util.List;

/**
 * The methods of ITask (and of notifications and queued objects) on a queue item; the attributes themselves are
 * the queue item's.
 */
public class TaskImpl extends TypedObjectImpl
{
    protected IDfPersistentObject qi()
    {
        return obj();
    }

    protected IDfSession s() throws DfException
    {
        return objSession();
    }

    public int getType() throws DfException
    {
        return InboxRows.typeOf(qi());
    }

    public boolean isOfType(int type) throws DfException
    {
        return (getType() & type) != 0;
    }

    public String getTaskName() throws DfException
    {
        return InboxRows.taskName(qi());
    }

    public int getDocumentCount() throws DfException
    {
        return InboxRows.documents(s(), qi()).size();
    }

    public String getDocumentObjectName(int index) throws DfException
    {
        List<IDfId> docs = InboxRows.documents(s(), qi());
        return InboxRows.objectName(s(), docs.get(index));
    }

    public IDfId getStamp() throws DfException
    {
        return qi().getObjectId();
    }

    public IDfId getItemId() throws DfException
    {
        return qi().getId("item_id");
    }

    public IDfId getWorkflowId() throws DfException
    {
        return qi().getId("router_id");
    }

    public IDfTime getDateSent() throws DfException
    {
        return qi().getTime("date_sent");
    }

    public IDfTime getDueDate() throws DfException
    {
        return qi().getTime("due_date");
    }

    public String getSentBy() throws DfException
    {
        return qi().getString("sent_by");
    }

    public String getPerformerName() throws DfException
    {
        return qi().getString("name");
    }

    public int getPriority() throws DfException
    {
        return qi().getInt("priority");
    }

    public int getTaskState() throws DfException
    {
        return Engine.stateOf(qi().getString("task_state"));
    }

    public int getWorkflowTaskType() throws DfException
    {
        return qi().hasAttr("task_type") ? qi().getInt("task_type") : 0;
    }

    /* notifications */

    public String getMessage() throws DfException
    {
        return qi().getString("message");
    }

    /* queued objects */

    public IDfTypedObject getQueuedObject(String attributes) throws DfException
    {
        return s().getObject(getItemId());
    }
}
