/*
 * Lets a user choose a logo image, either a local file or a repository document, and places it in
 * the current application's Logo folder. The caller form then receives the logo's path as either
 * the top-bar logo or the login logo. The two radio buttons show one of two panels. The locator
 * dialog stores the chosen document id in m_objectId for later use. On commit, getIsValid gates
 * saveLogoFile, which imports or copies the file, creating the folder if needed. The resulting
 * path is written into the caller's init args under a key chosen by the "action" init argument.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.TopBarData;
import com.seldevia.operations.IDfCopyNode;
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.File;
import java.util.Map;

public class ImportLogo extends Component
{
    public static final String SELECT_FROM_LOCAL = "selectFromLocal";
    public static final String SELECT_FROM_REPO = "selectFromRepo";
    public static final String SELECT_FROM_LOCAL_PANEL = "selectFromLocalPanel";
    public static final String SELECT_FROM_REPO_PANEL = "selectFromRepoPanel";
    public static final String LOGO_FILE = "logoFile";
    public static final String FILE_BROWSE = "fileBrowse";

    public static final String TOPBAR_LOGO_PATH = "logoPath";
    public static final String LOGIN_LOGO_PATH = "loginLogoPath";
    public static final String ARG_ACTION = "action";

    /**
     * Id of the document picked in the locator. It is null until onReturnFromImageSelection runs,
     * and getIsValid rejects the repository source while it is null.
     */
    private String m_objectId = null;

    /**
     * Shows the panel that matches the clicked radio button and hides the other. It also puts a
     * "handleClick" marker into the init args, so that onRender stops hiding both panels on later
     * renders.
     */
    public void handleClick(Control control, ArgumentList args){
        Panel fromLocal = (Panel)getControl(SELECT_FROM_LOCAL_PANEL, Panel.class);
        Panel fromRepo = (Panel)getControl(SELECT_FROM_REPO_PANEL, Panel.class);
        Radio radio = (Radio)control;
        String controlId = radio.getName();
        ArgumentList arglist = getInitArgs();
        if (controlId.equals(SELECT_FROM_LOCAL))
        {
            fromLocal.setVisible(true);
            fromRepo.setVisible(false);
            arglist.add("handleClick", "handleClick");
        } else if (controlId.equals(SELECT_FROM_REPO))
        {
            fromRepo.setVisible(true);
            fromLocal.setVisible(false);
            arglist.add("handleClick", "handleClick");
        }
    }

    public void onRender(){
        super.onRender();

        Panel fromLocal = (Panel)getControl(SELECT_FROM_LOCAL_PANEL, Panel.class);
        Panel fromRepo = (Panel)getControl(SELECT_FROM_REPO_PANEL, Panel.class);
        ArgumentList arglist = getInitArgs();

        // With no marker, no radio has been clicked yet, so neither source panel is shown.
        Object o = arglist.get("handleClick");
        if ( o == null) {
            fromRepo.setVisible(false);
            fromLocal.setVisible(false);
        }

    }

    public void launchImageLocatorForLogoSelection(Control control,  ArgumentList arglist) {

        // Opens the locator as a nested component; when it closes, its result is delivered to
        // onReturnFromImageSelection.
        setComponentNested("logofilelocator", arglist, getContext(), new FormActionReturnListener(this, "onReturnFromImageSelection"));
    }


    public void onReturnFromImageSelection(Form form, Map returnValueMap) {
        if (returnValueMap == null)
            return;
        LocatorItemResultSet locatorItemResultSet = (LocatorItemResultSet) returnValueMap.get("_locator_sel");
        // Only the first selected row is used; its object id is kept for saveLogoFile and its name
        // is shown in the logo field.
        if (locatorItemResultSet != null && locatorItemResultSet.first())
        {
            m_objectId = locatorItemResultSet.getObject("r_object_id").toString();
            String name = locatorItemResultSet.getObject("object_name").toString();
            Text logoField = (Text)getControl(LOGO_FILE, Text.class);
            logoField.setValue(name);
        }
    }

    /**
     * Maps the extension after the last dot to the format name used for import; for example
     * "logo.JPG" gives "JPG", which maps to "jpeg". Any other extension, such as "bmp", gives
     * null, which the caller treats as an invalid image. A name without a dot is compared as a
     * whole, because lastIndexOf returns -1 and the substring then starts at 0.
     */
    private String getFileType(String path){
        String type = path.substring(path.lastIndexOf(".") + 1);
        String dmFileType = null;

        if (type !=  null) {
            if (type.equalsIgnoreCase("gif"))
                dmFileType = "gif";
            else if (type.equalsIgnoreCase("jpg"))
                dmFileType = "jpeg";
            else if (type.equalsIgnoreCase("png"))
                dmFileType = "png";
        }

        return dmFileType;
    }


    /**
     * Returns the repository path of the saved logo, e.g. app "Claims" and file "Top.png" give
     * "/System/Applications/Claims/Logo/top.png"; returns "" when a refused file type or a
     * repository error is reported as a non-fatal message.
     */
    private String saveLogoFile() {
        String fileName = "";
        String retVal = "";
        String appName = (String)SessionState.getAttribute("app");
        //get the path of the logo folder
        String sLogoFolder = "/System/Applications/" + appName + "/Logo";
        
        try{
            Radio fromLocal = (Radio)getControl(SELECT_FROM_LOCAL, Radio.class);
            Radio fromRepo = (Radio)getControl(SELECT_FROM_REPO, Radio.class);
            String fileType =  null;
            if(fromLocal.getValue()){
                FileBrowse fileBrowse = (FileBrowse) getControl(FILE_BROWSE, FileBrowse.class);
                String filePath = fileBrowse.getValue();
                if (filePath != null){
                    filePath = filePath.trim();
                    // Keeps only the part after the last backslash, in lower case; for example
                    // "C:\img\Top.png" becomes "top.png".
                    fileName = filePath.substring(filePath.lastIndexOf("\\") + 1).toLowerCase();

                    fileType = getFileType(fileName);
                    if (fileType != null ){
                        // An existing logo with the same name is removed first. If that removal
                        // fails, the new file gets an "I" prefix, so "top.png" is imported as
                        // "itop.png" after the lowercasing below.
                        if (!doDeleteExistingFile( sLogoFolder, fileName )) {
                            // if existing file could not be deleted then rename
                            // the new logo file name with prefix "I"
                            fileName  = "I" + fileName;
                        }
                        File logoFile = fileBrowse.getFile(); //get the file system file
                        // getCanonicalPath can throw an IOException, which the generic catch below
                        // rethrows as a WrapperRuntimeException rather than reporting it as a
                        // non-fatal message.
                        String sLocalFilePathName = logoFile.getCanonicalPath();

                        //lowercase fileName before it is used to import
                        fileName = fileName.toLowerCase();
                        doImport(sLogoFolder, sLocalFilePathName, fileName, fileType);
                    }else{
                        //if type maps to null, it is not a valid image file
                        fileName = "";
                        ErrorMessageService.getService().setNonFatalError(this, "MSG_ERR_INVALID_IMAGE_FILE", null);
                    }
                }
            }else if (fromRepo.getValue()){
                // m_objectId is non-null here when called from onCommitChanges, because getIsValid
                // requires it for the repository source.
                IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new DfId(m_objectId));

                fileName = sysObject.getObjectName();
                doCopy(sLogoFolder, sysObject);
            }else{
                //neither local nor repo is selected, it is not a valid source
                ErrorMessageService.getService().setNonFatalError(this, "MSG_ERR_INVALID_IMAGE_SOURCE", null);
            }
            // When no source is selected, or the file type is rejected, there is no file name and
            // "" is returned.
            if (fileName.length() > 0)
                retVal = sLogoFolder + "/" + fileName;
        } catch (DfException e) {
            // A repository failure leaves retVal as "", because the path is only assigned after
            // the import or copy returns.
            ErrorMessageService.getService().setNonFatalError(this, "MSG_IMPORTLOGO_SAVE_FILE_ERROR", null);
            if (Trace.COMPONENT) Trace.println("ImportLogo: saveLogoFile() error when import/copy logo file to logo folder: " + sLogoFolder + ": " + e);
        } catch (Exception e){
            throw new WrapperRuntimeException(e);
        }
        return retVal;
    }

    /**
     * Puts the path already stored in the application's top-bar configuration back into the
     * caller's init args, under the key that matches the action. This drops any path set by an
     * earlier commit in the same session. The "action" init argument must be present, since equals
     * is called on it directly.
     */
    public boolean onCancelChanges() {
        String appName = (String)SessionState.getAttribute("app");
        try{
            TaskSpaceApplicationManager appManager = TaskSpaceUtil.getApplicationManager(appName, getCurrentDocbase());
            TopBarData applicationTopBarData = appManager.getTopBarData();

            if(applicationTopBarData != null){
                Form callerForm = getTopForm().getCallerForm();
                ArgumentList returnArgs = callerForm.getInitArgs();

                String action = getInitArgs().get(ARG_ACTION);
                if(action.equals("importloginlogo")){
                    String sFullPathName = applicationTopBarData.getLoginLogoPath();
                    if(returnArgs.get(LOGIN_LOGO_PATH) != null){
                        returnArgs.replace(LOGIN_LOGO_PATH, sFullPathName);
                    }else{
                        returnArgs.add(LOGIN_LOGO_PATH, sFullPathName);
                    }
                }else if(action.equals("importlogo")){
                    String sFullPathName = applicationTopBarData.getLogoImageFilePath();
                    if(returnArgs.get(TOPBAR_LOGO_PATH) != null){
                        returnArgs.replace(TOPBAR_LOGO_PATH, sFullPathName);
                    }else{
                        returnArgs.add(TOPBAR_LOGO_PATH, sFullPathName);
                    }
                }
            }
        } catch (ConfigServiceException e){
            throw new WrapperRuntimeException(e);
        }
        return true;
    }

    /**
     * saveLogoFile never returns null, so whenever a caller form exists its argument is written,
     * even as "" when nothing was saved. The value is "" also when getIsValid fails and
     * saveLogoFile is skipped. It always returns true.
     */
    public boolean onCommitChanges() {
        String sLogoName="";
        if(getIsValid())
        {
            //save logo file to server logo folder
            sLogoName = saveLogoFile();
        }

        //Store the returned logo path into the initArgs of the caller component,
        //either as the login logo path or as the topbar logo path
        Form callerForm = getTopForm().getCallerForm();
        ArgumentList returnArgs = callerForm != null ? callerForm.getInitArgs() : null;
        if(sLogoName != null){
            Form tempForm = getTopForm().getCallerForm();
            if(tempForm != null){
                String action = getInitArgs().get(ARG_ACTION);

                if(action.equals("importloginlogo")){
                    if(returnArgs.get(LOGIN_LOGO_PATH) != null){
                        returnArgs.replace(LOGIN_LOGO_PATH, sLogoName);
                    }else{
                        returnArgs.add(LOGIN_LOGO_PATH, sLogoName);
                    }
                }else if(action.equals("importlogo")){
                    if(returnArgs.get(TOPBAR_LOGO_PATH) != null){
                        returnArgs.replace(TOPBAR_LOGO_PATH, sLogoName);
                    }else{
                        returnArgs.add(TOPBAR_LOGO_PATH, sLogoName);
                    }
                }
            }
        }
        return true;

    }

    /**
     * Valid only when a source radio is selected and that source has a value: a non-empty browse
     * path for a local file, or a locator selection for a repository file.
     */
    public boolean getIsValid()
    {
        boolean isValid = true;

        Radio fromLocal = (Radio)getControl(SELECT_FROM_LOCAL, Radio.class);
        Radio fromRepo = (Radio)getControl(SELECT_FROM_REPO, Radio.class);
        if(fromLocal.getValue()){
            FileBrowse fileBrowse = (FileBrowse) getControl(FILE_BROWSE, FileBrowse.class);
            String filePath = fileBrowse.getValue();
            if (filePath == null || filePath.length() < 1)
            {
                isValid = false;
            }
        }else if(fromRepo.getValue()){
            if (m_objectId == null)
            {
                isValid = false;
            }
        }else{
            isValid = false;
        }
        return isValid;
    }

    /**
     * Imports the local file into the Logo folder under the given name and format. If the folder
     * is missing it is created and looked up again; if it still cannot be found, a DfException is
     * thrown.
     */
    private void doImport(String sLogoFolder, String sLocalFilePathName, String sFileName, String sFileType) throws DfException 
    {
        IDfSession session = getDfSession();
        IDfClientX dfClientX = new DfClientX();

        IDfFolder folder = session.getFolderByPath(sLogoFolder);
        if (folder == null){ 
            createLogoFolder(session,sLogoFolder);
            folder = session.getFolderByPath(sLogoFolder);
            if (folder == null){ 
	             throw new DfException("Folder: "  + sLogoFolder + " does not exist in the Repository!");
            }
        }
        
        IDfImportOperation importOp = dfClientX.getImportOperation();
        importOp.setSession(session);
        importOp.setDestinationFolderId(folder.getObjectId());
        IDfImportNode node = (IDfImportNode) importOp.add(sLocalFilePathName);
        node.setNewObjectName(sFileName);
        node.setFormat(sFileType);
        executeOperation(importOp);
    }
    /**
     * Copies a repository document into the Logo folder under its own name. The lookup below finds
     * a document with that name in the folder. If it is the source document itself, the copy is
     * skipped. Otherwise that document is deleted first, and the result of the deletion is not
     * checked.
     */
    private void doCopy(String sLogoFolder, IDfSysObject sysObject) throws DfException{
        boolean existed = false;
        IDfSession session = getDfSession();
        IDfClientX dfClientX = new DfClientX();
        String sFileName  = sysObject.getObjectName();

        IDfFolder folder = session.getFolderByPath(sLogoFolder);
        if (folder == null){ 
        	 createLogoFolder(session,sLogoFolder);
             folder = session.getFolderByPath(sLogoFolder);
             if (folder == null){ 
 	             throw new DfException("Folder: "  + sLogoFolder + " does not exist in the Repository!");
             }
        }
        
        IDfSysObject existingObj =
            (IDfSysObject)session.getObjectByQualification("dm_document "
                                                           + "where object_name = " + "'" + sFileName.replace("'", "''") + "'"
                                                           + " and " + "FOLDER(ID('" +
                                                           folder.getObjectId() + "'))");
        if (existingObj != null){
            if (existingObj.getObjectId().compareTo(sysObject.getObjectId()) == 0 ){
                existed = true;
            } else {
                doDeleteExistingFile(sLogoFolder, sFileName);
            }
        }
        if (!existed){
            IDfCopyOperation copyOp = dfClientX.getCopyOperation();
            copyOp.setSession(session);
            copyOp.setDestinationFolderId(folder.getObjectId());
            IDfCopyNode node = (IDfCopyNode) copyOp.add(sysObject);
            node.setDestinationFolderId(folder.getObjectId());
            node.setNewObjectName(sFileName);
            executeOperation(copyOp);
        }
    }
    
    /**
     * Deletes the document with the given name from the logo folder, if present.
     * Returns false if the deletion failed.
     */
    private boolean doDeleteExistingFile( String sLogoFolder, String sFileName ) throws DfException {
    	// default return true, also when there is nothing to delete
    	boolean succeeded = true;
    	try {
    		if ((sFileName != null) && ( sLogoFolder != null)) {
        		IDfSession session = getDfSession();
        		IDfClientX dfClientX = new DfClientX();
        		IDfFolder folder = session.getFolderByPath (sLogoFolder);
        		if (folder != null) {
        			IDfSysObject existingObj = (IDfSysObject)session.getObjectByQualification("dm_document "
        					+ "where object_name = " + "'" + sFileName.replace("'", "''") + "'"
        					+ " and " + "FOLDER(ID('" +
        					folder.getObjectId() + "'))");
        			if (existingObj != null){
            			IDfDeleteOperation deletedop = dfClientX.getDeleteOperation ();
            			deletedop.setVersionDeletionPolicy (2);
            			deletedop.add (existingObj);
            			executeOperation(deletedop); 
            		}
        		}
    		}
    	} catch ( Exception e ) {
    		succeeded = false;
    	}
		return succeeded;
	}
	
    /**
     * Splits the path at its last slash; for example "/System/Applications/Claims/Logo" gives the
     * folder name "Logo", linked under "/System/Applications/Claims".
     */
    private void createLogoFolder(IDfSession session, String path) throws DfException
    {
        IDfFolder folder = (IDfFolder)session.newObject("dm_folder");
        int sepIndex = path.lastIndexOf("/");
        String folderName = path.substring(sepIndex+1);
        String parentFolderPath = path.substring(0, sepIndex);
        folder.setObjectName(folderName);
        folder.link(parentFolderPath);
        folder.save();
    }
    
    /**
     * Returns quietly when the operation succeeds. Otherwise it joins every reported error
     * message, with no separator, into one DfException; if no errors are listed, the message is
     * "".
     */
    private void executeOperation(IDfOperation op) throws DfException {
        if (op.execute())
            return;
        IDfList errors = op.getErrors();
        IDfOperationError err = null;
        String errMsg = "";
        for (int i = 0; i < errors.getCount(); i++)
        {
            err = (IDfOperationError)errors.get(i);
            errMsg += err.getMessage();
        }
        throw new DfException(errMsg);
    }
}
