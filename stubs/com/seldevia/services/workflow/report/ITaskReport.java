// Stand-in for the workflow service library: the report of one task (work item) of a workflow.
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface ITaskReport
{
    String getTaskName() throws DfException;

    String getPerformerName() throws DfException;

    int getRuntimeState() throws DfException;

    int getActSeqno() throws DfException;

    IDfId getActivityObjectId() throws DfException;

    IDfId getWorkitemObjectId() throws DfException;

    IDfId getQueueItemObjectId() throws DfException;

    IDfTime getReceivedDate() throws DfException;

    IDfTime getDueDate() throws DfException;

    IDfTime getEndDate() throws DfException;

    IDfTime getSignoffDate() throws DfException;

    int getTimeLeft() throws DfException;

    int getFinishAction() throws DfException;

    IPackageReportCollection getPackageReports() throws DfException;
}
