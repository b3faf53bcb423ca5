// Stand-in for the repository client library (operations): an error met by an operation on a node.
package com.seldevia.operations;

import com.seldevia.fc.common.IDfException;

public interface IDfOperationError
{
    public IDfOperation getOperation();

    public IDfOperationNode getNode();

    public int getErrorCode();

    public String getMessage();

    public IDfException getException();
}
