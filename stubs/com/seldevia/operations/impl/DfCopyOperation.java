// Stand-in for the repository client library (operations): copies repository objects (attributes and content; folders with what they hold) into a folder.
package com.seldevia.operations.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfCopyOperationInternal;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.impl.DfContentPackageItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DfCopyOperation extends DfOperation implements IDfCopyOperation, IDfCopyOperationInternal
{
    private IDfId m_destinationFolderId;
    private boolean m_retainStorageAreas;
    private int m_copyPreference;
    private int m_lifecycleState = -1;
    private final List m_newObjects = new ArrayList();

    public DfCopyOperation()
    {
        super("Copy", new String[] {"Copy"});
    }

    public IDfOperationNode add(IDfSysObject object) throws DfException
    {
        getSession(object);
        DfCopyNode node = new DfCopyNode(this, null);
        node.setObject(object);
        addRootNode(node);
        return node;
    }

    /** The root of the virtual document is copied; its children stay shared with the original. */
    public IDfOperationNode add(IDfVirtualDocument virtualDocument) throws DfException
    {
        return add((IDfSysObject) virtualDocument.getRootNode().getSelectedObject());
    }

    protected DfOperationNode createNode(DfOperationNode parent, DfContentPackageItem item) throws DfException
    {
        DfCopyNode node = new DfCopyNode(this, parent);
        node.setObjectId(item.getObjectId());
        return node;
    }

    public void setDestinationFolderId(IDfId folderId)
    {
        m_destinationFolderId = folderId;
    }

    public void setRetainStorageAreas(boolean retain)
    {
        m_retainStorageAreas = retain;
    }

    public void setCopyPreference(int preference)
    {
        m_copyPreference = preference;
    }

    public void enableRemoteMode(boolean remote)
    {
        super.enableRemoteMode(remote);
    }

    public void setLifecycleState(int state)
    {
        m_lifecycleState = state;
    }

    public IDfList getNewObjects() throws DfException
    {
        return toList(m_newObjects);
    }

    protected void processNode(DfOperationStep step, DfOperationNode n) throws DfException
    {
        DfCopyNode node = (DfCopyNode) n;
        IDfSysObject source = node.getObject();
        if (source == null)
            throw new DfException("The object " + node.getObjectId() + " cannot be found.");
        IDfSession session = getSession(source);
        IDfId folderId = node.getDestinationFolderId();
        if (folderId == null || folderId.isNull())
            folderId = m_destinationFolderId;
        if ((folderId == null || folderId.isNull()) && source.getFolderIdCount() > 0)
            folderId = source.getFolderId(0);
        if (folderId == null || folderId.isNull())
            throw new DfException("The copy operation has no destination folder.");
        IDfSysObject copy = copyObject(session, source, folderId, node.getNewObjectName());
        node.setNewObjectId(copy.getObjectId());
        m_newObjects.add(copy);
    }

    private IDfSysObject copyObject(IDfSession session, IDfSysObject source, IDfId folderId, String newName) throws DfException
    {
        IDfSysObject copy = (IDfSysObject) session.newObject(source.getTypeName());
        copyAttributes(source, copy);
        copy.setObjectName(newName != null && newName.length() > 0 ? newName : source.getObjectName());
        File tmp = null;
        if (!(source instanceof IDfFolder) && DfLocalFiles.hasContent(source))
        {
            try
            {
                tmp = File.createTempFile("copy", ".tmp");
            }
            catch (IOException e)
            {
                throw new DfException(e.getMessage());
            }
            tmp.delete();
            DfLocalFiles.writeContent(source, tmp, null, null);
            copy.setContentType(source.getContentType());
            copy.setFile(tmp.getAbsolutePath());
        }
        try
        {
            copy.link(folderId.getId());
            copy.save();
        }
        finally
        {
            if (tmp != null)
                tmp.delete();
        }
        if (source instanceof IDfFolder)
        {
            List children = DfOutboundOperation.getFolderContents(session, (IDfFolder) source);
            for (int i = 0; i < children.size(); i++)
                copyObject(session, (IDfSysObject) children.get(i), copy.getObjectId(), null);
        }
        return copy;
    }

    /**
     * Copies the attributes users can set (not the r_ and i_ ones, nor the storage area unless asked); the copy is
     * owned by the user who copies, as a new object is.
     */
    private void copyAttributes(IDfSysObject source, IDfSysObject copy) throws DfException
    {
        int count = source.getAttrCount();
        for (int i = 0; i < count; i++)
        {
            String name = source.getAttr(i).getName();
            if (name.startsWith("r_") || name.startsWith("i_") || "owner_name".equals(name))
                continue;
            if ("a_storage_type".equals(name) && !m_retainStorageAreas)
                continue;
            int type = source.getAttr(i).getDataType();
            if (source.getAttr(i).isRepeating())
            {
                copy.removeAll(name);
                int values = source.getValueCount(name);
                for (int j = 0; j < values; j++)
                    appendValue(source, copy, name, type, j);
            }
            else
                setValue(source, copy, name, type);
        }
    }

    private static void setValue(IDfSysObject source, IDfSysObject copy, String name, int type) throws DfException
    {
        switch (type)
        {
        case 0:
            copy.setBoolean(name, source.getBoolean(name));
            break;
        case 1:
            copy.setInt(name, source.getInt(name));
            break;
        case 3:
            copy.setId(name, source.getId(name));
            break;
        case 4:
            copy.setTime(name, source.getTime(name));
            break;
        case 5:
            copy.setDouble(name, source.getDouble(name));
            break;
        default:
            copy.setString(name, source.getString(name));
        }
    }

    private static void appendValue(IDfSysObject source, IDfSysObject copy, String name, int type, int index) throws DfException
    {
        switch (type)
        {
        case 0:
            copy.appendBoolean(name, Boolean.valueOf(source.getRepeatingString(name, index)).booleanValue());
            break;
        case 1:
            copy.appendInt(name, source.getRepeatingInt(name, index));
            break;
        case 3:
            copy.appendId(name, source.getRepeatingId(name, index));
            break;
        case 4:
            copy.appendTime(name, source.getRepeatingTime(name, index));
            break;
        case 5:
            copy.appendDouble(name, Double.parseDouble(source.getRepeatingString(name, index)));
            break;
        default:
            copy.appendString(name, source.getRepeatingString(name, index));
        }
    }
}
