// Stand-in for the repository client library (operations): writes the content of repository objects to local files.
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.acs.IDfAcsTransferPreferences;
import com.seldevia.fc.common.DfException;

public interface IDfExportOperation extends IDfOperation
{
    public IDfOperationNode add(IDfSysObject object) throws DfException;

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException;

    public void removeNode(IDfExportNode node) throws DfException;

    public void setDestinationDirectory(String directory) throws DfException;

    public void setRecordInRegistry(int record) throws DfException;

    public void setMacOption(int option) throws DfException;

    public void setAcsTransferPreferences(IDfAcsTransferPreferences preferences);

    public IDfAcsTransferPreferences getAcsTransferPreferences();
}
