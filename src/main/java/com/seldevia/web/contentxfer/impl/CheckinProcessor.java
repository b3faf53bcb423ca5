package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.contentpackage.IDfCheckinPackage;
import com.seldevia.operations.contentpackage.IDfCheckinPackageItem;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.records.util.RecordUtil;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceContext;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmStoreResyncUtil;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of <code>InboundProcessor</code> class for checkins.
 */
public class CheckinProcessor extends InboundProcessor
{
    /**
     * Binds this processor to the store from VdmStore.getInstance(); postProcess resyncs that same
     * store after checkin.
     */
    public CheckinProcessor()
    {
        setVdmStore(VdmStore.getInstance());
    }

    /** Configures the checkin package for the checkins. */
    public void preProcess(IDfContentPackage icp)
        throws ContentTransferException
    {
        try
        {
            String objectId = getObjectId();
            IDfId idfID = new DfId(objectId);
            // If the id is not a valid object id, the package gets no item and the method returns
            // without error.
            if(!idfID.isObjectId())
                return;
            IServiceContext ctx = getContext();
            IDfCheckinPackage checkinPackage = (IDfCheckinPackage)icp;
            IDfSession session = ctx.getDfSession();
            IDfSysObject sysObject = (IDfSysObject)session.getObject(idfID);
            IDfCheckinPackageItem item = null;

            // If the user is checking in from a virtual document container, we have several
            // possible virtual documents we could be checking in from.  First, this is a
            // standalone composite document and the user is checking in the whole thing at
            // once.  In this case there would be no parent document.  Second, the user is
            // checking in from within a node in a container.  In this case, we have a VD Root
            // Object id and possibly a node Id if the node being checked in isn't the root.
            // Third and finally, we could be checking in a document that's part of a composite,
            // but the document is a physically-placed child of its parent, making it actually
            // be a standalone composite document now, and we can check it in as such.
            IDfVirtualDocumentNode rootNode = null;
            boolean isStructurallyModified = false;
            // A virtual document checked in without a container becomes its own root. This writes
            // the field, so the value stays on this processor after the call.
            if(sysObject.isVirtualDocument() && m_virtualDocRootObjectId == null)
                m_virtualDocRootObjectId = objectId;

            if(m_virtualDocRootObjectId != null)
            {
                IDfVirtualDocument virtualDocument =
                    getAsVirtualDoc(session, m_virtualDocRootObjectId);
                // A node id selects a node inside the container; without one (none or empty, as the
                // virtual document screens hand on the root's), the container root is used.
                if(m_virtualDocNodeId != null && m_virtualDocNodeId.length() > 0)
                    rootNode = virtualDocument.getNodeFromNodeId(new DfId(m_virtualDocNodeId));
                else
                    rootNode = virtualDocument.getRootNode();
                // Stays false when there is no root, so the plain object id is added below.
                isStructurallyModified = rootNode.isStructurallyModified();
            }

            if(isWithDescendants())
            {
                IDfList descendantsId = getChildrenIdsFromAssemblyDoc(sysObject);
                if(descendantsId.getCount() > 0)
                {
                    List descendantItems = new ArrayList();
                    // Children are added last to first, and the parent is added only after all of
                    // them.
                    for(int index = descendantsId.getCount()-1; index >= 0; index--)
                        descendantItems.add(checkinPackage.add(descendantsId.getId(index)));

                    // Only the explicitly added children get the common settings here; labels,
                    // format and file go to the parent item alone.
                    processOnDescendents(descendantItems);
                    item = checkinPackage.add(idfID);
                }
                else if(rootNode != null)
                    item = (IDfCheckinPackageItem)checkinPackage.add(rootNode);
                else
                    item = checkinPackage.add(idfID);
            }
            else if(isStructurallyModified)
                item = (IDfCheckinPackageItem)checkinPackage.add(rootNode);
            else
                item = checkinPackage.add(idfID);
            // Every branch above assigns item, so it is non-null from here on.
            processItemProperties(item);
            // Walks item.getChildren() recursively. Every child gets the version policy, lock and
            // file-removal settings, but not labels, format or file.
            processCommonItemPropertiesOnDescendents(item);
            Map sysAttrNameToValue = getNewObjectAttributes();
            // Attributes are applied only for a non-null, non-empty map.
            if(sysAttrNameToValue != null &&
               !sysAttrNameToValue.isEmpty())
                setItemAttributes(item, sysObject.getType(), sysAttrNameToValue);
            item.setProcessOLELinks(isOLEScanEnabled());
        }
        catch(DfException dfe)
        {
            throw new ContentTransferException(dfe);
        }
    }

    public void postProcess(IServiceOperation service)
        throws ContentTransferException
    {
        // The superclass runs first, even when the id below is invalid.
        super.postProcess(service);
        try
        {
            String objectId = getObjectId();
            IDfId idfID = new DfId(objectId);
            if(idfID.isObjectId())
            {
                // for virtual doc checkin
                IDfSession session = getContext().getDfSession();
                // Node resync needs descendants and a virtual document or formal record.
                // resyncOnCheckin runs for any valid id.
                if(isWithDescendants())
                {
                    IDfOperationNode operationNode = getDfOperationNode();
                    if(operationNode instanceof IDfCheckinNode)
                    {
                        IDfCheckinNode checkinNode = (IDfCheckinNode)operationNode;
                        IDfSysObject sysObject = checkinNode.getObject();
                        if(sysObject.isVirtualDocument() || RecordUtil.isFormalRecord(sysObject))
                            VdmStoreResyncUtil.resyncNodes(getVdmStore(), session, checkinNode);
                    }
                }
                VdmStoreResyncUtil.resyncOnCheckin(getVdmStore(), session, objectId);
            }
        }
        catch(DfException dfe)
        {
            throw new ContentTransferException(dfe);
        }
    }

    /** Adds parameters common for check in package items. */
    protected void processCommonItemProperties(IDfCheckinPackageItem item)
        throws DfException
    {
        item.setCheckinVersionPolicy(getCheckinVersion());
        item.setRetainLock(isRetainLock());
        boolean keep = isKeepLocalFile();
        item.setKeepLocalFile(keep);
        // When checking in from a file, the downloaded file is always removed
        if(!isCheckinFromFile())
            item.setRemoveDownloadedFile(!keep);
        else
            item.setRemoveDownloadedFile(true);
    }

    /**
     * Adds properties specific to this particular check in package item.
     * E.g. properties that apply only to the whole object and not to its descendants.
     * Also performs additional operations that may apply only to the whole object
     * and not to its descendants.
     */
    protected void processItemProperties(IDfCheckinPackageItem item)
        throws DfException
    {
        processCommonItemProperties(item);
        String label = getVersionLabel();
        List versionLabels = new LinkedList();
        // A null or empty label is skipped. For example, label "draft" with makeCurrent set gives
        // the labels ["draft", "CURRENT"], and with neither the list is empty.
        if(label != null && label.length() > 0)
            versionLabels.add(label);
        if(isMakeCurrent())
            versionLabels.add("CURRENT");
        item.setVersionLabels(DfcUtils.dfList(versionLabels));
        item.setFormat(getFormat());
        IDfClientServerFile serverClientFile = getFile();
        if(serverClientFile != null)
        {
            // The server and client paths are copied into a new file object marked as a file
            // rather than a directory; the object from getFile() is not attached itself.
            IDfClientServerFile serverClientFile1 = DfcUtils.getClientX().getContentPackageFactory().newClientServerFile();
            //The caller has to call setFile(iDfClientServerFile) with the pathname on server and client.
            serverClientFile1.setServerFile(serverClientFile.getServerFile());
            serverClientFile1.setClientFile(serverClientFile.getClientFile());
            serverClientFile1.setIsDirectory(false);
            item.setFile(serverClientFile1);
        }
    }

    protected boolean isCorrespondingOperationNode(IDfOperationNode node)
        throws DfException, ContentTransferException
    {
        if(node instanceof IDfCheckinNode)
        {
            IDfCheckinNode checkinNode = (IDfCheckinNode)node;
            IDfId nodeId = checkinNode.getObjectId();
            if(nodeId != null)
            {
                String _nodeId = nodeId.getId();
                if(_nodeId.equals(getObjectId()) ||
                   _nodeId.equals(getRemoteObjectId(getObjectId())))
                    return true;
            }
        }
        return false;
    }

    protected boolean isCorrespondingPackageItem(IDfContentPackageItem item)
    {
        if(item instanceof IDfCheckinPackageItem)
        {
            IDfCheckinPackageItem checkinItem = (IDfCheckinPackageItem)item;
            IDfId itemId = checkinItem.getObjectId();
            if(itemId != null)
                return itemId.toString().equals(getObjectId());
        }
        return false;
    }

    protected IDfVirtualDocument getAsVirtualDoc(IDfSession session, String objectId)
    throws DfException
    {
        return super.getAsVirtualDoc(session, objectId);
    }

    private void processCommonItemPropertiesOnDescendents(IDfCheckinPackageItem item)
    throws DfException
    {
        IDfEnumeration descendents = item.getChildren();
        while(descendents.hasMoreElements())
        {
            IDfCheckinPackageItem descendent = (IDfCheckinPackageItem)descendents.nextElement();
            processCommonItemProperties(descendent);
            processCommonItemPropertiesOnDescendents(descendent);
        }
    }

    private void processOnDescendents(List descendantItems)
    throws DfException
    {
        for(Iterator iter = descendantItems.iterator(); iter.hasNext();)
        {
            IDfCheckinPackageItem descendant = (IDfCheckinPackageItem)iter.next();
            processCommonItemProperties(descendant);
        }
    }


    /** The client and server file to check in as the content, or null. */
    private IDfClientServerFile m_file;

    private String m_objectId;

    /** CheckinOperation's checkinVersion attribute. */
    private int m_checkinVersion;

    /** CheckinOperation's retainLock attribute. */
    private boolean m_retainLock;

    /** CheckinOperation's keepLocalFile attribute. */
    private boolean m_keepLocalFile;

    /** CheckinOperation's makeCurrent attribute. */
    private boolean m_makeCurrent;

    /** CheckinOperation's version label. */
    private String m_versionLabel;

    /** Whether descendants are checked in along with the object. */
    private boolean m_withDescendants = false;

    /** CheckinOperation's internal format. */
    private String m_format;

    /**
     * When true, the downloaded file is removed regardless of keepLocalFile.
     */
    private boolean m_checkinFromFile = false;

    /** CheckInService's container virtualdocument root object id. */
    private String m_virtualDocRootObjectId;

    /** CheckInService's container virtualdocument node id. */
    private String m_virtualDocNodeId;

    public int getCheckinVersion()
    {
        return m_checkinVersion;
    }

    public void setCheckinVersion(int checkinVersion)
    {
        m_checkinVersion = checkinVersion;
    }

    public boolean isKeepLocalFile()
    {
        return m_keepLocalFile;
    }

    public void setKeepLocalFile(boolean keepLocalFile)
    {
        m_keepLocalFile = keepLocalFile;
    }

    public boolean isMakeCurrent()
    {
        return m_makeCurrent;
    }

    public void setMakeCurrent(boolean makeCurrent)
    {
        m_makeCurrent = makeCurrent;
    }

    public String getObjectId()
    {
        return m_objectId;
    }

    public void setObjectId(String objectId)
    {
        m_objectId = objectId;
    }

    public boolean isRetainLock()
    {
        return m_retainLock;
    }

    public void setRetainLock(boolean retainLock)
    {
        m_retainLock = retainLock;
    }

    public String getVersionLabel()
    {
        return m_versionLabel;
    }

    public void setVersionLabel(String versionLabel)
    {
        m_versionLabel = versionLabel;
    }

    public boolean isWithDescendants()
    {
        return m_withDescendants;
    }

    public void setWithDescendants(boolean withDescendants)
    {
        m_withDescendants = withDescendants;
    }

    public IDfClientServerFile getFile()
    {
        return m_file;
    }

    public void setFile(IDfClientServerFile file)
    {
        m_file = file;
    }

    public String getVirtualDocNodeId()
    {
        return m_virtualDocNodeId;
    }

    public void setVirtualDocNodeId(String virtualDocNodeId)
    {
        m_virtualDocNodeId = virtualDocNodeId;
    }

    public String getVirtualDocRootObjectId()
    {
        return m_virtualDocRootObjectId;
    }

    /**
     * preProcess sets this itself when the object is a virtual document and no root was given.
     */
    public void setVirtualDocRootObjectId(String virtualDocRootObjectId)
    {
        m_virtualDocRootObjectId = virtualDocRootObjectId;
    }

    public String getFormat()
    {
        return m_format;
    }

    public void setFormat(String format)
    {
        m_format = format;
    }

    /** When checking in a file from the local drive this method is used. */
    public void setCheckinFromFile(boolean checkinFromFile)
    {
        m_checkinFromFile = checkinFromFile;
    }

    public boolean isCheckinFromFile()
    {
        return m_checkinFromFile;
    }
}
