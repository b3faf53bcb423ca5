// Stand-in for the repository client library (operations): internal view of a copy operation.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfCopyOperationInternal
{
    public void enableRemoteMode(boolean remote) throws DfException;

    /** The lifecycle state the copies are put in (kept as a setting of the operation). */
    public void setLifecycleState(int state) throws DfException;
}
