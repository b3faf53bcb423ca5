// Stand-in for the workflow service library: builds workflow reports from the workflows, work items and audit trail in the repository.
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IWorkflowReportBuilder extends IDfService
{
    void setFilter(String filterName, int filterType, String filter) throws DfException;

    IWorkflowReportCollection getWFRuntimeReports(boolean overdueOnly, int maxCount) throws DfException;

    IWorkflowReportCollection getWFAuditReports(boolean finishedOnly) throws DfException;

    IWorkflowReport getWFReport(IDfId workflowId) throws DfException;

    IWorkflowReport getWFRuntimeReport(IDfId workflowId) throws DfException;

    IWorkflowAuditTrailCollection getWFAuditTrail(IDfId workflowId, boolean documentEvents) throws DfException;
}
