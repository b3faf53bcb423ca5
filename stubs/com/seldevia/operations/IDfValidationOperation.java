// Stand-in for the repository client library (operations): checks that XML content is well formed (and valid against its DTD or schema where one is named).
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;

public interface IDfValidationOperation extends IDfOperation
{
    public IDfOperationNode add(IDfSysObject object) throws DfException;

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException;

    public void setDestinationDirectory(String directory) throws DfException;
}
