// Stand-in for the repository client library (operations): receives the progress, the errors and the questions of an operation.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfOperationMonitor
{
    /** Returns 1 to go on, 0 to stop, -1 to abort. */
    public int progressReport(IDfOperation operation, int operationPercentDone, IDfOperationStep step,
                              int stepPercentDone, IDfOperationNode node) throws DfException;

    /** Returns 1 to go on with the other nodes, 0 or -1 to abort the operation. */
    public int reportError(IDfOperationError error) throws DfException;

    /** Returns 1 for yes, 0 for no, -1 to abort. */
    public int getYesNoAnswer(IDfOperationError question) throws DfException;
}
