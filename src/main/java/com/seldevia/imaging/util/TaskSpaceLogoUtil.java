/*
 * Copies the login and topbar logo documents from the repository into a local logo directory, then
 * records their file names in a properties file. exportLogoFileFromRepository first checks both
 * repository paths with isValidLogoFilePath and stops without writing anything if either is
 * rejected. It then splits each accepted path into folder and document name, exports each named
 * document through doExport, and finally calls writeLogoProperties. The properties file is updated
 * even when an export was skipped or failed, because doExport only traces those problems.
 */
package com.seldevia.imaging.util;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.webcomponent.library.imaging.login.ImgMgrLogin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class TaskSpaceLogoUtil {
    public static final String PATH_SYSTEM_APPLICATIONS = "/System/Applications/";      
    public static final String PATH_LOGO = "/Logo";
    

    /**
     * Null and empty paths are accepted and mean "no logo". Any other path must sit directly
     * inside /System/Applications/<app>/Logo/, where app is the session's app attribute. With no
     * app attribute, every non-empty path is rejected.
     */
    public boolean isValidLogoFilePath(String logoFilePath)
    {
    	boolean bIsValidLogoFilePath = false;
    	
    	if(logoFilePath == null) {
    		bIsValidLogoFilePath = true;  //we allow null
    	} else {
    		if(logoFilePath.length() < 1) {
    			bIsValidLogoFilePath = true;  //we allow empty
    		} else {
    			String appName = (String)SessionState.getAttribute("app");
       		    if(appName != null && appName.length() > 0) {
       		    	String validLogoFilePathBegin = PATH_SYSTEM_APPLICATIONS + appName + PATH_LOGO + "/";
       		    	// Requiring the path to be strictly longer than the prefix means the prefix
       		    	// alone, with no file name, is rejected.
       		    	if((logoFilePath.length() > validLogoFilePathBegin.length())) { 
       		    		String beginSubstring = (String)logoFilePath.subSequence(0, validLogoFilePathBegin.length());
       		    		if(validLogoFilePathBegin.equals(beginSubstring))  {      		    			
       		    			int lastSlashPos = validLogoFilePathBegin.lastIndexOf("/");
       		    			// The last slash must be the prefix's own trailing slash. With app X,
       		    			// /System/Applications/X/Logo/a.png is accepted, but
       		    			// /System/Applications/X/Logo/sub/a.png is rejected because its last
       		    			// slash is further right.
       		    			if(lastSlashPos == logoFilePath.lastIndexOf("/")) {
       		    				bIsValidLogoFilePath = true;
       		    			}
       		    		}
       		    	}
       		    }
    		}    		
    	}   
    	
    	return bIsValidLogoFilePath;    	
    }
    
    public void exportLogoFileFromRepository(IDfSession session, String nodeIdentifier, String login, String topbar)
            throws DfException, IOException
    {
    	String logoPropertyFilePath = ImgMgrLogin.getLogoPropertyFilePath();
    	File directory = new File(logoPropertyFilePath);
        // The local directory is created before the paths are validated, so it exists even when an
        // invalid path ends the call early.
        if (!directory.exists()) {
            try {
            	directory.mkdirs();
            } catch (SecurityException se) {
            	DfLogger.error(this, "exportLogoFileFromRepository: fial to craete directory: " + logoPropertyFilePath, null, null);
                throw se;
            }
        }
        
        if(!isValidLogoFilePath(login)) {
        	DfLogger.warn(this, "exportLogoFileFromRepository: Invalid loginLogoFilePath=" + login + " Do nothing! ", null, null);
        	return;
        }
        
        if(!isValidLogoFilePath(topbar)) {
        	DfLogger.warn(this, "exportLogoFileFromRepository: Invalid topbarLogoFilePath=" + topbar + " Do nothing!", null, null);
        	return;
        }
        
        String pathPropertyFileName = ImgMgrLogin.getLogoPropertyFileName(nodeIdentifier);
        String loginFolderPath = null, loginName = null;
        String topbarFolderPath = null, topbarName = null;
        if (login != null && login.length()>0){
            // An accepted non-empty path always starts with the prefix, so a slash is always found
            // here. For example, /System/Applications/X/Logo/a.png splits into folder
            // /System/Applications/X/Logo and name a.png.
            int pos = login.lastIndexOf('/');
            loginFolderPath = login.substring(0, pos);
            if(loginFolderPath.indexOf('/') != 0)
                loginFolderPath = "/" + loginFolderPath;
            pos = login.lastIndexOf('/');
            loginName = login.substring(pos +1);
        }
        if (topbar != null && topbar.length()>0){                        
            int pos = topbar.lastIndexOf('/');
            topbarFolderPath = topbar.substring(0, pos);
            if(topbarFolderPath.indexOf('/') != 0)
                topbarFolderPath = "/" + topbarFolderPath;
            pos = topbar.lastIndexOf('/');
            topbarName = topbar.substring(pos +1);
        }
        // A name is empty only when the path was null or empty. It is then set to "", so the
        // property below is still written, as the logo path followed by a slash.
        if (loginName != null && loginName.length() >0)
            doExport(session, loginFolderPath, loginName, logoPropertyFilePath);
        else loginName = "";

        if (topbarName != null && topbarName.length() >0)
            doExport(session, topbarFolderPath, topbarName, logoPropertyFilePath);
        else topbarName = "";

        // Both names are non-null at this point, so both logo properties are always rewritten.
        writeLogoProperties(pathPropertyFileName, loginName, topbarName);
    }
    
    /**
     * Exports one document from the given folder into rootLocation. A missing folder or document
     * is traced and the method returns without throwing.
     */
    private void doExport(IDfSession session, String folderPath, String name, String rootLocation)
            throws DfException
    {
        String fileName = rootLocation + "/" + name;
        File file = new File(fileName);
        // Any earlier local copy is deleted first so that the export writes a fresh file. A failed
        // delete is only traced.
        if (file.exists())
        {
            if (!file.delete())
            {
                Trace.error("fail to delete the file: " + fileName, null);
            }    
        }
        IDfClientX clientX = new DfClientX();
        IDfFolder fldr = session.getFolderByPath(folderPath);
        if (fldr == null)
        {
            Trace.error("Folder or cabinet " + folderPath + " does not exist in the Repository!", null);
            return;
        }
        // The document is matched by name within that exact folder, with single quotes doubled for
        // the DQL literal.
        IDfSysObject sysObject = (IDfSysObject)session.getObjectByQualification("dm_document where object_name = '" + name.replace("'", "''") + "' and FOLDER(ID('" + fldr.getObjectId() + "'))");
        if (sysObject == null)
        {
            Trace.error("Document " + name + " does not exist in folder " + folderPath, null);
            return;
        }
        IDfExportOperation expOp = clientX.getExportOperation();
        expOp.setDestinationDirectory(rootLocation);
        IDfExportNode expNode = (IDfExportNode)expOp.add(sysObject);
        // A failed export does not throw. All error messages are joined with no separator into one
        // trace entry.
        if (!expOp.execute())
        {
            IDfList errorList = expOp.getErrors();
            String sMessage = "";
            for (int index = 0; index < errorList.getCount(); index++)
            {
                IDfOperationError error = (IDfOperationError)errorList.get(index);
                sMessage += error.getMessage();
            }
            Trace.error(sMessage, null);
        }
    }
    
    /**
     * Updates the two logo keys in the properties file and keeps every other key already in it. A
     * null location does nothing.
     */
    private void writeLogoProperties(String propFileLoc, String loginFileName, String topbarFileName) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            if (propFileLoc != null)
            {
                Properties props = new Properties();
                // Backslashes are normalised to forward slashes before the File is built.
                propFileLoc = propFileLoc.replace('\\', '/');
                File file = new File(propFileLoc);
                
                // An existing file is loaded first so that its other entries survive the rewrite.
                // Otherwise a new file is created holding only the logo keys.
                if (file.exists()){
                	in = new FileInputStream(file);
                	props.load(in);
                	in.close();
                	in = null;
                }
                
                // Each value is the logo path joined with the bare file name, for example
                // <logoPath>/a.png.
                if (loginFileName != null){
                    props.remove("loginlogofilepath");
                    props.setProperty("loginlogofilepath", ImgMgrLogin.getLogoPath() + "/" + loginFileName);
                }
                if (topbarFileName != null){
                    props.remove("topbarlogofilepath");
                    props.setProperty("topbarlogofilepath", ImgMgrLogin.getLogoPath() + "/" + topbarFileName);
                }
                out = new FileOutputStream(file);
                props.store(out, null);
                out.flush();
            }
        }
        catch (Exception e)
        {
            if (com.seldevia.web.form.Trace.isTracingEnabled())
            {
                com.seldevia.web.form.Trace.error("Failed to update logo file name(s) in: " + propFileLoc, e);
            }
        }
        finally{
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

}
