package com.seldevia.webcomponent.library.checkout;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.util.DfcUtils;

/**
 * The control for the checkout component.
 */

 public class Checkout extends Component
{

    /**
     * Reads the "objectId" argument, looks the object up in the session and sets which option
     * panels and radios are shown; a DfException is rethrown unchecked with the checkout error
     * message.
     */
    public void onInit(ArgumentList arg)
    {
        super.onInit(arg);
        //get the objectId passed in
        m_strObjectId = arg.get("objectId");

        //set the core information for the current  object
        final DocbaseObject docbaseObj = (DocbaseObject) 
            getControl("object", DocbaseObject.class);
        // The object id is handed to the control before the lookup, so the control holds it even
        // if the lookup below throws.
        docbaseObj.setObjectId(m_strObjectId);

        //get the type and image info for this object
        IDfSysObject sysObj = null;
        boolean bIsVirtualDoc = false;
        try {
            IDfSession dfSession = getDfSession();
            // The cast assumes the id names a sysobject; any other object type fails here with a
            // ClassCastException, not a DfException.
            sysObj = (IDfSysObject) dfSession.getObject(new DfId(m_strObjectId));
            IDfType dfType = sysObj.getType();
            String strTypeName = dfType.getName();
            String strFormat = sysObj.getContentType();

            //get the right icon for this object
            DocbaseIcon icon = (DocbaseIcon) getControl("obj_icon", DocbaseIcon.class);
            icon.setFormat(strFormat);
            icon.setType(strTypeName);
            
            //is this any kind of virtual document?
            bIsVirtualDoc = sysObj.isVirtualDocument();
            // Kept in a field because isVirtualDocument() is read later by the container when it
            // builds the per-object flags.
            m_bIsVirtualDoc = bIsVirtualDoc;
            if (bIsVirtualDoc) 
            {
                //is this a virtual document of xml documents?
                IDfXMLUtils xmlUtils = DfcUtils.getClientX().getXMLUtils();
                xmlUtils.setSession(getDfSession());
                IDfFormat format = sysObj.getFormat();
                // A null format means no XML check is made, so the object is treated as a plain
                // virtual document.
                if (format != null && xmlUtils.isXML(format))
                {
                    m_bIsVirtualXmlDoc = true;
                }
            } // end of if (bIsVirtualDoc)

            //is this sysObj is the current version within it's lineage
            if (sysObj.getHasFolder()) 
            {
                // An object found in a folder is taken as the current version of its lineage, so
                // its own id is the one to check out.
                m_bIsCurrentVersion = true;
                m_strCurrentVersionObjectId = m_strObjectId;
            } // end of (sysObj.getHasFolder())
            else 
            {
                m_bIsCurrentVersion = false;
                //grab the current version of this sysObj
                m_strCurrentVersionObjectId = getCurrentObjectId(sysObj);
                IDfPersistentObject pobj = getDfSession().getObject(new DfId(m_strCurrentVersionObjectId));
                if (pobj instanceof IDfSysObject) 
                {
                    //the current version is locked, so it cannot be chosen
                    String strLockOwner = ((IDfSysObject)pobj).getLockOwner();
                    // A lock owner that is null or empty counts as unlocked, so the
                    // current-version choice stays enabled.
                    if (strLockOwner != null && strLockOwner.length() > 0) 
                    {
                        Radio radio = (Radio) getControl("currentversion", Radio.class);
                        radio.setEnabled(false);
                    } // end of if (strLockOwner != null)
                } // end of if (pobj instanceof IDfSysObject)
            } // end of else
        } // end of try
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException(getString("MSG_ERROR_CHECKING_OUT"), dfe);
        }

        //show virtual document options, if applicable
        if (!bIsVirtualDoc || m_bIsVirtualXmlDoc)
        { 
            Panel panel = (Panel) getControl("vdmoptions", Panel.class);
            panel.setVisible(false);
        }

        // show XML virtual document options, if applicable
        if (!m_bIsVirtualXmlDoc) 
        {
            Panel panel = (Panel) getControl("xmlvdmoptions", Panel.class);
            panel.setVisible(false);
        }
        
        //show selected version options, if applicable
        if (m_bIsCurrentVersion) 
        {
            // The selected-version panel shows only when the chosen object is not the current
            // version.
            Panel panel = (Panel) getControl("selectedversionoptions", Panel.class);
            panel.setVisible(false);
        }
    } // end of onInit(ArgumentList arg)


    /**
     * This is when the form attribute is committed
     */
    public boolean onCommitChanges()
    {
        // Commits only when the form validates; the container checks this before it goes on.
        if (getIsValid()) 
        {
            return true;
        } // end of if (...getIsValid())
        else 
        {
            return false;
        } // end of else
    } // end of onCommitChanges()


    /**
     * get the checkout object id
     */
    public String getObjectId()
    {
        return m_strObjectId;
    } // end of getObjectId()


    /**
     * Returns if this object should include descendents in the checkout operation.
     * @return true if descendents should be checked out
     */
    public boolean getCheckoutDescendants()
    {
        //get the "alldescendents" field from this component
        boolean bCheckoutDescendants = false;
        Radio radioAllDescs = null;
        // An XML virtual document reads its descendants choice from a different radio, so the
        // answer depends on which panel was shown.
        if (m_bIsVirtualXmlDoc) {
            radioAllDescs = (Radio) getControl("xmlcheckoutall", Radio.class);
        }
        else {
            radioAllDescs = (Radio) getControl("alldescendents", Radio.class);
        }
        // A hidden radio counts as false, so a value left on a hidden panel is never used.
        if (radioAllDescs.isVisible() && radioAllDescs.getValue() == true)
        {
            bCheckoutDescendants = true;
        } //end of if (radioAllDescs.isVisible() && radioAllDescs.getValue() == true)
        return bCheckoutDescendants;
    } // end of getCheckoutDescendants()


    /**
     * Returns if xml descendants should be downloaded during checkout
     * @return true if descendants should be downloaded
     */
    public boolean getDownloadDescendents()
    {
        if (m_bIsVirtualXmlDoc)
        {
            // Looked up without a class, so a null control is allowed for here and gives false.
            Radio downloadDesc = (Radio) getControl("xmlrootdownload");
            if (downloadDesc != null && downloadDesc.isVisible() && downloadDesc.getValue())
            {
                return true;
            }
        }
        return false;
    } // end of getDownloadDescendents()


    /**
     * Returns true if the object is a virtual document
     * @return true if the object is a vdm
     */
    public boolean isVirtualDocument()
    {
        return m_bIsVirtualDoc;
    } // end of isVirtualDocument()


    /**
     * Returns if this object should check out the selected version
     * If the selected object is the CURRENT version of the lineage, then
     *     return false.  For example, if this dialog was popped up from
     *     an "object-in-a-folder" operation.
     * If the selected object is NOT the CURRENT version of the lineage:
     *     If the "check out selected version" radio button is visible and 
     *         it is true, then return true.
     * @return true if the selected version should be checked out
     */
    public boolean getCheckoutSelectedVersion()
    {
        boolean bCheckoutSelectedVersion = false;

        //get the "selectedversion" field from this component
        Radio radioSelectedVersion = (Radio) getControl("selectedversion", Radio.class);
        // Only a non-current version may pick itself; for the current version this is always
        // false.
        if (m_bIsCurrentVersion == false && radioSelectedVersion.isVisible() && radioSelectedVersion.getValue() == true)
        {
            bCheckoutSelectedVersion = true;
        } // end of if (...)
        return bCheckoutSelectedVersion;
    } // end of getCheckoutSelectedVersion()


    /**
     * Returns the objectId to checkout
     * (either "objectId" or "current version which is part of the lineage
     * @return the objectId to check out
     */
    public String getObjectIdToCheckout()
    {
        // Defaults to the current version of the lineage; the selected id is used only when the
        // user chose it.
        String strObjectIdToCheckout = m_strCurrentVersionObjectId;
        if (m_bIsCurrentVersion == false && getCheckoutSelectedVersion() == true)
        {
            strObjectIdToCheckout = m_strObjectId;
        }
        return strObjectIdToCheckout;
    } // end of getObjectIdToCheckout()


    /**
     * Get the Current Version object in a lineage.  In other words, the object with a symbolic version of "CURRENT"
     * @param sysObj the sysObj who's lineage to use to find the Current Version object
     * @return objectId of the Current Version object
     */
    private String getCurrentObjectId(IDfSysObject sysObj) throws DfException
    {
        String strCurrentObjectId = null;
        IDfQuery query = DfcUtils.getClientX().getQuery();

        String strChronicleId = sysObj.getChronicleId().toString();

        //build query and perform query execution 
        StringBuffer sbQuery = new StringBuffer(64);
        // The chronicle id is put straight into the DQL text; it comes from the object, not from
        // user input.
        sbQuery.append("SELECT r_object_id from dm_sysobject where i_chronicle_id_i = '");
        sbQuery.append(strChronicleId);
        sbQuery.append("'");
        query.setDQL(sbQuery.toString());
        IDfCollection iCollection = null;
        try
        {
            iCollection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            //grab the first (and only) valid result
            if (iCollection.next())
            {
                strCurrentObjectId = iCollection.getString("r_object_id");
            }
        }
        finally
        {
            // Closed in finally so the collection is released even when execute or getString
            // throws.
            if (iCollection != null) iCollection.close();
        }
        return strCurrentObjectId;
    } // end of getCurrentObjectId(IDfSysObject sysObj)

    /**
     * The objectId of this object
     */
    private String m_strObjectId = null;

    /**
     * Flag indicating whether or not the object is an xml virtual document
     */
    private boolean m_bIsVirtualXmlDoc = false;

    /**
     * Flag indicating whether or not the object is a virtual document
     */
    private boolean m_bIsVirtualDoc = false;

    /**
     * Flag indicating whether or not the object is the current object
     */
    private boolean m_bIsCurrentVersion = true;

    /**
     * CurrentVersion objectId
     */
    private String m_strCurrentVersionObjectId = null;
}
