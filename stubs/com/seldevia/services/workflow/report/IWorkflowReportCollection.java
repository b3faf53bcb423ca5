// Stand-in for the workflow service library: workflow reports; the collection stands for its current report.
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

public interface IWorkflowReportCollection extends IWorkflowReport
{
    boolean next() throws DfException;

    void close() throws DfException;
}
