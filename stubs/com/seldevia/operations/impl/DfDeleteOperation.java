// Stand-in for the repository client library (operations): deletes repository objects (one version or all; folders with what they hold unless told not to).
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

import java.util.List;

public class DfDeleteOperation extends DfOperation implements IDfDeleteOperation, IDfDeleteOperationInternal
{
    /** Version deletion policies. */
    public static final int SELECTED_VERSIONS = 0;
    public static final int ALL_VERSIONS = 2;

    private int m_versionDeletionPolicy = SELECTED_VERSIONS;
    private boolean m_populateWithReferences;
    private boolean m_deepDeleteVirtualDocumentsInFolders;
    private boolean m_deepFolders = true;

    public DfDeleteOperation()
    {
        super("Delete", new String[] {"Delete"});
    }

    public IDfOperationNode add(IDfSysObject object) throws DfException
    {
        getSession(object);
        DfDeleteNode node = new DfDeleteNode(this, null);
        node.setObject(object);
        addRootNode(node);
        return node;
    }

    public IDfOperationNode add(IDfPersistentObject object) throws DfException
    {
        if (object instanceof IDfSysObject)
            return add((IDfSysObject) object);
        DfDeleteNode node = new DfDeleteNode(this, null);
        node.setTarget(object);
        addRootNode(node);
        return node;
    }

    /** The root of the virtual document is deleted; its children are not. */
    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException
    {
        return add((IDfSysObject) virtualDocument.getRootNode().getSelectedObject());
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfDeleteNode node = new DfDeleteNode(this, parent);
        node.setObjectId(item.getObjectId());
        return node;
    }

    public void setVersionDeletionPolicy(int policy)
    {
        m_versionDeletionPolicy = policy;
    }

    public void enablePopulateWithReferences(boolean enable)
    {
        m_populateWithReferences = enable;
    }

    public void enableDeepDeleteVirtualDocumentsInFolders(boolean enable)
    {
        m_deepDeleteVirtualDocumentsInFolders = enable;
    }

    public void setDeepFolders(boolean deep)
    {
        m_deepFolders = deep;
    }

    public void enableRemoteMode(boolean remote)
    {
        super.enableRemoteMode(remote);
    }

    protected void processNode(DfOperationStep step, DfOperationNode n) throws DfException
    {
        DfDeleteNode node = (DfDeleteNode) n;
        if (node.getTarget() != null)
        {
            node.getTarget().destroy();
            return;
        }
        IDfSysObject object = node.getObject();
        if (object == null)
            throw new DfException("The object " + node.getObjectId() + " cannot be found.");
        delete(getSession(object), object);
    }

    private void delete(IDfSession session, IDfSysObject object) throws DfException
    {
        if (object instanceof IDfFolder)
        {
            List children = DfOutboundOperation.getFolderContents(session, (IDfFolder) object);
            if (!children.isEmpty())
            {
                if (!m_deepFolders)
                    throw new DfOperationException(DfOperationError.FOLDER_NOT_EMPTY,
                        "The folder " + object.getObjectName() + " is not empty.");
                for (int i = 0; i < children.size(); i++)
                {
                    IDfSysObject child = (IDfSysObject) children.get(i);
                    // an object also linked elsewhere is only unlinked from this folder
                    if (!(child instanceof IDfFolder) && child.getFolderIdCount() > 1)
                    {
                        child.unlink(object.getObjectId().getId());
                        child.save();
                    }
                    else
                        delete(session, child);
                }
            }
            object.destroy();
        }
        else if (m_versionDeletionPolicy == ALL_VERSIONS)
            object.destroyAllVersions();
        else
            object.destroy();
    }
}
