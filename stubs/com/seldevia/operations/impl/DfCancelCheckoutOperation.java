// Stand-in for the repository client library (operations): unlocks checked-out objects and removes their local files (unless kept).
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

public class DfCancelCheckoutOperation extends DfOperation implements IDfCancelCheckoutOperation
{
    private boolean m_keepLocalFile;

    public DfCancelCheckoutOperation()
    {
        super("Cancel Checkout", new String[] {"Cancel Checkout"});
    }

    public IDfOperationNode add(IDfSysObject object) throws DfException
    {
        getSession(object);
        DfCancelCheckoutNode node = new DfCancelCheckoutNode(this, null);
        node.setObject(object);
        node.setKeepLocalFile(m_keepLocalFile);
        addRootNode(node);
        return node;
    }

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException
    {
        DfCancelCheckoutNode node = addNode(null, virtualDocument.getRootNode());
        addRootNode(node);
        return node;
    }

    private DfCancelCheckoutNode addNode(DfCancelCheckoutNode parent, IDfVirtualDocumentNode vdNode) throws DfException
    {
        IDfSysObject selected = (IDfSysObject) vdNode.getSelectedObject();
        DfCancelCheckoutNode node = new DfCancelCheckoutNode(this, parent);
        node.setKeepLocalFile(m_keepLocalFile);
        if (selected != null)
        {
            getSession(selected);
            node.setObject(selected);
        }
        for (int i = 0; i < vdNode.getChildCount(); i++)
            addNode(node, vdNode.getChild(i));
        return node;
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfCancelCheckoutNode node = new DfCancelCheckoutNode(this, parent);
        node.setObjectId(item.getObjectId());
        node.setKeepLocalFile(item.isKeepLocalFile() || m_keepLocalFile);
        return node;
    }

    /** Applies to the nodes added so far and to those added later. */
    public void setKeepLocalFile(boolean keep)
    {
        m_keepLocalFile = keep;
        java.util.List nodes = getAllNodes();
        for (int i = 0; i < nodes.size(); i++)
            ((DfCancelCheckoutNode) nodes.get(i)).setKeepLocalFile(keep);
    }

    protected void processNode(DfOperationStep step, DfOperationNode n) throws DfException
    {
        DfCancelCheckoutNode node = (DfCancelCheckoutNode) n;
        IDfSysObject object = node.getObject();
        if (object == null)
            throw new DfException("The object " + node.getObjectId() + " cannot be found.");
        getSession(object);
        if (!object.isCheckedOut())
        {
            // descendants of a virtual document need not all be checked out
            if (node.getParentNode() != null)
                return;
            throw new DfOperationException(DfOperationError.NOT_CHECKED_OUT, object.getObjectName() + " is not checked out.");
        }
        try
        {
            object.cancelCheckout();
        }
        catch (DfException e)
        {
            throw new DfOperationException(DfOperationError.NOT_CHECKED_OUT,
                "The checkout of " + object.getObjectName() + " cannot be cancelled.", e);
        }
        String path = DfLocalFiles.getCheckedOutPath(object.getObjectId());
        DfLocalFiles.forgetCheckedOut(object.getObjectId());
        if (!node.isKeepLocalFile())
            DfLocalFiles.delete(path);
    }
}
