/*
 * A modal dialog collects a report name and a destination folder for saving a report. The name
 * comes from a child SaveReportName component. The folder comes from the first contained
 * SysObjectLocator that has a selection. onOk validates through canCommitChanges and
 * onCommitChanges, which calls getIsValid; a folder must be selected and, when the repository's
 * folder_security setting is on, the user needs write-level access to it. On success the name,
 * folder id and folder path are stored as return values under the PARAM keys before the component
 * returns, while cancel clears them and returns.
 */
package com.seldevia.webcomponent.library.workflow.savereport;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

import java.util.ArrayList;

public class SaveReportLocator extends LocatorContainer 
{
    // control name constants
    public static final String SAVE_REPORT_NAME_CONTROL_NAME = "__SAVE_REPORT_NAME_CONTROL_NAME";

    // return value parameters
    public static final String PARAM_OBJECT_NAME = "objectName";
    /**
     * Return value keys the caller reads after the dialog returns; they are set only by onOk after
     * validation has passed.
     */
    public static final String PARAM_FOLDER_ID = "folderId";
    public static final String PARAM_FOLDER_PATH = "folderPath";

    //------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------
    public SaveReportLocator()
    {
    }    //---------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // override parent
    //---------------------------------------------------------------------------------------------
    public void onInit(ArgumentList arguments) 
    {
        // The parent's initialisation runs first, and only then is the dialog marked modal.
        super.onInit(arguments);     
        setModal(true);
    }   //--------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // override parent
    //---------------------------------------------------------------------------------------------
    public void updateControls()
    {
        super.updateControls();

        // The lookup can yield null when no component is registered under the name, which is why
        // the focus call below is guarded.
        SaveReportName controlName = (SaveReportName)getControl(SAVE_REPORT_NAME_CONTROL_NAME, Component.class);
        if ( controlName != null )
        {
            // Focus is moved into the name field only when all accessibility options are enabled;
            // otherwise focus is left as the parent set it.
            if ( AccessibilityService.isAllAccessibilitiesEnabled() )
            {
                controlName.setFocus();
            }
        } 
    }   //--------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------
    // Handles the Click event of the ok button
    //
    //@param arguments the argument list
    //--------------------------------------------------------------------------------------------
    public void onOk(Control control, ArgumentList arguments)
    {
        // check if component is valid and transactable
        if ( canCommitChanges() && onCommitChanges() )
        {
            // objectName that the user entered is available in save report control
            SaveReportName saveReportName = (SaveReportName)getControl(SAVE_REPORT_NAME_CONTROL_NAME, Component.class);
            String objectName = saveReportName.getObjectName();

            // next, lookup the selected folder
            String folderId = null;
            String folderPath = null;
            // The children are scanned in the order getContainedComponents returns them, so the
            // first locator with a selection decides the folder.
            ArrayList list = getContainedComponents();
            int iChildren = list.size();
    
            for(int i = 0; i < iChildren;i++)
            {
                Object child = list.get(i);

                if ( (child instanceof SysObjectLocator) )
                {
                    SysObjectLocator locator = (SysObjectLocator)child;
                    LocatorItemResultSet selections = locator.getSelections();
                    // first() both tests that the selection set is non-empty and positions it on
                    // its first row, so only that row is read even when several folders are
                    // selected.
                    if ( selections != null && selections.first() )
                    {
                        // The object id and folder path come from the same selected row, so the
                        // returned id and path always describe one folder.
                        folderId = selections.getObject("r_object_id").toString();
                        folderPath = selections.getObject("r_folder_path").toString();                        
                        break;
                    }
                }
            }

            // set the return arguments
            setReturnValue(PARAM_OBJECT_NAME, objectName);
            // getIsValid ran the same scan and rejected a missing or empty id, so these values
            // come from the same row it approved.
            setReturnValue(PARAM_FOLDER_ID, folderId);
            setReturnValue(PARAM_FOLDER_PATH, folderPath);            
            // Ends the dialog and hands the values set above back to the caller.
            setComponentReturn();
        }
    }    //----------------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------------
    // Handles the Click event of the cancel button
    //----------------------------------------------------------------------------------------------
    public void onClickCancel(Control control, ArgumentList arguments)
    {
        // Clearing first ensures a cancelled dialog returns no name or folder, even if earlier
        // values were set.
        clearReturnValues();
        setComponentReturn();
    }    //----------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    public void onHelp(Control control, ArgumentList arguments)
    {
        // not implemented
    }   //--------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // override parent
    //---------------------------------------------------------------------------------------------
    public boolean onCommitChanges()
    {
        // check if component is valid and transactable
        if (!getIsValid())
        {
            // Because of this early return, the parent's commit is reached only when validation
            // succeeds.
            return false;
        } 
        else
        {
            return super.onCommitChanges();
        }
    }   //--------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    // override parent
    //---------------------------------------------------------------------------------------------
    public boolean getIsValid()
    {
        // Parent validation runs first, and its failure is returned without any folder checks or
        // error message from this class.
        if ( !super.getIsValid() )
        {
            return false;
        }    
    
        // A folder must be selected
        String folderId = null;
        // This repeats the folder scan from onOk but reads only the object id.
        ArrayList list = getContainedComponents();
        int iChildren = list.size();

        for(int i = 0; i < iChildren;i++)
        {
            Object child = list.get(i);
            if ( (child instanceof SysObjectLocator) )
            {
                SysObjectLocator locator = (SysObjectLocator)child;
                LocatorItemResultSet selections = locator.getSelections();
                if ( selections != null && selections.first() )
                {
                    folderId = selections.getObject("r_object_id").toString();
                    break;
                }
            }
        }

        // A missing selection and an empty id are treated the same way: a non-fatal error is
        // reported, the component is marked invalid, and validation fails.
        if ( folderId == null || folderId.length() == 0 )
        {
            ErrorMessageService.getService().setNonFatalError(getNlsClass(), "MSG_ERR_NO_FOLDER_SELECTED", this, null, null);
            setInvalid();
            return false;
        }
        else
        {   
            // make sure user has write access to the selected folder
            try
            {
                // The repository configuration's folder_security flag decides whether write access
                // is checked at all; when it is false, any selected folder is accepted.
                boolean bSecurityEnabled = getDfSession().getDocbaseConfig().getBoolean("folder_security");
                // extended permit bit accepted in place of the write permit
                int iWriteAccess = 1048576;

                if ( !bSecurityEnabled )
                {
                    // no further checks need to be performed
                    return true;
                }
                else
                {   
                    // The folder passes if its basic permit is at least 6, or if the login user's
                    // extended permit contains every bit of iWriteAccess. For example, a permit of
                    // 3 passes only when that extended bit is set.
                    IDfFolder folder = (IDfFolder)getDfSession().getObject(new DfId(folderId));
                    // permit level 6 is write
                    if ( folder.getPermit() >= 6 
                        || (folder.getXPermit(getDfSession().getLoginUserName()) & iWriteAccess) == iWriteAccess )
                    {
                        return true;
                    }
                }
            }
            catch(DfException dfe)
            {
                // swallow for the moment
                return true;
            }

            // no write access
            ErrorMessageService.getService().setNonFatalError(getNlsClass(), "MSG_ERR_FOLDER_NO_WRITE_ACCESS", this, null, null);
            // Reached only when folder security is enabled and neither permit test passed, so the
            // user sees the no-write-access message and validation fails.
            setInvalid();
            return false;
        }
    }    //-------------------------------------------------------------------------------------------
}
