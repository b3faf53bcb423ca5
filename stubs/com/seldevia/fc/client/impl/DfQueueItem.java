// Stand-in for the repository client library: an inbox entry.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.ObjectRecord;

public class DfQueueItem extends DfPersistentObject implements IDfQueueItem
{
    public DfQueueItem(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getName() throws DfException { return getString("name"); }

    public String getEvent() throws DfException { return getString("event"); }

    public IDfId getItemId() throws DfException { return getId("item_id"); }

    public String getItemName() throws DfException { return getString("item_name"); }

    public IDfId getRouterId() throws DfException { return getId("router_id"); }

    public String getSourceDocbase() throws DfException { return getString("source_docbase"); }

    public String getTaskState() throws DfException { return getString("task_state"); }

    public String getTaskSubject() throws DfException { return getString("task_subject"); }

    public boolean isDeleteFlag() throws DfException { return getBoolean("delete_flag"); }

    public IDfWorkitem getWorkitem() throws DfException
    {
        IDfId id = getItemId();
        ObjectRecord r = id.isNull() ? null : repo().get(id);
        if (r == null || !r.getType().isTypeOf("dmi_workitem"))
            return null;
        return (IDfWorkitem)m_session.getObject(id);
    }
}
