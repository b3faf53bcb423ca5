// Stand-in for the repository client library (operations): copies repository objects into a folder.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfCopyOperation extends IDfOperation
{
    public IDfOperationNode add(IDfSysObject object) throws DfException;

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException;

    public void setDestinationFolderId(IDfId folderId) throws DfException;

    public void setRetainStorageAreas(boolean retain) throws DfException;

    /** For virtual documents: 0 copies the root only (children are referenced), otherwise the children are copied too. */
    public void setCopyPreference(int preference) throws DfException;

    /** The new objects (IDfSysObject) made by the copy. */
    public IDfList getNewObjects() throws DfException;
}
