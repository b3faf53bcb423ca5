// Stand-in for the repository client library (operations): imports local files: makes the object, sets its content from the file, links it to the destination folder.
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.DfFormatRecognizer;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

import java.io.File;

public class DfImportOperation extends DfOperation implements IDfImportOperation
{
    public static final String DEFAULT_DOCUMENT_TYPE = "dm_document";
    public static final String DEFAULT_FOLDER_TYPE = "dm_folder";
    /** The format given to files whose extension names no repository format. */
    public static final String UNKNOWN_FORMAT = "binary";

    private IDfId m_destinationFolderId;
    private boolean m_keepLocalFile = true;

    public DfImportOperation()
    {
        super("Import", new String[] {"Import"});
    }

    public IDfOperationNode add(String filePath) throws DfException
    {
        DfImportNode node = newNode(null, filePath);
        addRootNode(node);
        return node;
    }

    private DfImportNode newNode(DfOperationNode parent, String filePath)
    {
        DfImportNode node = new DfImportNode(this, parent);
        node.setFilePath(filePath);
        File file = filePath != null ? new File(filePath) : null;
        if (file != null && file.isDirectory())
        {
            node.setDirectory(true);
            File[] children = file.listFiles();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                    newNode(node, children[i].getAbsolutePath());
            }
        }
        return node;
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfImportNode node = new DfImportNode(this, parent);
        IDfClientServerFile file = item.getFile();
        if (file != null)
        {
            node.setFilePath(file.getFullPath());
            node.setDirectory(file.isDirectory());
        }
        node.setDirectory(node.isDirectory() || item.isFolder());
        node.setNewObjectName(item.getObjectName());
        node.setFormat(item.getFormat());
        node.setDocbaseObjectType(item.getObjectType());
        node.setAttrValues(item.getAttrValues());
        return node;
    }

    public void setDestinationFolderId(IDfId folderId)
    {
        m_destinationFolderId = folderId;
    }

    public void setKeepLocalFile(boolean keep)
    {
        m_keepLocalFile = keep;
    }

    private IDfId getDestinationFolderId(DfImportNode node) throws DfException
    {
        DfOperationNode parent = node.getParentNode();
        if (parent instanceof DfImportNode && ((DfImportNode) parent).getNewObject() != null)
            return ((DfImportNode) parent).getNewObject().getObjectId();
        if (m_destinationFolderId != null && !m_destinationFolderId.isNull())
            return m_destinationFolderId;
        if (getPackage() != null)
            return getPackage().getDestinationFolderId();
        return null;
    }

    protected void processNode(DfOperationStep step, DfOperationNode n) throws DfException
    {
        DfImportNode node = (DfImportNode) n;
        IDfSession session = getSession();
        if (session == null)
            throw new DfException("The import operation has no session.");
        IDfId folderId = getDestinationFolderId(node);
        if (folderId == null || folderId.isNull())
            throw new DfException("The import operation has no destination folder.");

        String path = node.getLocalPath();
        File file = path != null ? new File(path) : null;
        String name = node.getNewObjectName();
        if ((name == null || name.length() == 0) && file != null)
            name = file.getName();

        IDfSysObject object;
        if (node.isDirectory())
        {
            String type = node.getDocbaseObjectType();
            object = (IDfSysObject) session.newObject(type != null && type.length() > 0 ? type : DEFAULT_FOLDER_TYPE);
            object.setObjectName(name);
        }
        else
        {
            if (file == null || !file.isFile())
                throw new DfOperationException(DfOperationError.FILE_NOT_FOUND, "The file to import does not exist: " + path);
            String type = node.getDocbaseObjectType();
            object = (IDfSysObject) session.newObject(type != null && type.length() > 0 ? type : DEFAULT_DOCUMENT_TYPE);
            object.setObjectName(name);
            String format = node.getFormat();
            if (format == null || format.length() == 0)
                format = DfFormatRecognizer.findFormatByExtension(session, DfFormatRecognizer.getExtension(path));
            object.setContentType(format != null ? format : UNKNOWN_FORMAT);
            object.setFile(path);
        }
        DfLocalFiles.setAttributes(object, node.getAttrValues());
        object.link(folderId.getId());
        object.save();
        node.setNewObject(object);
        if (!m_keepLocalFile && file != null && file.isFile())
            file.delete();
    }
}
