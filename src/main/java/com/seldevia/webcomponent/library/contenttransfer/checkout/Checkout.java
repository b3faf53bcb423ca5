package com.seldevia.webcomponent.library.contenttransfer.checkout;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.impl.CheckoutProcessor;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.webcomponent.library.contenttransfer.SysobjectContentTransferComponent;

/**
 * Checkout component: checks out (locks and downloads) one sysobject when invoked via its
 * container. A page is shown only when the user has something to choose (the descendants of a
 * virtual document) or a replica/reference could not be brought in synch; otherwise the checkout
 * starts at once. There is no transport-specific functionality here.
 */
public class Checkout extends SysobjectContentTransferComponent
{
    /** the object is a replica or a reference to an object of another repository */
    private boolean m_replicaOrRef = false;
    /** the replica or reference was refreshed from its source */
    private boolean m_replicaOrRefInSynch = true;
    /** the source of the replica or reference no longer exists */
    private boolean m_replicaDeletedAfterRefresh = false;

    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        initControls();
    }

    /**
     * Refreshes a replica or reference from its source before it is checked out.
     */
    protected void initFromSysobject(IDfSysObject sysObject)
    {
        super.initFromSysobject(sysObject);
        try
        {
            // Only replicas and references are refreshed; any other object counts as in synch.
            m_replicaOrRef = sysObject.isReference() || sysObject.isReplica();
            if (m_replicaOrRef)
            {
                try
                {
                    // A failed refresh does not stop initialization; it is recorded so that
                    // canCommitChanges can require the page.
                    sysObject.refreshReference();
                    m_replicaOrRefInSynch = true;
                }
                catch (DfException e)
                {
                    m_replicaOrRefInSynch = false;
                    // A null result from the query means the object is gone after the failed
                    // refresh, which blocks the checkout entirely.
                    m_replicaDeletedAfterRefresh = getDfSession().getObjectByQualification(
                        "dm_sysobject where r_object_id=" + DfUtil.toQuotedString(getObjectId())) == null;
                }
            }
        }
        catch (DfException e)
        {
            // Wraps a failure of the type checks or the existence query, which this override
            // cannot throw.
            throw new com.seldevia.web.common.WrapperRuntimeException(e);
        }
    }

    protected void initControls()
    {
        initHeaderControls();
        initVirtualDocOptions();
    }

    protected void initHeaderControls()
    {
        ((DocbaseObject)getControl("object", DocbaseObject.class)).setObjectId(getObjectId());
        DocbaseIcon icon = (DocbaseIcon)getControl("obj_icon", DocbaseIcon.class);
        icon.setFormat(getObjectContentType());
        icon.setType(getObjectType());
    }

    /**
     * The descendants options of a virtual document: the XML ones for an XML virtual document,
     * the plain ones otherwise.
     */
    protected void initVirtualDocOptions()
    {
        boolean vdm = isObjectVirtualDoc();
        // At most one descendants panel is visible: the XML one for an XML virtual document, the
        // plain one for another virtual document.
        getVdmOptionsPanelControl(true).setVisible(vdm && !isObjectXmlDoc());
        getXmlVdmOptionsPanelControl(true).setVisible(vdm && isObjectXmlDoc());
    }

    /**
     * Parameterizes the checkout processor.
     */
    public IServiceProcessor getServiceProcessor()
    {
        IServiceProcessor processor = createServiceProcessor();
        if (processor instanceof CheckoutProcessor)
        {
            CheckoutProcessor proc = (CheckoutProcessor)processor;
            proc.setObjectId(getObjectId());
            proc.setWithDescendants(getWithDescendantsSelection());
            proc.setDownloadDescendants(getDownloadDescendantsSelection());
            proc.setLockOnly(isLockOnly());
            proc.setVirtualDocRootObjectId(getVirtualDocumentRootObjectId());
            proc.setVirtualDocNodeId(getVirtualDocumentNodeId());
        }
        return processor;
    }

    /**
     * The page must be shown unless there are no descendants to decide on and a replica or
     * reference is in synch; a replica whose source was deleted cannot be checked out.
     */
    public boolean canCommitChanges()
    {
        // A plain document that is not a replica, or a replica in synch, commits without a page. A
        // virtual document or an unsynched replica needs the page first. A deleted replica never
        // commits.
        return !isReplicaDeletedAfterRefresh() && (hasRendered() || (isIgnoreDescendents() && isObjectReplicaOrRefInSynch()));
    }

    /**
     * An object without content is only locked.
     */
    public boolean isLockOnly()
    {
        String contentType = getObjectContentType();
        // No content type means nothing to download, so the object is only locked.
        return contentType == null || contentType.length() == 0;
    }

    /**
     * True when the object has no descendants to check out with it.
     */
    protected boolean isIgnoreDescendents()
    {
        return !isObjectVirtualDoc();
    }

    protected boolean isObjectReplicaOrRefInSynch()
    {
        // Objects that are neither replica nor reference always count as in synch.
        return !m_replicaOrRef || m_replicaOrRefInSynch;
    }

    protected boolean isReplicaDeletedAfterRefresh()
    {
        return m_replicaDeletedAfterRefresh;
    }

    /**
     * True when the descendants of a virtual document are checked out with it.
     */
    protected boolean getWithDescendantsSelection()
    {
        Radio radio = getVdmCheckoutAllRadioControl(false);
        // A hidden or missing radio reads as false, and so does a document that is not virtual.
        return isObjectVirtualDoc() && radio != null && radio.isVisible() && radio.getValue();
    }

    /**
     * True when the descendants of an XML virtual document are downloaded with the root.
     */
    protected boolean getDownloadDescendantsSelection()
    {
        Radio radio = getXmlVdmCheckoutRootDownloadDescRadioControl(false);
        // Applies only to an XML virtual document; the radio sits in the XML options panel.
        return isObjectVirtualDoc() && isObjectXmlDoc() && radio != null && radio.isVisible() && radio.getValue();
    }

    protected Radio getVdmCheckoutAllRadioControl(boolean create)
    {
        return (Radio)getControl0("alldescendents", create, Radio.class);
    }

    protected Radio getXmlVdmCheckoutRootDownloadDescRadioControl(boolean create)
    {
        return (Radio)getControl0("xmlrootdownloaddescendents", create, Radio.class);
    }

    protected Panel getVdmOptionsPanelControl(boolean create)
    {
        return (Panel)getControl0("vdmoptions", create, Panel.class);
    }

    protected Panel getXmlVdmOptionsPanelControl(boolean create)
    {
        return (Panel)getControl0("xmlvdmoptions", create, Panel.class);
    }

    private Control getControl0(String controlName, boolean create, Class controlClass)
    {
        // With create false the control is looked up by name only and may be null.
        return create ? getControl(controlName, controlClass) : getControl(controlName);
    }
}
