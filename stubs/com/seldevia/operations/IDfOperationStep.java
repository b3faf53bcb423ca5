// Stand-in for the repository client library (operations): a named step of an operation.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfOperationStep
{
    public String getName() throws DfException;
}
