// Stand-in for the workflow service library: task reports; the collection stands for its current report.
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

public interface ITaskReportCollection extends ITaskReport
{
    boolean next() throws DfException;

    void close() throws DfException;
}
