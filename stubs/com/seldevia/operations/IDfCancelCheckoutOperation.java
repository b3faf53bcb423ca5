// Stand-in for the repository client library (operations): unlocks checked-out objects.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;

public interface IDfCancelCheckoutOperation extends IDfOperation
{
    public IDfOperationNode add(IDfSysObject object) throws DfException;

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException;

    public void setKeepLocalFile(boolean keep) throws DfException;
}
