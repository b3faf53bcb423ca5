// Stand-in for the repository client library (operations): locks repository objects and writes their content to local files (recorded as checked out).
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfCheckoutOperationInternal;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

import java.util.List;

public class DfCheckoutOperation extends DfOutboundOperation implements IDfCheckoutOperation, IDfCheckoutOperationInternal
{
    public DfCheckoutOperation()
    {
        super("Checkout", new String[] {"Checkout"});
    }

    protected DfOperationNode newNode(DfOperationNode parent)
    {
        return new DfCheckoutNode(this, parent);
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfCheckoutNode node = (DfCheckoutNode) super.createNode(parent, item);
        node.enableExportDescendants(item.isExportDescendants());
        node.setDownloadContent(item.isDownloadContent());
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

    public void removeNode(IDfCheckoutNode node)
    {
        removeNodeFromOperation((DfOperationNode) node);
    }

    protected String getNodePath(DfOperationNode node)
    {
        return ((DfCheckoutNode) node).getFilePath();
    }

    /** Whether the content of the node is written: roots always, descendants when a root asks for it. */
    private boolean isContentWritten(DfCheckoutNode node) throws DfException
    {
        if (!node.isDownloadContent())
            return false;
        for (DfOperationNode p = node.getParentNode(); p != null; p = p.getParentNode())
        {
            if (p.getObject() instanceof IDfFolder)
                continue;
            if (p.getParentNode() == null)
                return ((DfCheckoutNode) p).isExportDescendants();
        }
        return true;
    }

    protected void processNode(DfOperationStep step, DfOperationNode n) throws DfException
    {
        DfCheckoutNode node = (DfCheckoutNode) n;
        IDfSysObject object = node.getObject();
        if (object == null)
            throw new DfException("The object " + node.getObjectId() + " cannot be found.");
        String user = getSession(object).getLoginUserName();
        if (!(object instanceof IDfFolder))
        {
            if (object.isCheckedOut())
            {
                String owner = object.getLockOwner();
                if (owner != null && !owner.equals(user))
                    throw new DfOperationException(DfOperationError.LOCKED_BY_OTHER,
                        object.getObjectName() + " is checked out by " + owner + ".");
            }
            else
            {
                try
                {
                    object.checkout();
                }
                catch (DfException e)
                {
                    throw new DfOperationException(DfOperationError.CANT_LOCK,
                        object.getObjectName() + " cannot be checked out.", e);
                }
                node.setLockedHere(true);
            }
        }
        if (isContentWritten(node) || object instanceof IDfFolder)
        {
            String path = writeNode(node, null, null, "checkout");
            node.setFilePath(path);
            if (path != null && !(object instanceof IDfFolder) && !isRegistryUpdatesDisabled())
                DfLocalFiles.recordCheckedOut(object.getObjectId(), path);
        }
    }

    /** Unlocks what this operation locked and removes the files it wrote. */
    protected void rollback(List doneNodes) throws DfException
    {
        for (int i = doneNodes.size() - 1; i >= 0; i--)
        {
            DfCheckoutNode node = (DfCheckoutNode) doneNodes.get(i);
            IDfSysObject object = node.getObject();
            if (node.isLockedHere() && object != null && object.isCheckedOut())
            {
                object.cancelCheckout();
                node.setLockedHere(false);
            }
            if (node.getFilePath() != null && object != null && !(object instanceof IDfFolder))
            {
                DfLocalFiles.delete(node.getFilePath());
                DfLocalFiles.forgetCheckedOut(object.getObjectId());
            }
        }
    }
}
