/*
 * Base for outbound processors. It keeps the id of the object being handled, plus the root object
 * id and node id of a virtual document. The constructor attaches the shared VdmStore and
 * AssemblyStore instances. isCorrespondingPackageItem matches package items to this processor by
 * object id.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.contentpackage.IDfContentPackageItem;
import com.seldevia.web.formext.docbase.AssemblyStore;
import com.seldevia.web.formext.docbase.VdmStore;

public abstract class OutboundProcessor extends BaseProcessor
{
    private String m_objectId;
    private String m_virtualDocRootObjectId;
    private String m_virtualDocNodeId;

    public OutboundProcessor()
    {
        setVdmStore(VdmStore.getInstance());
        setAssemblyStore(AssemblyStore.getInstance());
    }

    public String getObjectId()
    {
        return m_objectId;
    }

    public void setObjectId(String objectId)
    {
        m_objectId = objectId;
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

    public void setVirtualDocRootObjectId(String id)
    {
        m_virtualDocRootObjectId = id;
    }

    protected IDfVirtualDocument getAsVirtualDoc(IDfSession session, String docId)
        throws DfException
    {
        return super.getAsVirtualDoc(session, docId);
    }

    /**
     * The instanceof test only rules out a null item, since the parameter already has that type.
     * It returns true only when the item's id string exactly equals getObjectId. A null item id or
     * an unset object id gives false.
     */
    protected boolean isCorrespondingPackageItem(IDfContentPackageItem packageItem)
    {
        if(packageItem instanceof IDfContentPackageItem)
        {
            IDfId itemId = packageItem.getObjectId();
            if(itemId != null)
                return itemId.toString().equals(getObjectId());
        }
        return false;
    }
}
