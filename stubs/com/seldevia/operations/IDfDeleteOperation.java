// Stand-in for the repository client library (operations): deletes repository objects.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;

public interface IDfDeleteOperation extends IDfOperation
{
    public IDfOperationNode add(IDfSysObject object) throws DfException;

    public IDfOperationNode add(IDfPersistentObject object) throws DfException;

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException;

    /** 0 deletes the selected version only, 2 deletes all versions. */
    public void setVersionDeletionPolicy(int policy) throws DfException;

    public void enablePopulateWithReferences(boolean enable) throws DfException;

    public void enableDeepDeleteVirtualDocumentsInFolders(boolean enable) throws DfException;

    /** When set, folders are deleted with everything they hold. */
    public void setDeepFolders(boolean deep) throws DfException;
}
