// Stand-in for the workflow service library: the report of one workflow, read from the workflow and its work items in the repository.
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IWorkflowReport
{
    IDfId getWorkflowId() throws DfException;

    String getWorkflowName() throws DfException;

    IDfId getProcessId() throws DfException;

    String getSupervisorName() throws DfException;

    int getRuntimeState() throws DfException;

    IDfTime getStartDate() throws DfException;

    IDfTime getEndDate() throws DfException;

    int getCurrentActCount() throws DfException;

    int getCurrentActState(int index) throws DfException;

    IDfTime getCurrentActPreTimer(int index) throws DfException;

    IDfTime getCurrentActPostTimer(int index) throws DfException;

    ITaskReportCollection getTaskReports() throws DfException;

    ITaskReportCollection getTaskReports(String activityGroupId) throws DfException;
}
