package com.seldevia.webcomponent.library.link;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ListResultSet;
import com.seldevia.web.formext.clipboard.ClipboardUtil;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.control.docbase.DocbaseObject;

/** 
* Link component has a dropdown to select a version of the object
* to which the link is to be created
*/
public class Link extends Component
{

    /**
    * The destination folder id.
    */
    private String m_strTargetFolderId = null;

    /**
    * The select version to which link is to be created(labels & numeric).
    */
    private DataDropDownList m_versionListControl;
    
    /**
    * Helper class that creates the reference to a remote object
    * All other remote object related methods are within that class
    */
    private CreateReferenceHelper m_createReferenceHelper = null;
    
    /**
    * Flag that specifies whether the reference being created is a link to 
    * a local object or to a remote object
    */
    private boolean m_bIsLocalItem = false;
    
    /**
    * The id of the source object for which a link is created
    */
    private String m_strSourceObjectId = null;
    
    /**
    * String that contains the invalid message
    */
    private String m_invalidMessage = null;
    
    /**
    * flag to specify whether Object is valid
    */
    private boolean m_bIsValid = true;

    /**
    * Perform the intiatialization which includes getting the source and destination
    * object ids from the component arguments. Based on the two ids a flag is set to 
    * corresponding to whether reference is being created to a local or remote object.
    * A helper class is instantiated in case of case of creating a reference to a remote
    * object. For remote object the reference is set with default binding mode.
    * The post condition of this function is the following fields are initialized m_bIsValid, 
    * m_bIsLocalItem, m_createReferenceHelper(only in case of remote object), m_strTargetFolderId,
    * m_strSourceObjectId
    */
    public void onInit(ArgumentList arg)
    {
        super.onInit(arg);

        // fetching arguments
        m_strSourceObjectId = arg.get("objectId");
        m_strTargetFolderId = arg.get("folderId");

        // Both ids in the same docbase means a plain link through the clipboard, so no remote
        // helper is built.
        if(ClipboardUtil.objectIdsMatchDocbase(m_strSourceObjectId, m_strTargetFolderId))
        {
            m_bIsLocalItem = true;
        }
        else
        {
            try
            {
                // The constructor does not throw when browse is denied; it only marks the helper
                // invalid, and onCommitChanges checks that flag.
                m_createReferenceHelper = new CreateReferenceHelper(this, m_strSourceObjectId, m_strTargetFolderId);
            }
            catch(DfException e)
            {
                setReturnError("MSG_CANT_GET_REMOTE_OBJECT",
                                new String[]{m_strSourceObjectId}, e);
                ErrorMessageService.getService().setNonFatalError(this, "MSG_CREATE_REFERENCE_ERROR",
                                                                  new String[]{m_strSourceObjectId}, e);                       
                m_bIsValid = false;
                // Skips InitControls, because the helper is null and the controls would need its
                // binding data; LinkContainer removes this component.
                return;
            }
        }

        // Init my controls
        InitControls();
    }

    /*
    * Function that performs the job of enabling/disabling the version list box
    * depending on whether the early bind or late bind radio button is selected
    * @param sender the radio button that was selected
    * @param arg the list of arguments associated with the event
    */
    public void onRadioSelected(Radio sender, ArgumentList arg)
    {
        String strName = sender.getName();
        
        // Only the two named radio buttons change the list; any other sender is ignored.
        if (strName != null && !strName.equals(""))
        {
            if (strName.equals("earlybind"))
                m_versionListControl.setEnabled(false);
            else if (strName.equals("latebind"))
                m_versionListControl.setEnabled(true);
        }
    }

    /*
    * Override the locale dependent string to 
    * retrieve the name of the selected object
    * If the component is not initialized
    * then it makes a call to get the object name else it takes the object name
    * from the helper class.
    * @param name of the locale dependent string
    * @return the string for the text requested
    */
    public String getString(String strStringName)
    {
        IDfSysObject remoteSysObject = null;
        String strObjectName = null;
        String strObjectId = null;
        
        if (strStringName.equals("MSG_OBJECT"))
        {
            // Before initialization the helper does not exist yet, so the name is read from the
            // container's arguments for the contained component.
            if (!isInitialized())
            {
                Form form = getTopForm();
                if (form instanceof Container)
                {
                    ArgumentList args = ((Container)form).getContainedComponentArgs();
                    strObjectId = args.get("objectId");
                }
        
                if (strObjectId != null && strObjectId.length() > 0)
                {
                    try
                    {
                        // A failed fetch is ignored here and the resource string is used instead.
                        remoteSysObject = (IDfSysObject)getDfSession().getObject(new DfId(strObjectId));
                        strObjectName = remoteSysObject.getObjectName();
                    }
                    catch(DfException e)
                    {
        
                    }
                }
            }
            else if (m_createReferenceHelper != null)
                strObjectName = m_createReferenceHelper.getObjectName();
        }
        
        // Fall back to the resource string
        if (strObjectName == null || strObjectName.length() == 0)
            strObjectName = super.getString(strStringName);

        return strObjectName;
    }
    
    /**
    * Method that determines if the current component if valid
    * @return true if the component is a valid object
    */
    public boolean isValid()
    {
        return m_bIsValid;
    }

    /**
    * Method that initializes all the controls used by the component
    */
    protected void InitControls()
    {
        DocbaseObject controlObject = (DocbaseObject) getControl("object", DocbaseObject.class);
        controlObject.setObjectId(m_strSourceObjectId);

        // initialize the label control
        Label labelControl = (Label) getControl("linktoversionlabel", Label.class);
        
        // initialize the radio buttons that specifies the pointing type to use
        Radio earlyBindControl = (Radio) getControl("earlybind", Radio.class);
        Radio lateBindControl = (Radio) getControl("latebind", Radio.class);

        m_versionListControl = (DataDropDownList) getControl("versionlist", DataDropDownList.class);
        // The data provider needs the session before a result set is attached.
        m_versionListControl.getDataProvider().setDfSession(getDfSession());
        
        // Based on whether it's a link for a local or a remote object
        // the label and control visibility is managed
        if (isLocalItem())
        {
            String strObjectName = null;
            String strFolderName = null;
            try
            {
                // On failure either name may stay null and the label is built with nulls.
                strObjectName = ((IDfSysObject)getDfSession().getObject(new DfId(m_strSourceObjectId))).getObjectName();
                strFolderName = ((IDfSysObject)getDfSession().getObject(new DfId(m_strTargetFolderId))).getObjectName();
            }
            catch (DfException e)
            {
                ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_FETCHING_OBJECT", null, e);    
            }
            
            labelControl.setLabel(getString("MSG_CREATE_LOCAL_LINK", 
                                  new String[] {strObjectName, strFolderName}));
            
            // In case of local item make all the controls related to late/early binding
            // invisible
            lateBindControl.setVisible(false);
            m_versionListControl.setVisible(false);
            earlyBindControl.setVisible(false);
        }
        else if (!m_createReferenceHelper.isInvalidObject())
        {
            String strBindingCondition = m_createReferenceHelper.getBindingCondition();
            
            // Non-null for a valid remote helper, since getInitialVersionBindingAndLabels always
            // assigns a condition.
            if(strBindingCondition.equals("EXACT_ID"))
            {
                // The exact id option doesn't involve chosing between early and late bind
                // so we hide the corresponding controls
                if(m_createReferenceHelper.isFolder())
                    labelControl.setLabel(getString("MSG_FOLDER_REFERENCE", 
                                                    new String[]{m_createReferenceHelper.getObjectName()}));
                else
                    labelControl.setLabel(getString("MSG_OBJECT_WILL_BE_EARLY_BOUND", 
                                                    new String[]{m_createReferenceHelper.getNumericVersionLabel(),
                                                    m_createReferenceHelper.getObjectName()}));

                // Hide the items related to binding type
                lateBindControl.setVisible(false);
                m_versionListControl.setVisible(false);
                earlyBindControl.setVisible(false);
                // Hidden but set, so onCommitChanges reads earlybind as true and commits with
                // EXACT_ID.
                earlyBindControl.setValue(true);
            }
            else
            {
                labelControl.setLabel(getString("MSG_VERSION_OPTIONS", 
                                       new String[]{m_createReferenceHelper.getObjectName()}));

                earlyBindControl.setLabel(getString("MSG_POINT_TO_VERSION", 
                                          new String[]{m_createReferenceHelper.getNumericVersionLabel()}));
                lateBindControl.setLabel(getString("MSG_POINT_TO_LABEL"));

                // create a pseudo sorted list for resultset for the view
                ListResultSet oResultSet = new ListResultSet(m_createReferenceHelper.getVersionLabelList(), "versions");
                // The column name must match the one given to the ListResultSet, here "versions",
                // for sort to take effect.
                oResultSet.sort("versionlist", 0, 0);
                m_versionListControl.getDataProvider().setResultSet(oResultSet, null);
                
                // If the CURRENT label is present then select it
                if (m_createReferenceHelper.getIsCurrent())
                    m_versionListControl.setValue("CURRENT");
                
                // Enable the late bind option by default. If the user then selects the early bind then the 
                // version list is disabled, otherwise its enabled
                ((Radio) getControl("latebind", Radio.class)).setValue(true);
                ((Radio) getControl("earlybind", Radio.class)).setValue(false);
            }
        }
    }

    /**
    * Method to determine whether the newly created link is to local object or not
    * @return true returns true if the object is part of the same docbase, otherwise
    * false
    */
    public boolean isLocalItem()
    {
        return m_bIsLocalItem;
    }

    /**
    * Function that is called by Form when user hits the OK button
    * For a local item the link is pasted through the container's paste handler.
    * Otherwise the binding is taken from the radio buttons and version list and the
    * createReference method in the helper class is called to create the reference
    * to the remote object
    * @return boolvalue indicating whether creation of link has succeeded or not
    */
    public boolean onCommitChanges()
    {
        if (m_bIsLocalItem)
        {
            IClipboard clipboard = getClipboard();
            // This assumes the container is a LinkContainer; the handler is null when the caller
            // form is not a paste handler.
            IClipboardPasteHandler pasteHandler = ((LinkContainer)getContainer()).getClipboardPasteHandler();
            if (pasteHandler == null)
                return false;
            clipboard.pasteAsLink(m_strSourceObjectId, pasteHandler);            
            
            return true;
        }
        else
        {
            // Blocks commit when the browse check failed, because the binding data was never set
            // up.
            if (m_createReferenceHelper.isInvalidObject())
                return false;

            if (((Radio) getControl("earlybind", Radio.class)).getValue())
            {
                m_createReferenceHelper.setBindingCondition("EXACT_ID");
                m_createReferenceHelper.setBindingLabel(null);
            }
            else
            {
                m_createReferenceHelper.setBindingCondition("VERSION_LABEL");
                // With no label selected the value may be empty, and ClipboardUtil receives it as
                // it is.
                m_createReferenceHelper.setBindingLabel(m_versionListControl.getValue());
            }
            return m_createReferenceHelper.CreateReferenceLink();
        }
    }

    /**
    * Method that sets message for setting errors during
    * component initalization
    */
    public void setInvalidMessage(String invalidMessage)
    {
        m_invalidMessage = invalidMessage;
    }
}
