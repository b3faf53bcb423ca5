// Stand-in for the workflow service library: audit trail entries of a workflow; the collection stands for its current entry.
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

public interface IWorkflowAuditTrailCollection extends IWorkflowAuditTrail
{
    boolean next() throws DfException;

    void close() throws DfException;
}
