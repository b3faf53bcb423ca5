// Stand-in for the repository client library (operations): internal view of a delete operation.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfDeleteOperationInternal
{
    public void enableRemoteMode(boolean remote) throws DfException;
}
