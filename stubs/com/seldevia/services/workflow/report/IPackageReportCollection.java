// Stand-in for the workflow service library: package reports; the collection stands for its current report.
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

public interface IPackageReportCollection extends IPackageReport
{
    boolean next() throws DfException;

    void close() throws DfException;

    IPackageReport getTypedObject() throws DfException;
}
