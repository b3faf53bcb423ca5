// Stand-in for the repository client library (operations): imports local files as new repository objects.
package com.seldevia.operations;

import com.seldevia.fc.client.acs.IDfAcsTransferPreferences;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfImportOperation extends IDfOperation
{
    /** Adds the local file (or directory) at the given path; returns its IDfImportNode. */
    public IDfOperationNode add(String filePath) throws DfException;

    public void setDestinationFolderId(IDfId folderId) throws DfException;

    public void setKeepLocalFile(boolean keep) throws DfException;

    public void setMacOption(int option) throws DfException;

    public void setAcsTransferPreferences(IDfAcsTransferPreferences preferences);
}
