/*
 * Exports selected message archive objects to the client as .msg files before the regular export
 * transfer runs. preProcess runs the inherited preparation and hands the export operation, package
 * and session to launchConverter. That method walks the operation's nodes and, for each object of
 * type dm_message_archive or a subtype, exports the message into a fresh temporary subdirectory of
 * the server content location. It then builds a client target path from the package destination
 * directory and the ancestor folder names, sends the files through invokeEefToMailMsgRequest, and
 * deletes the temporary directory. Afterwards the matching nodes are removed from the operation
 * and their package items lose their file, so the normal export does not transfer them again.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfExportPackage;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.services.message.IMessageExportConfig;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageService;
import com.seldevia.services.message.IMessagingFactory;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.transport.IResponseError;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IRequestResponseIterator;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.requests.impl.EefToMailMsgRequest;
import com.seldevia.ucf.server.transport.requests.impl.ValidateFilePathRequest;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.ucf.LaunchAppProcessor;
import com.seldevia.web.formext.docbase.FolderUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LaunchConverter extends LaunchAppProcessor
{
	/**
	 * Applied by createValidBaseFileName to both the temporary export subdirectory name and the
	 * client .msg file name; longer names are truncated to this many characters.
	 */
	private static final int FILE_NAME_MAX_LENGTH = 245; // max length of a generated file name
	
    public LaunchConverter()
    {
    }

    public void preProcess(IServiceOperation operation) throws ContentTransferException
    {
        // The inherited preparation runs before the operation, package and session are read from
        // the base processor; the three checked conversion exceptions are each wrapped in
        // ContentTransferException, the only checked exception this override declares.
        super.preProcess(operation);
        IDfExportOperation dfOperation = (IDfExportOperation) getOperation().getDfOperation();
        try {
            handleLaunchConverter(dfOperation);
        } catch (TransportException e) {
            throw new ContentTransferException(e);
        } catch (DfException e) {
            throw new ContentTransferException(e);
        } catch (UCFException e) {
            throw new ContentTransferException(e);
        }
    }

    /**
     * Casts the base processor's package to an export package and discards the client path
     * returned by launchConverter.
     */
    protected void handleLaunchConverter(IDfExportOperation dfOperation) throws ContentTransferException,
            UCFException, DfException {
        launchConverter(dfOperation,
                (IDfExportPackage) getDfPackage(), getUcfSession());
    }

    /**
     * Convenience overload that always validates the client target path before the message is
     * written.
     */
    protected static String launchConverter(IDfExportOperation dfOperation,
            IDfExportPackage dfPackage, IServerSession serverSession) throws UCFException,
            DfException {
        return launchConverter(dfOperation, dfPackage, serverSession, false);
    }

    /**
     * Returns the client path reported for the last message archive converted, or null when the
     * operation has no nodes or none of them is a message archive.
     */
    protected static String launchConverter(IDfExportOperation dfOperation,
            IDfExportPackage dfPackage, IServerSession serverSession, boolean skipPathValidation) throws UCFException, DfException {
        IDfList listNodes = dfOperation.getNodes();
        // Keyed by object id because the later pass over package items exposes only ids, and the
        // id is needed to find the node to remove.
        HashMap<IDfId, IDfExportNode> mapStandardEmails = new HashMap<IDfId, IDfExportNode>();
        String filePath = null;
        if (listNodes.getCount() > 0) {
        	for (int i = 0; i < listNodes.getCount(); i++) {
            IDfExportNode node = (IDfExportNode)listNodes.get(i);
            IDfSysObject sysObject = (IDfSysObject)node.getObject();
                // The type name is matched case-insensitively, and any subtype also qualifies;
                // nodes of other types stay in the operation untouched.
                if ((sysObject.getTypeName().compareToIgnoreCase("dm_message_archive") == 0) || (sysObject.getType().isSubTypeOf("dm_message_archive"))) {
                    // standard structured email
                	
                	// keep a map of all exportNodes for subsequent removal from dfOperation
                    mapStandardEmails.put(sysObject.getObjectId(), node);
                	
                	// get messenger
                    IDfSession session = sysObject.getSession();
                    // A message service module is created per archive node, bound to that object's
                    // repository and session manager.
                    IMessageService messageService = (IMessageService) DfClient.getLocalClient().newModule(
                            session.getDocbaseName(), IMessageService.class.getName(), session.getSessionManager());
                	
                    //create an exporter that transforms .eml to .msg
                    IMessagingFactory messagingFactory = messageService.getMessagingFactory();
                    IMessageExportConfig exportConfig = messagingFactory.createMessageExportConfig();
                	
                    String messageId = sysObject.getString("message_id");
                    // The archive is identified only by its message_id attribute; resolve looks it
                    // up through the object's own session before the export.
                    IMessageIdentities messageIdentities = messagingFactory.createMessageIdentities(null, messageId);
                    messageIdentities.resolve(session);
                    
                    // Each message gets its own directory under the server content location, so
                    // output files of different messages never mix in one listing.
                    File export_dir = getUniqueSubdir(ContentTransferConfig.getConfig().getServerContentLocation().getAbsolutePath(), messageId);
                    exportConfig.setOutputDirectory(export_dir.getAbsolutePath());
                	
                    //Do transformation from .eml to .msg
                    URL exportedArchiveUrl = messageService.exportMessageURL(messageIdentities, exportConfig);
                    
                    // Every file the export wrote is collected, so side files travel to the client
                    // together with the main message.
                    String[] fileNames = export_dir.list();  // get names of transformation output files in current directory
                    List fileList = new ArrayList(fileNames.length);
                    String mainMsgUrl_PathStr = exportedArchiveUrl.getPath();
                    // the main msg file comes first in the list
                    File msgFile_frmURL = new File(mainMsgUrl_PathStr);
                    fileList.add(msgFile_frmURL);
                    
                    for (int k=0; k< fileNames.length; k++) // add the other output files after the main .msg file
                    {
                    	File f = new File(export_dir, fileNames[k]);
                        // File.compareTo compares abstract path strings, so a listed file is left
                        // out only when its path matches the URL path exactly; this keeps the main
                        // file from appearing twice.
                        int fvsurlPath = f.compareTo(msgFile_frmURL);
                        if (fvsurlPath != 0) 
                             fileList.add(f);
                    }

                    // Create new path and filename for the .msg file
                    com.seldevia.operations.contentpackage.IDfClientFile file = dfPackage.getDestinationDirectory().getClientFile();
                    // The client path is assembled with backslash separators, starting from the
                    // package's destination directory.
                    String dirPath = file.getFullPath();
                    String msgFileName = sysObject.getObjectName();
                    
                    
                    // For example "Report" becomes "Report.msg" and "Report.msg" is kept; the
                    // check is case-sensitive, so "Report.MSG" becomes "Report.MSG.msg".
                    if (!msgFileName.endsWith(".msg")) {
                        // only append .msg if not already present in the object name
                        msgFileName = msgFileName + ".msg";
                    }
                    
                    // cleanup string, replace it with a character or a substring that is valid for the file system
                    String cleanMsgFileName = createValidBaseFileName(msgFileName);
                    
                    String destDirPath = "";
                    // Walks from the node's parent up to the root, prepending each folder's name
                    // and a backslash, so a message in folder B inside folder A yields "A\B\";
                    // non-folder ancestors add nothing, and folder names are not sanitised.
                    IDfExportNode parentExportNode = (IDfExportNode) node.getParent();
                    while (parentExportNode != null) {
                    	IDfSysObject parentObj = parentExportNode.getObject();
                    	if (FolderUtil.isFolderType(parentExportNode.getObjectId().getId())) {
                    		// include subfolder in new directory hierarchy of export
                    		destDirPath = parentObj.getObjectName() + "\\" + destDirPath;
                    	}
                    	// move one level up hierarchically in operations node tree
                    	parentExportNode = (IDfExportNode) parentExportNode.getParent();
                    }
                    
                    String targetFileName;
                    // A non-empty destDirPath already ends in a backslash, so the name is appended
                    // directly: dirPath "C:\out", destDirPath "A\" and "Mail.msg" give
                    // "C:\out\A\Mail.msg".
                    if (destDirPath != null && destDirPath.length() > 0) {
                    	targetFileName = dirPath + "\\" + destDirPath + cleanMsgFileName;
                    }
                    else {
                    	targetFileName = dirPath + "\\" + cleanMsgFileName;
                    }
                    
                    // now save to target location
                    filePath = invokeEefToMailMsgRequest(serverSession, fileList, "msg", targetFileName, skipPathValidation);

                    deleteDir(export_dir);  // delete all files in the export_dir
                } // end of handling structured emails
        } // END OF LOOP OVER ALL SELECTED EXPORT NODES
        	
            // Now remove the standard email exportnodes.
            if (mapStandardEmails != null && mapStandardEmails.size() > 0) {
                // the standard emails are part of message archive packages and need to be removed
                // from the content package i.e. removed from operation and accompanying content data
                IDfEnumeration items = dfPackage.getRootLevelItems();
                // Only root-level outbound package items with a non-directory file are checked; a
                // match is removed from the operation and the map, and its file is set to null so
                // the package no longer carries that content.
                while (items.hasMoreElements()) {
                    Object next = items.nextElement();
                    if (!(next instanceof IDfOutboundPackageItem)) continue;
                    IDfOutboundPackageItem item = (IDfOutboundPackageItem) next;
                    IDfClientServerFile file = item.getFile();
                    if (file == null || file.isDirectory()) continue;

                    IDfId objectId = item.getObjectId();
                    if (mapStandardEmails.containsKey(objectId)) {
                        // remove export node
                    	dfOperation.removeNode(mapStandardEmails.get(objectId));
                        // remove from local map
                        mapStandardEmails.remove(objectId);
                        // remove content package object
                        item.setFile(null);
                    }
                }

                // remove the leftover email nodes from the operation
                for (IDfExportNode leftoverNode : mapStandardEmails.values()) {
                    // These are archive nodes whose package item was not at root level, had no
                    // file or was a directory; only the operation node is removed here.
                    dfOperation.removeNode(leftoverNode);
                }
            }

            
        }
        return filePath;
    }

    /**
     * With validation, two round trips are made: the requested path is validated first, and the
     * path returned by that response becomes the conversion target; with skipPathValidation the
     * requested path is used directly. Either way the first parameter of the conversion response
     * is returned.
     */
    public static String invokeEefToMailMsgRequest(IServerSession session, List fileList, String fileExtension, String file, boolean skipPathValidation) throws UCFException
    {
        String newFileName = null;
        if (!skipPathValidation)
        {
            // The request also carries a generated name made of "dctm_", the current time in
            // milliseconds, a dot and the extension; it is queued and sent by execute, and only
            // the first response is read.
            session.addRequest(new ValidateFilePathRequest(session, file, "dctm_" + Long.toString((new Date()).getTime()) + '.' + fileExtension, skipPathValidation));
            IRequestResponseIterator it = session.execute();
            IServerResponse serverResponse = it.next().getResponse();
            checkResponseForErrors(serverResponse);
            // The first response parameter replaces the requested path as the target of the
            // conversion request.
            newFileName = (String)serverResponse.getParameters()[0].getValue();
            session.addRequest(new EefToMailMsgRequest(session, fileList.iterator(), fileExtension, newFileName));
        }
        else
            session.addRequest(new EefToMailMsgRequest(session, fileList.iterator(), fileExtension, file));
        IRequestResponseIterator it = session.execute();
        IServerResponse serverResponse = it.next().getResponse();
        checkResponseForErrors(serverResponse);
        // The conversion response's first parameter is what callers receive as the written client
        // file path.
        file = (String)serverResponse.getParameters()[0].getValue();
        return file;
    }

    private static void checkResponseForErrors(IServerResponse response) throws UCFException
    {
        // Only the first error is turned into a UCFException carrying its code and message; any
        // further errors are not reported.
        if(response.getErrorCount() > 0)
        {
            IResponseError error = response.getErrors()[0];
            throw new UCFException(error.getCode(), error.getMessage());
        }
    }
    
    
    protected static File getUniqueSubdir(String parentDir, String subDir)
    {
    	int f=0;
    	// keep the subdirectory a single name directly below parentDir
    	String dirName = createValidBaseFileName(subDir);
    	// A name made only of dots and spaces, such as "..", would otherwise refer to a parent or
    	// current directory, so "Untitled" is used instead.
    	if (dirName.replace(".", "").trim().length() == 0) dirName = "Untitled";
    	File uniqueSubdir = new File(parentDir, dirName);
        // The counter starts at 0 and only the suffix changes: if "abc" is taken, "abc_0" is
        // tried, then "abc_1", until a name not yet present is found.
        while (uniqueSubdir.exists())  // make sure unique dir names
        	uniqueSubdir = new File(parentDir, dirName + "_" + f++);
        uniqueSubdir.mkdir();
        return uniqueSubdir;
    }
   
    
    // Deletes dir together with all files and subdirectories under it.
    protected static void deleteDir(File dir)
    {
        // Depth-first, because File.delete does not remove a non-empty directory, so the children
        // must go before their directory; delete results are not checked.
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++)
            {
                deleteDir(new File(dir, children[i]));
            }
            dir.delete();
        }
        else 
            dir.delete();
    }

	/**
	 * Returns null for every item; the client work of this class is done by the requests sent
	 * during preProcess.
	 */
	protected ILaunchApplicationRequest getLaunchRequest(IRequestFactory reqFactory, IDfOutboundPackageItem itemToLaunch) {
    	return null;
    }
	
    /**
     * Drops, rather than replaces, every character rejected by isValidCharForFileName, then
     * truncates to FILE_NAME_MAX_LENGTH; for example "Re: a/b?.msg" becomes "Re ab.msg", and input
     * with no valid character returns "Untitled".
     */
    private static String createValidBaseFileName(String fileName) {
	    char[] charArray = fileName.toCharArray();
	    int size = charArray.length;
	
	    // constraint to make sure Windows with NTFS supports generated filenames
	    int maxLength = FILE_NAME_MAX_LENGTH;


	    StringBuffer validName = new StringBuffer(size);

	    for (int i = 0; i < size; i++) {
	        char character = charArray[i];

	        if (isValidCharForFileName(character)) {
	            validName.append(character);
	        }

	    }

	    int validSize = validName.length();
	    if (validSize == 0) return "Untitled";
	    // Truncation keeps the first 245 characters, so with a longer name the trailing extension
	    // is cut off as well.
	    if (validSize > maxLength) validName.setLength(maxLength);
	    String newFileName = validName.toString();
	
	    return newFileName;
	}
	
	private static boolean isValidCharForFileName(char c) {
	    boolean isValidChar = true;
	
	    // NUL, the control range 0x01 to 0x1F and DEL are rejected; every other character,
	    // non-ASCII included, passes unless it is listed in the switch below.
	    boolean isIllegalControlChars = (c == 0x0000 ||
	                                     (c <= 0x001F && c > 0x0000) ||
	                                     c == 0x007F
	                                   );

	    if (isIllegalControlChars) isValidChar = false;
	
	    // Invalid characters for file names (Restricted names)
	    //  Invalid character         Hex representation
	    //    "                           0x22
	    //    *                           0x2A
	    //    /                           0x2F
	    //    :                           0x3A
	    //    <                           0x3C
	    //    >                           0x3E
	    //    ?                           0x3F
	    //    \                           0x5C
	    //    |                           0x7C
	
	    switch (c) {
	        // The switch only clears the flag, so a character already rejected as a control
	        // character stays rejected.
	        case 0x0022:
	        case 0x002A:
	        case 0x002F:
	        case 0x003A:
	        case 0x003C:
	        case 0x003E:
	        case 0x003F:
	        case 0x005C:
	        case 0x007C:
	            isValidChar = false;
	            break;
	        default:
	            break;
	    }
	
	    return isValidChar;
	}
}
