// Stand-in for the repository client library (operations): a monitor that lets the operation go on (errors stay in the operation's error list).
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public class DfOperationMonitor implements IDfOperationMonitor
{
    public DfOperationMonitor()
    {
    }

    public int progressReport(IDfOperation operation, int operationPercentDone, IDfOperationStep step,
                              int stepPercentDone, IDfOperationNode node) throws DfException
    {
        return 1;
    }

    public int reportError(IDfOperationError error) throws DfException
    {
        return 1;
    }

    public int getYesNoAnswer(IDfOperationError question) throws DfException
    {
        return 1;
    }
}
