// Stand-in for the repository client library (operations): one object or file handled by an operation.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;

public interface IDfOperationNode
{
    public IDfId getId() throws DfException;

    public IDfProperties getProperties() throws DfException;

    public IDfOperationNode getParent() throws DfException;

    public IDfList getChildren() throws DfException;
}
