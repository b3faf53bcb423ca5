// Stand-in for the repository client library (operations): internal view of an operation.
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.registry.IDfClientRegistry;

public interface IDfOperationInternal
{
    /** The node made for the given package item, or null. */
    public IDfOperationNode getNode(IDfContentPackageItem item) throws DfException;

    public IDfClientRegistry getClientRegistry() throws DfException;

    public void enableRemoteMode(boolean remote);

    public void setRemoteDirectory(String directory);
}
