// Stand-in for the workflow service library: the report of one package of a task (its documents and notes).
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

public interface IPackageReport
{
    int getDocumentCount() throws DfException;

    String getDocumentObjectName(int index) throws DfException;

    int getNoteCount() throws DfException;

    int getNoteFlag(int index) throws DfException;

    String getNoteMessage(int index) throws DfException;
}
