// Stand-in for the repository client library (operations): stores the local file of each checked-out object as its new version (or in the same version).
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

import java.io.File;

public class DfCheckinOperation extends DfOperation implements IDfCheckinOperation
{
    public DfCheckinOperation()
    {
        super("Checkin", new String[] {"Checkin"});
    }

    public IDfOperationNode add(IDfSysObject object) throws DfException
    {
        getSession(object);
        DfCheckinNode node = new DfCheckinNode(this, null);
        node.setObject(object);
        node.setFilePath(DfLocalFiles.getCheckedOutPath(object.getObjectId()));
        addRootNode(node);
        return node;
    }

    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException
    {
        return add(virtualDocument.getRootNode());
    }

    public IDfOperationNode add(IDfVirtualDocumentNode virtualDocumentNode) throws DfException
    {
        DfCheckinNode node = addNode(null, virtualDocumentNode);
        addRootNode(node);
        return node;
    }

    private DfCheckinNode addNode(DfCheckinNode parent, IDfVirtualDocumentNode vdNode) throws DfException
    {
        IDfSysObject selected = (IDfSysObject) vdNode.getSelectedObject();
        DfCheckinNode node = new DfCheckinNode(this, parent);
        if (selected != null)
        {
            getSession(selected);
            node.setObject(selected);
            node.setFilePath(DfLocalFiles.getCheckedOutPath(selected.getObjectId()));
        }
        for (int i = 0; i < vdNode.getChildCount(); i++)
            addNode(node, vdNode.getChild(i));
        return node;
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfCheckinNode node = new DfCheckinNode(this, parent);
        node.setObjectId(item.getObjectId());
        IDfClientServerFile file = item.getFile();
        String path = file != null ? file.getFullPath() : null;
        node.setFilePath(path != null ? path : DfLocalFiles.getCheckedOutPath(item.getObjectId()));
        node.setFormat(item.getFormat());
        node.setCheckinVersion(item.getCheckinVersionPolicy());
        node.setRetainLock(item.isRetainLock());
        node.setKeepLocalFile(item.isKeepLocalFile() && !item.isRemoveDownloadedFile());
        node.setVersionLabels(item.getVersionLabels());
        node.setAttrValues(item.getAttrValues());
        return node;
    }

    protected void processNode(DfOperationStep step, DfOperationNode n) throws DfException
    {
        DfCheckinNode node = (DfCheckinNode) n;
        IDfSysObject object = node.getObject();
        if (object == null)
            throw new DfException("The object " + node.getObjectId() + " cannot be found.");
        String user = getSession(object).getLoginUserName();
        // a virtual document's descendant that is not checked out stays as it is (only the document's structure changed)
        if (!object.isCheckedOut() && node.getParentNode() != null)
            return;
        if (!object.isCheckedOut())
            throw new DfOperationException(DfOperationError.NOT_CHECKED_OUT, object.getObjectName() + " is not checked out.");
        String owner = object.getLockOwner();
        if (owner != null && !owner.equals(user))
            throw new DfOperationException(DfOperationError.LOCKED_BY_OTHER, object.getObjectName() + " is checked out by " + owner + ".");

        String path = node.getFilePath();
        if ((path == null || !new File(path).isFile()) && getRemoteDirectory() != null)
        {
            File uploaded = findByObjectId(new File(getRemoteDirectory()), object.getObjectId().getId());
            if (uploaded != null)
                path = uploaded.getAbsolutePath();
        }
        boolean hasFile = path != null && new File(path).isFile();
        // an object without content (no content type) is checked in without a file
        if (!hasFile && node.getParentNode() == null && object.getContentType().length() > 0)
            throw new DfOperationException(DfOperationError.FILE_NOT_FOUND,
                "The local file of " + object.getObjectName() + " cannot be found" + (path != null ? ": " + path : "."));
        if (hasFile)
        {
            if (node.getFormat() != null && node.getFormat().length() > 0)
                object.setContentType(node.getFormat());
            object.setFile(path);
        }
        DfLocalFiles.setAttributes(object, node.getAttrValues());
        if (node.getFullTextIndex() != null)
            object.setFullText(node.getFullTextIndex().booleanValue());

        IDfId oldId = object.getObjectId();
        IDfId newId;
        if (node.getCheckinVersion() == SAME_VERSION)
        {
            if (node.isRetainLock())
                object.saveLock();
            else
                object.save();
            newId = object.getObjectId();
        }
        else
            newId = object.checkin(node.isRetainLock(), versionLabels(object, node));
        node.setNewObjectId(newId);

        // the new version stays checked out to the file its checkout wrote (under UCF the client's, which the
        // check-in's server copy is not)
        String checkedOut = DfLocalFiles.getCheckedOutPath(oldId);
        DfLocalFiles.forgetCheckedOut(oldId);
        if (node.isRetainLock())
        {
            if (hasFile)
                DfLocalFiles.recordCheckedOut(newId, checkedOut != null ? checkedOut : path);
        }
        else if (hasFile && !node.getKeepLocalFile())
            DfLocalFiles.delete(path);
    }

    /**
     * The labels to check in with: for a major or a branch version the implicit version label comes first
     * (the repository makes the next minor version when none is given).
     */
    private static String versionLabels(IDfSysObject object, DfCheckinNode node) throws DfException
    {
        String labels = node.getVersionLabels();
        String implicit = null;
        String current = object.getVersionLabelCount() > 0 ? object.getVersionLabel(0) : null;
        if (current != null && current.length() > 0 && Character.isDigit(current.charAt(0)))
        {
            if (node.getCheckinVersion() == NEXT_MAJOR)
            {
                int dot = current.indexOf('.');
                try
                {
                    implicit = (Integer.parseInt(dot > 0 ? current.substring(0, dot) : current) + 1) + ".0";
                }
                catch (NumberFormatException e)
                {
                    implicit = null;
                }
            }
            else if (node.getCheckinVersion() == BRANCH_VERSION)
                implicit = current + ".1.0";
        }
        if (implicit == null)
            return labels;
        return (labels == null || labels.trim().length() == 0) ? implicit : implicit + "," + labels;
    }

    /** A file of the directory (or below) named after the object id (with any extension), or null. */
    private static File findByObjectId(File dir, String objectId)
    {
        File[] files = dir.listFiles();
        if (files == null)
            return null;
        for (int i = 0; i < files.length; i++)
        {
            String name = files[i].getName();
            int dot = name.lastIndexOf('.');
            if (files[i].isFile() && (dot > 0 ? name.substring(0, dot) : name).equals(objectId))
                return files[i];
        }
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
            {
                File found = findByObjectId(files[i], objectId);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
