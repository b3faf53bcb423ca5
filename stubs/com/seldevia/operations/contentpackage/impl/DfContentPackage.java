// Stand-in for the repository client library (content packages): the items of a package, in the order they were added (parents before children).
package com.seldevia.operations.contentpackage.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.impl.DfEnumeration;

import java.util.ArrayList;
import java.util.List;

public abstract class DfContentPackage implements IDfContentPackage
{
    private final List m_items = new ArrayList();
    private int m_macResourceForkOption;
    private IDfClientServerFile m_destinationDirectory;
    private IDfId m_destinationFolderId;
    private boolean m_recordAsViewedObjects;
    private boolean m_includeAttrsInXML;
    private boolean m_manageXMLAppSupportDocs = true;

    /** Makes an item of the kind of this package. */
    protected abstract DfContentPackageItem newItem(DfContentPackageItem parent);

    public IDfEnumeration getItems()
    {
        return new DfEnumeration(m_items);
    }

    public IDfEnumeration getRootLevelItems()
    {
        return new DfEnumeration(getRootItems());
    }

    public List getAllItems()
    {
        return m_items;
    }

    public List getRootItems()
    {
        List roots = new ArrayList();
        for (int i = 0; i < m_items.size(); i++)
        {
            DfContentPackageItem item = (DfContentPackageItem) m_items.get(i);
            if (item.getParentItem() == null)
                roots.add(item);
        }
        return roots;
    }

    public int getItemCount()
    {
        return m_items.size();
    }

    protected DfContentPackageItem addItem(DfContentPackageItem parent)
    {
        DfContentPackageItem item = newItem(parent);
        m_items.add(item);
        return item;
    }

    protected DfContentPackageItem addObject(DfContentPackageItem parent, IDfId objectId)
    {
        DfContentPackageItem item = addItem(parent);
        item.setObjectId(objectId);
        return item;
    }

    /** Adds the selected object of the node and, below it, its children. */
    protected DfContentPackageItem addNode(DfContentPackageItem parent, IDfVirtualDocumentNode node) throws DfException
    {
        IDfSysObject selected = (IDfSysObject) node.getSelectedObject();
        DfContentPackageItem item = addObject(parent, selected != null ? selected.getObjectId() : null);
        for (int i = 0; i < node.getChildCount(); i++)
            addNode(item, node.getChild(i));
        return item;
    }

    protected DfContentPackageItem addVirtualDocument(IDfVirtualDocument virtualDocument) throws DfException
    {
        return addNode(null, virtualDocument.getRootNode());
    }

    public void setMacResourceForkOption(int option)
    {
        m_macResourceForkOption = option;
    }

    public int getMacResourceForkOption()
    {
        return m_macResourceForkOption;
    }

    public IDfClientServerFile getDestinationDirectory()
    {
        return m_destinationDirectory;
    }

    public void setDestinationDirectory(IDfClientServerFile directory)
    {
        m_destinationDirectory = directory;
    }

    public IDfId getDestinationFolderId()
    {
        return m_destinationFolderId;
    }

    public void setDestinationFolderId(IDfId folderId)
    {
        m_destinationFolderId = folderId;
    }

    public boolean isRecordAsViewedObjects()
    {
        return m_recordAsViewedObjects;
    }

    public void setRecordAsViewedObjects(boolean record)
    {
        m_recordAsViewedObjects = record;
    }

    public boolean isIncludeDCTMAttrsInXML()
    {
        return m_includeAttrsInXML;
    }

    public void setIncludeDCTMAttrsInXML(boolean include)
    {
        m_includeAttrsInXML = include;
    }

    public boolean isManageXMLAppSupportDocs()
    {
        return m_manageXMLAppSupportDocs;
    }

    public void setManageXMLAppSupportDocs(boolean manage)
    {
        m_manageXMLAppSupportDocs = manage;
    }
}
