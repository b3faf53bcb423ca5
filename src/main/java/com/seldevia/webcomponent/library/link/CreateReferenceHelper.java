package com.seldevia.webcomponent.library.link;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfVersionLabels;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.formext.clipboard.ClipboardUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Vector;

/**
* Helper class for creating a reference link to a remote object 
*/
public class CreateReferenceHelper
{
    
    // object specific info, used for display and validation purposes
    private String m_strObjectId = null;
    private String m_strObjectName = "";
    private String m_strObjectType = "";
    private String m_strVersionLabels = "";
    private String m_strNumericVersion = "";
    private String m_strContentType = "";
    private IDfType m_oType = null;
    /**
     * -1 stays below the browse threshold of 2, so canBrowse is false until InitSysObject reads
     * the permit.
     */
    private int m_permit = -1;
    private boolean m_isFolder = false;
    private boolean m_bIsCurrent = false;
    
    private Component m_component = null;
    
    // The destination folder id
    private String m_strTargetFolderId = null;
    
    // Flag to keep a track of whether the link has been created
    private boolean m_bReferenceCreated = false;
    
    // The mode with which the reference was created.
    // The values can be EXACT_ID(early binding) or VERSION LABEL(late binding)
    private String m_strBindingCondition = null;
    
    // The version label name in case of late binding
    private String m_strBindingLabel = null;
    
    /**
     * Stays null until getInitialVersionBindingAndLabels runs, which happens only after the browse
     * check passes.
     */
    private Vector m_versionLabelList = null;
    
    /**
    * flag to specify whether Remote Object is valid
    */
    private boolean m_bInvalidObject = false;
    
    private NlsResourceBundle m_nlsResourceBundle = null;
    private static final String NLS_BUNDLE = "com.seldevia.webcomponent.library.link.LinkNlsProp";

    /*
     * Constructor. Initialize the object specific instance vaiables
     * Calls a function to intialize the object specific variables and
     * sets whether the object is valid or not
     * @param component Component context for creating this resource bundle
     */
    public CreateReferenceHelper(Component component, String strObjectId, String strTargetFolderId) throws DfException
    {
        m_nlsResourceBundle = new NlsResourceBundle(NLS_BUNDLE);

        this.m_component = component;
        
        // A DfException is rethrown so the caller can report it; a false result only marks the
        // object invalid.
        try {
            // set whether the object is valid or not
            if (!initObjectInfo(strObjectId, strTargetFolderId)) {
                m_bInvalidObject = true;
            }
        }
        catch(DfException e)
        {
            throw e;
        }
    }
    
    /*
    * Function that creates the reference to the given object id in the
    * target folder. For creating the reference the function 
    * calls the createReference function from ClipboardUtil
    * It updates the m_bReferenceCreated flag if the reference is created.
    */
    public boolean CreateReferenceLink()
    {
        m_bReferenceCreated = false;
        try
        {
            // Binding condition and label must already be set, from the defaults or the setters,
            // before this call.
            String strNewObjectId = ClipboardUtil.createReference(m_component.getDfSession(), getObjectId(), m_strTargetFolderId, m_strBindingCondition, m_strBindingLabel);
            // A null or empty id counts as failure and leaves m_bReferenceCreated false without
            // any message.
            if (strNewObjectId != null && strNewObjectId.length() > 0)
            {
                m_bReferenceCreated = true;
                if (isFolder())
                {
                    MessageService.addMessage(m_nlsResourceBundle, 
                                              "MSG_SUCCESS_FOLDER", 
                                              m_component, 
                                              new Object[] {getObjectName()});
                }
                else
                {
                    // Early binding names the numeric version in the message; late binding names
                    // the chosen label.
                    if ("EXACT_ID".equals(m_strBindingCondition))
                    {
                        MessageService.addMessage(m_nlsResourceBundle, 
                                                  "MSG_SUCCESS", 
                                                  m_component, 
                                                  new Object[] {getNumericVersionLabel(), getObjectName()});
                    }
                    else
                    {
                        MessageService.addMessage(m_nlsResourceBundle, 
                                                  "MSG_SUCCESS", 
                                                  m_component, 
                                                  new Object[] {m_strBindingLabel, getObjectName()});
                    }
                }
            }
        }
        catch(DfException ex)
        {
            // The error goes both to the component return and to the non-fatal message service,
            // and the method returns false.
            m_component.setReturnError("MSG_CREATE_REFERENCE_ERROR", null, ex);
            ErrorMessageService.getService().setNonFatalError(m_nlsResourceBundle, "MSG_CREATE_REFERENCE_ERROR", 
                                                              m_component, null, ex);
        }

        return m_bReferenceCreated;
    }
    
    /**
    * Gets the object specific information from docbase for link creation
    * For creating a link or reference it needs to have the object id. Also, gets the other
    * object specific information to do some validation and for display purposes
    */
    protected boolean initObjectInfo(String strObjectId, String strTargetFolderId) throws DfException
    {
        // Missing ids throw IllegalArgumentException, which is not a DfException and so is not
        // caught by the constructor.
        if(strObjectId == null || strObjectId.length() == 0)
            throw new IllegalArgumentException(m_component.getString("MSG_MISSING_OBJECT_ID"));
        if(strTargetFolderId == null || strTargetFolderId.length() == 0)
            throw new IllegalArgumentException(m_component.getString("MSG_MISSING_FOLDER_ID"));

        // Stored before the fetch, so the target id is kept even when the object turns out
        // invalid.
        m_strTargetFolderId = strTargetFolderId;
        
        try
        {
            // initialize the various object specific variables
            InitSysObject(strObjectId);
            
            // verify access rights
            if (!canBrowse()) {
                // m_strObjectId stays null only if the fetch never completed, which is reported as
                // not existing rather than as a security error.
                if (m_strObjectId == null) {
                    m_component.setReturnError("MSG_DOCUMENT_DOES_NOT_EXIST", new String[] {getObjectName()}, null);
                    ErrorMessageService.getService().setNonFatalError(m_nlsResourceBundle, "MSG_DOCUMENT_DOES_NOT_EXIST", 
                                                                      m_component, new String[] {getObjectName()}, null);
                }
                else {
                    m_component.setReturnError("MSG_SECURITY_ERROR", new String[]{getObjectName()}, null);
                    ErrorMessageService.getService().setNonFatalError(m_nlsResourceBundle, "MSG_SECURITY_ERROR", 
                                                                      m_component, new String[]{getObjectName()}, null);
                }
                // Returning false leaves the binding condition and label list unset, so callers
                // must check isInvalidObject first.
                return false;
            }

            // Runs only after the browse check, because it fetches the object again by
            // getObjectId().
            getInitialVersionBindingAndLabels();

            return true;
        }
        catch(DfException e)
        {
            // Marks the object invalid before rethrowing, so the flag is already set when the
            // caller catches the exception.
            m_bInvalidObject = true; 
            throw e;
        }
    }

    /*
    * Function returns whether the object is invalid or not
    * It can be used to determine whether the given object is invalid.
    * For an object to be invalid it needs to fulfill one of the following criteria:
    * - Cannot obtain the given object
    * - User has less than browse permission on the object
    * @return flag that specifies whether the object is invalid or not
    */
    public boolean isInvalidObject()
    {
        return m_bInvalidObject;
    }
    
    /**
    * Returns the default binding condition and label for the object by determining 
    * the default binding condition on the object and the corresponding label to be selected 
    * in the label list box
    */
    protected void getInitialVersionBindingAndLabels() throws DfException
    {
        // The following information is to be determined
        // 1. What is the default binding condition for this object
        // 2. If the default condition is VERSION_LABEL then what is the label to be selected
        // 3. For version label binding condition get the list of labels that can be displayed
        // 4. Also, build the list of labels that the object has

        m_versionLabelList = new Vector();

        try {

            // Get the sysobject. We need the sysobject in order to obtain its VersionLabels object
            IDfSysObject remoteSysObject = (IDfSysObject) m_component.getDfSession().getObject(new DfId(getObjectId()));
            // Not used anywhere in this method.
            Object defaultLabel = null;

            // collect the labels associated with the remote object
            IDfVersionLabels versionLabels = remoteSysObject.getVersionLabels();

            int labelCount = versionLabels.getVersionLabelCount();
            // Not used anywhere in this method.
            int count = 0;
            String strVersionLabel;
            
            for (int i=0; i < labelCount; i++)
            {
                // Every label is checked for CURRENT, including the implicit label and _NEW_,
                // which are then left out of the list.
                strVersionLabel = versionLabels.getVersionLabel(i);
                
                // Check if CURRENT label is present
                if ("CURRENT".equals(strVersionLabel)) {
                    m_bIsCurrent = true;
                }
    
                // Only symbolic labels are offered for late binding; the implicit numeric label
                // and _NEW_ are skipped, so for example "1.2, CURRENT, _NEW_" yields [CURRENT].
                if (!strVersionLabel.equals(versionLabels.getImplicitVersionLabel()) && !strVersionLabel.equals("_NEW_"))
                {
                    m_versionLabelList.add(strVersionLabel);
                }
            }

            // If there is only one label (which could be just the implicit version label)
            // then we have to default binding condition to be EXACT_ID
            // Folders are always bound by EXACT_ID as well
            if (labelCount == 1 || isFolder())
                m_strBindingCondition = "EXACT_ID";
            else if (getIsCurrent())
            {
                // When CURRENT exists it becomes the preselected late-binding label.
                m_strBindingCondition = "VERSION_LABEL";
                m_strBindingLabel = "CURRENT";
            }
            else
                m_strBindingCondition = "VERSION_LABEL";
        }
        catch(DfException e)
        {
            throw e;
        }
    }
    
    /*
    * Method that performs the job of getting sysobject for the given object id
    * and also obtains object specific information from the sysobject
    */
    protected void InitSysObject(String strObjectId) throws DfException
    {
        try
        {
            IDfSysObject oRemoteSysObject = (IDfSysObject)m_component.getDfSession().getObject(new DfId(strObjectId));

            m_strObjectId = oRemoteSysObject.getObjectId().getId();
            m_strObjectName = oRemoteSysObject.getObjectName();
            m_strObjectType = oRemoteSysObject.getType().getName();
            m_strContentType = oRemoteSysObject.getContentType();
            m_oType = oRemoteSysObject.getType();
            m_permit = oRemoteSysObject.getPermit();
            m_strVersionLabels = oRemoteSysObject.getVersionPolicy().getVersionSummary(",");
            m_strNumericVersion = oRemoteSysObject.getImplicitVersionLabel();

            if(oRemoteSysObject instanceof IDfFolder)
                m_isFolder = true;
        }
        catch(DfException e)
        {
            // Cleared so that callers can tell a failed fetch from a fetched object.
            m_strObjectId = null;
            throw e;
        }
    }

    /*
    * Accessor method to return the name of the remote object
    * @return The name of the remote source.
    */
    public String getObjectName()
    {
        return m_strObjectName;
    }

    /*
    * Accessor method to return the type of the remote object
    * @return The type of the remote soruce
    */
    public String getObjectType()
    {
        return m_strObjectType;
    }
    
    /*
    * Accessor method to return the type of the remote object
    * @return The object type  of the remote source
    */
    public IDfType getObjectDfType()
    {
        return m_oType;
    }

    /*
    * Accessor method to return version lables of the remote object.
    * This function returns the version summary of the remote source,
    * with the labels separated by commas.
    * @return The version labels of the remote source.
    */
    public String getVersionLabels()
    {
        return m_strVersionLabels;
    }

    /*
    * Accessor method to return the version lables of the remote object.
    * It returns the implicit version label of the remote object.    
    * @return The version label of the remote source.
    */
    public String getNumericVersionLabel()
    {
        return m_strNumericVersion;
    }

    /*
    * Accessor method to return the id of the remote object
    * @return The id of the remote source
    */
    public String getObjectId()
    {
        return m_strObjectId;
    }

    /*
    * Accessor method to return the content type of the remote object
    * @return The content type of the remote source
    */
    public String getContentType()
    {
        return m_strContentType;
    }

    /*
    * Accessor method to return whether the remote object is a folder or not.
    * If the remote sysobject is an IDfFolder then it is 
    * considered that the remote sysobject is a folder.
    * @return True if the remote object is a folder, false if the remote object is not a folder
    */
    public boolean isFolder()
    {
        return m_isFolder;
    }
    
    /*
    * Accessor function to get the binding condition
    * @return String returns the binding condition
    */
    public String getBindingCondition()
    {
        return m_strBindingCondition;
    }
    
    /*
    * Accessor function to indicate whether the CURRENT
    * label was there
    * @return True if the CURRENT labels was found
    *         false if it was not found
    */
    public boolean getIsCurrent()
    {
        return m_bIsCurrent;
    }
    
    /*
    * Function that returns the number of labels that qualify to be included
    * in the version labels list box
    * @return integer which specifies the number of labels found
    */
    public int getVersionLabelCount()
    {
        return m_versionLabelList == null ? 0 : m_versionLabelList.size();
    }
    
    /*
    * Function returns the complete list of available version labels for the object
    * @return the vector class whcih holds the info for the default versions
    */
    public Vector getVersionLabelList()
    {
        return m_versionLabelList;
    }
    
    
    /*
    * Function to set the binding mode for the reference.
    * The binding mode will take one of the values "EXACT_ID" or VERSION_LABEL
    * This function should be called prior to calling the CreateReferenceLink() function.
    * @param bindingCondition(String) specifies whether its a early or a late binding
    */
    public void setBindingCondition(String strBindingCondition)
    {
        m_strBindingCondition = strBindingCondition;
    }
    
    /*
    * Function that sets the binding label in field in case of
    * version label binding.
    */
    public void setBindingLabel(String strBindingLabel)
    {
        m_strBindingLabel = strBindingLabel;
    }

    /*
    * Function that verifies the access rights of the user.
    * @returns True if user has atleast browse permission (2) to the object, otherwise false
    */
    public boolean canBrowse()
    {
        // Permit 2 is the browse level; anything lower, including the initial -1, fails the check.
        return m_permit >= 2;
    }
}
