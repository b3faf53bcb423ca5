/*
 * Runs an import through an import operation and an import package, both taken from the client
 * factory. The destination folder id is stored as a bound property. preExecute copies it onto the
 * package after the inbound setup has run. getNewObjectIds reads back the new object id of each
 * node the operation holds.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfImportPackage;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.DFCOperationSupport;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportService extends InboundService
{
    private String m_destinationFolderId;

    public void setDestinationFolderId(String id)
    {
        String oldValue = m_destinationFolderId;
        m_destinationFolderId = id;
        // Listeners receive both the previous id and the new one.
        firePropertyChange("destinationFolderId", oldValue, m_destinationFolderId);
    }

    public String getDestinationFolderId()
    {
        return m_destinationFolderId;
    }

    public List getNewObjectIds()
        throws ContentTransferException
    {
        try
        {
            // This stays the shared, immutable empty list when the operation is not an import
            // operation or has no nodes. A fresh ArrayList is built only when there is at least
            // one node, so callers must not add to the result.
            List retval = Collections.EMPTY_LIST;
            IDfOperation op = getDfOperation();
            if(op instanceof IDfImportOperation)
            {
                IDfList nodeList = ((IDfImportOperation)op).getNodes();
                if(nodeList != null && nodeList.getCount() > 0)
                {
                    retval = new ArrayList();
                    int count = nodeList.getCount();
                    for(int i = 0; i < count; i++)
                    {
                        IDfImportNode node = (IDfImportNode)nodeList.get(i);
                        // Each id is returned in string form, one per node, in node order.
                        retval.add(node.getNewObjectId().toString());
                    }

                }
            }
            return retval;
        }
        catch(DfException e)
        {
            throw new ContentTransferException(e);
        }
    }

    protected void preExecute()
        throws ContentTransferException
    {
        super.preExecute();
        // The folder id should be set before execution, because it is applied only here and only
        // when a package exists.
        if(getPackage() != null)
            ((IDfImportPackage)getPackage()).setDestinationFolderId(new DfId(getDestinationFolderId()));
    }

    protected IServiceOperation createOperation()
        throws ContentTransferException
    {
        try
        {
            // DFC errors while creating the operation are wrapped in ContentTransferException, as
            // in getNewObjectIds.
            return new DFCOperationSupport(DfcUtils.getClientX().getImportOperation());
        }
        catch(DfException e)
        {
            throw new ContentTransferException(e);
        }
    }

    protected IDfContentPackage createPackage()
        throws ContentTransferException
    {
        return DfcUtils.getClientX().getContentPackageFactory().newImportPackage();
    }
}
