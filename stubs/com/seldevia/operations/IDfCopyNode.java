// Stand-in for the repository client library (operations): one object copied by a copy operation.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCopyNode extends IDfOperationNode
{
    public void setNewObjectName(String name) throws DfException;

    public void setDestinationFolderId(IDfId folderId) throws DfException;

    public IDfId getNewObjectId() throws DfException;
}
