// Stand-in for the repository client library: an inbox entry (dmi_queue_item).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfQueueItem extends IDfPersistentObject
{
    public String getName() throws DfException;

    public String getEvent() throws DfException;

    public IDfId getItemId() throws DfException;

    public String getItemName() throws DfException;

    public IDfId getRouterId() throws DfException;

    public String getSourceDocbase() throws DfException;

    public String getTaskState() throws DfException;

    public String getTaskSubject() throws DfException;

    public boolean isDeleteFlag() throws DfException;

    /** the work item this entry stands for (item_id), or null */
    public IDfWorkitem getWorkitem() throws DfException;
}
