// Stand-in for the work queue service library: task counts of work queues; the collection stands for its current queue.
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IWorkQueueMonitorCollection
{
    boolean next() throws DfException;

    void close() throws DfException;

    IDfId getWorkQueueObjectId() throws DfException;

    String getWorkQueueName() throws DfException;

    int getActiveUserCount() throws DfException;

    int getWorkQueueTaskCount() throws DfException;

    int getWorkQueueTaskMaxPriority() throws DfException;

    int getWorkQueueMaxThreshold() throws DfException;

    int getWorkQueueMaxPriority() throws DfException;

    int getUnassignedTaskCount() throws DfException;

    int getAssignedTaskCount() throws DfException;

    int getSuspendedTaskCount() throws DfException;

    int getAssignedSuspendedTaskCount() throws DfException;

    int getTimeSensitiveTaskCount() throws DfException;

    int getOverdueTaskCount() throws DfException;

    int getCloseToDueDateTaskCount() throws DfException;
}
