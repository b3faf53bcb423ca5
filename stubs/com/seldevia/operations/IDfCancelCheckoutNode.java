// Stand-in for the repository client library (operations): one object whose checkout is cancelled.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCancelCheckoutNode extends IDfOperationNode
{
    public IDfSysObject getObject() throws DfException;

    public IDfId getObjectId() throws DfException;
}
