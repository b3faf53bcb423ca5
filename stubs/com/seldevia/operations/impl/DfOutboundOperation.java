// Stand-in for the repository client library (operations): the base of the operations that write repository content to local files (export, checkout).
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.contentpackage.IDfClientFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.impl.DfClientFile;
import com.seldevia.operations.contentpackage.impl.DfClientServerFile;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;
import com.seldevia.operations.contentpackage.impl.DfServerFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class DfOutboundOperation extends DfOperation
{
    private String m_destinationDirectory;
    private boolean m_i18nSafeFileName;

    protected DfOutboundOperation(String name, String[] stepNames)
    {
        super(name, stepNames);
    }

    /** Makes a node for the object. */
    protected abstract DfOperationNode newNode(DfOperationNode parent);

    public void setDestinationDirectory(String directory)
    {
        m_destinationDirectory = directory;
    }

    public void enableI18NSafeFileName(boolean enable)
    {
        m_i18nSafeFileName = enable;
    }

    /** Adds the object (with, for a folder, nodes for what it holds). */
    protected DfOperationNode addObject(DfOperationNode parent, IDfSysObject object) throws DfException
    {
        getSession(object);
        DfOperationNode node = newNode(parent);
        node.setObject(object);
        if (parent == null)
            addRootNode(node);
        if (object instanceof IDfFolder)
        {
            List children = getFolderContents(object.getSession(), (IDfFolder) object);
            for (int i = 0; i < children.size(); i++)
                addObject(node, (IDfSysObject) children.get(i));
        }
        return node;
    }

    /** Adds the selected object of each node of the virtual document. */
    protected DfOperationNode addVirtualDocumentNode(DfOperationNode parent, IDfVirtualDocumentNode vdNode) throws DfException
    {
        IDfSysObject selected = (IDfSysObject) vdNode.getSelectedObject();
        if (selected != null)
            getSession(selected);
        DfOperationNode node = newNode(parent);
        node.setObject(selected);
        if (parent == null)
            addRootNode(node);
        for (int i = 0; i < vdNode.getChildCount(); i++)
            addVirtualDocumentNode(node, vdNode.getChild(i));
        return node;
    }

    protected DfOperationNode addVirtualDocument(IDfVirtualDocument virtualDocument) throws DfException
    {
        return addVirtualDocumentNode(null, virtualDocument.getRootNode());
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfOperationNode node = newNode(parent);
        node.setObjectId(item.getObjectId());
        if (item.isFolder() && item.getChildItems().isEmpty() && getSession() != null)
        {
            IDfSysObject folder = node.getObject();
            if (folder instanceof IDfFolder)
            {
                List children = getFolderContents(getSession(), (IDfFolder) folder);
                for (int i = 0; i < children.size(); i++)
                    addObject(node, (IDfSysObject) children.get(i));
            }
        }
        return node;
    }

    static List getFolderContents(IDfSession session, IDfFolder folder) throws DfException
    {
        List result = new ArrayList();
        IDfCollection coll = folder.getContents(null);
        try
        {
            while (coll.next())
            {
                IDfPersistentObject obj = session.getObject(new DfId(coll.getString("r_object_id")));
                if (obj instanceof IDfSysObject)
                    result.add(obj);
            }
        }
        finally
        {
            coll.close();
        }
        return result;
    }

    /**
     * The directory the content of the node goes to: the directory made for its parent folder,
     * else the remote directory (remote mode), the destination directory, the package's, or a default one.
     */
    protected File getTargetDirectory(DfOperationNode node, String kind) throws DfException
    {
        DfOperationNode parent = node.getParentNode();
        if (parent != null && parent.getObject() instanceof IDfFolder && getNodePath(parent) != null)
            return new File(getNodePath(parent));
        String dir = null;
        if (isRemoteMode())
            dir = getRemoteDirectory();
        if (dir == null)
            dir = m_destinationDirectory;
        if (dir == null && getPackage() != null && getPackage().getDestinationDirectory() != null)
        {
            IDfClientServerFile dest = getPackage().getDestinationDirectory();
            dir = dest.getServerFile() != null ? dest.getServerFile().getFullPath() : dest.getFullPath();
        }
        return dir != null ? new File(dir) : DfLocalFiles.getDefaultDirectory(kind);
    }

    /** The local path written for the node, or null. */
    protected abstract String getNodePath(DfOperationNode node) throws DfException;

    /**
     * Writes the node's object to the target directory: a directory for a folder, the content file otherwise.
     * Returns the path written, or null when the object has no content.
     */
    protected String writeNode(DfOperationNode node, String format, String pageModifier, String kind) throws DfException
    {
        IDfSysObject object = node.getObject();
        if (object == null)
            throw new DfException("The object " + node.getObjectId() + " cannot be found.");
        getSession(object);
        File dir = getTargetDirectory(node, kind);
        if (object instanceof IDfFolder)
        {
            File folderDir = new File(dir, DfLocalFiles.fileName(object, null, false, m_i18nSafeFileName));
            folderDir.mkdirs();
            updatePackageItem(node, folderDir.getAbsolutePath(), folderDir.getName(), true);
            return folderDir.getAbsolutePath();
        }
        if (!DfLocalFiles.hasContent(object))
            return null;
        String wanted = (format != null && format.length() > 0) ? format : object.getContentType();
        String name = DfLocalFiles.fileName(object, wanted, getBooleanProperty("UseObjectIdAsFileName"), m_i18nSafeFileName);
        File file = DfLocalFiles.uniqueFile(dir, name);
        DfLocalFiles.writeContent(object, file, wanted, pageModifier);
        updatePackageItem(node, file.getAbsolutePath(), file.getName(), false);
        DfContentPackageItem item = node.getPackageItem();
        if (item != null && item.getFormat() == null)
            item.setFormat(wanted);
        return file.getAbsolutePath();
    }

    /** Tells the package item where its content was written (server path, and client path under the client destination). */
    private void updatePackageItem(DfOperationNode node, String serverPath, String fileName, boolean directory)
    {
        DfContentPackageItem item = node.getPackageItem();
        if (item == null)
            return;
        DfClientServerFile file = new DfClientServerFile();
        file.setServerFile(new DfServerFile(serverPath));
        file.setIsDirectory(directory);
        IDfClientFile clientDir = null;
        DfOperationNode parent = node.getParentNode();
        if (parent != null && parent.getPackageItem() != null && parent.getPackageItem().getFile() != null)
            clientDir = parent.getPackageItem().getFile().getClientFile();
        else if (getPackage() != null && getPackage().getDestinationDirectory() != null)
            clientDir = getPackage().getDestinationDirectory().getClientFile();
        if (clientDir != null && clientDir.getFullPath() != null)
        {
            String base = clientDir.getFullPath();
            String sep = (base.indexOf('\\') >= 0 && base.indexOf('/') < 0) ? "\\" : "/";
            if (!base.endsWith(sep))
                base = base + sep;
            file.setClientFile(new DfClientFile(base + fileName));
        }
        item.setFile(file);
        item.setIdealFileName(fileName);
    }
}
