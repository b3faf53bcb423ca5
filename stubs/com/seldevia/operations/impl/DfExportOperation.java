// Stand-in for the repository client library (operations): writes the content of repository objects (folders as directories) to local files.
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfExportOperationInternal;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

public class DfExportOperation extends DfOutboundOperation implements IDfExportOperation, IDfExportOperationInternal
{
    private int m_recordInRegistry;

    public DfExportOperation()
    {
        super("Export", new String[] {"Export"});
    }

    protected DfOperationNode newNode(DfOperationNode parent)
    {
        return new DfExportNode(this, parent);
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfExportNode node = (DfExportNode) super.createNode(parent, item);
        node.setFormat(item.getFormat());
        node.setPageModifier(item.getPageModifier());
        return node;
    }

    public IDfOperationNode add(IDfSysObject object) throws DfException
    {
        return addObject(null, object);
    }

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException
    {
        return addVirtualDocument(virtualDocument);
    }

    public void removeNode(IDfExportNode node)
    {
        removeNodeFromOperation((DfOperationNode) node);
    }

    /** 1 records the exported files as viewed objects. */
    public void setRecordInRegistry(int record)
    {
        m_recordInRegistry = record;
    }

    protected String getNodePath(DfOperationNode node)
    {
        return ((DfExportNode) node).getFilePath();
    }

    protected void processNode(DfOperationStep step, DfOperationNode n) throws DfException
    {
        DfExportNode node = (DfExportNode) n;
        String path = writeNode(node, node.getFormat(), node.getPageModifier(), "export");
        node.setFilePath(path);
        boolean record = m_recordInRegistry == 1
            || (getPackage() != null && getPackage().isRecordAsViewedObjects());
        if (path != null && record && !isRegistryUpdatesDisabled())
            DfLocalFiles.recordViewed(node.getObjectId(), path);
    }
}
