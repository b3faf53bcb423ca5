// Stand-in for the repository client library (operations): one object checked out by a checkout operation.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCheckoutNode extends IDfOperationNode
{
    public IDfSysObject getObject() throws DfException;

    public IDfId getObjectId() throws DfException;

    public String getFilePath() throws DfException;
}
