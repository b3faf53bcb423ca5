// Stand-in for the workflow service library: an inbox task (a queue item) read from the repository.
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface ITask extends IInboxItem
{
    IDfId getStamp() throws DfException;

    IDfId getItemId() throws DfException;

    IDfId getWorkflowId() throws DfException;

    IDfTime getDateSent() throws DfException;

    IDfTime getDueDate() throws DfException;

    String getSentBy() throws DfException;

    String getPerformerName() throws DfException;

    int getPriority() throws DfException;

    int getTaskState() throws DfException;

    int getWorkflowTaskType() throws DfException;
}
