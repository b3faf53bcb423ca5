package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.util.mac.MacFile;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegistryCache;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegistryCacheWithFileMap;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferException;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferSender;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferSender;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A base applet to upload content to the server.
 */
public class UploadContentApplet extends ContentXferApplet
{

    /** Table of files that need to be uploaded, keyed by target path. */
    private Hashtable   m_filesToUpload = null;

    private static NLSContentXfer s_lookup = new NLSContentXfer();

    private IContentXferSender m_iContentSender = new ContentXferSender();

    private String m_strContentTicket = null;

    private String m_strLinkInstructions = null;

    private Hashtable   m_rootObjects;
    
    //Hashtable to cache data for root files, keyed by file path;
    //looked up while processing the link instructions file
    private Hashtable   m_hashCachedRootFiles = null;

    /**
     * This is a local cache of registry.
     */
    private RegistryCacheWithFileMap m_regCache = null;

    /** Table of object ids for which registry data needs to be pushed. */
    private Hashtable   m_idsToRetrieveFromRegsitry = null;

    File m_registryDataFile = null;
    
    /** Lower-cased file extensions which should be processed for inline LinkFileIds */
    private String m_strXMLExtensions;

    /**
     * Gets the IContentXferSender.
     * @return Object implementing IContentXferSender.
     */
    protected IContentXferSender getContentXferSender()
    {
        return m_iContentSender;
    }

    /**
     * Gets the content ticket for the current upload.
     * @return String The ticket.
     */
    protected String getContentTicket()
    {
        return m_strContentTicket;
    }

    protected String executeImpl() throws Exception
    {
        try
        {
            // Setup the IContentReceiver to get the replies back from the server
            IContentXferReceiver iContentReceiver = new ContentXferReceiver();

            iContentReceiver.setOnClient(true);
            iContentReceiver.setServerVersion(getServerVersion());
            iContentReceiver.setContentLocation(getReceiverContentLocation());
            iContentReceiver.setBufferSize(getBufferSize());
            iContentReceiver.setInlineCompressionMode(getInlineCompressionMode());

            if (ContentXferMgr.IS_MAC_CLIENT)
            iContentReceiver.setAppledoubleResourceFileExtension(getAppledoubleResourceFileExtension());

            addContentXferListeners(iContentReceiver);

            if (isDebugEnabled())
            iContentReceiver.setDebugMode(true);

            // Setup the ContentSender object to send the content to the server.
            m_iContentSender.setContentLocation(getSenderContentLocation());

            //Make sure that the added parameters from the page are added.
            addCustomParameters();

            //Construct the XmlPropertiesFile and make sure that it's included with the
            //list of files to upload along with all of the other local documents the user selected.
            m_iContentSender.constructXmlPropertiesFile();
            m_filesToUpload = ((ContentXferSender)m_iContentSender).getAllObjectsToSend();

            //Set up the progress monitor for all of the files the user has asked to upload.
            ContentXferProgressEvent uploadProgressEvent = new ContentXferProgressEvent(m_iContentSender);
            uploadProgressEvent.setDescription(s_lookup.getString("MSG_UPLOADING_FILES"));
            uploadProgressEvent.setTarget(getProgressMonitorTarget());
            uploadProgressEvent.setCurrent(0L);
            m_iContentSender.setContentXferProgressEvent(uploadProgressEvent);
            transferStarted(uploadProgressEvent);

            //Make sure that our sender and receiver properties are set up properly.
            m_iContentSender.setOnClient(true);
            m_iContentSender.setServerVersion(getServerVersion());
            m_iContentSender.setBufferSize(getBufferSize());
            addContentXferListeners(m_iContentSender);

            UploadFile uploadFile = null;
            boolean hasXmlPropertiesFileBeenSent = false;

            // Each pass opens one request; the first pass sends the properties file built above,
            // and every later pass sends exactly one file, looping until none remain.
            while (true)
            {
                //Set up a new connection to notify the server that some info is on it's way.
                String strRequestUrl = getContentXferService();

                if (hasXmlPropertiesFileBeenSent)
                {
                    // A Mac file whose AppleDouble header is still pending is sent again on the
                    // next pass as its resource fork, under the same target path plus the resource
                    // extension, before the next file is taken from the table.
                    if(uploadFile != null && uploadFile.getAbsolutePathMacHeader() != null)
                    {
                        uploadFile.setTargetPath(uploadFile.getTargetPath() + "." + getAppledoubleResourceFileExtension() );
                        uploadFile.setAbsolutePath(uploadFile.getAbsolutePathMacHeader());
                        // Clearing the header path makes the following pass fall through to
                        // getFileToUpload instead of resending the resource fork.
                        uploadFile.setAbsolutePathMacHeader(null);

                        m_iContentSender.setIsMacHeader(true);
                    }
                    else
                        uploadFile = getFileToUpload();

                    // A null file means the table is empty or held only the properties file, so
                    // the upload is finished; this is the only normal exit from the loop.
                    if (uploadFile == null)
                    {
                        iContentReceiver.cleanup(2);
                        return null;
                    }
                    else if (strRequestUrl.indexOf("?") == -1)
                    {
                        // The target path is appended as is, without URL encoding, so spaces or
                        // reserved characters in it go straight into the query string.
                        strRequestUrl = strRequestUrl + "?" + "fileToRetrieve" + "=" + uploadFile.getTargetPath();
                    }
                    else
                    { 
                        strRequestUrl = strRequestUrl + "&" + "fileToRetrieve" + "=" + uploadFile.getTargetPath();
                    }                   
                    // The ticket is only known after the first server reply, so the
                    // properties-file request never carries it.
                    if (m_strContentTicket != null)
                    {
                        if (strRequestUrl.indexOf("?") == -1)
                        {
                            strRequestUrl = strRequestUrl + "?" + "ticketToRetrieve" + "=" + m_strContentTicket;
                        }
                        else
                        {
                            strRequestUrl = strRequestUrl + "&" + "ticketToRetrieve" + "=" + m_strContentTicket;
                        }
                    }
                }

               
                String sessionID = getParameter("JSESSN_ID");

                //On Mac clients, the jsessionid has to be appended to the URL path
                if (ContentXferMgr.IS_MAC_CLIENT && sessionID != null)
                {
                    int index = strRequestUrl.indexOf("?");
                    String urlParams = "";                                      

                    if (index == -1)
                    {
                        strRequestUrl = strRequestUrl + ";jsessionid=" + sessionID;
                    }
                    else
                    {
                        String url = strRequestUrl.substring(0,index);
                        urlParams = strRequestUrl.substring(index); 
                        strRequestUrl =  url + ";jsessionid=" + sessionID + urlParams ;   
                    }                                           
                }

                URL receiverUrl = new URL(strRequestUrl);
                URLConnection receiverConnection = receiverUrl.openConnection();
                receiverConnection.setDoOutput(true);

                // Setup ContentSender response for the sender listener.
                ContentXferAppletResponse appletResponse = new ContentXferAppletResponse(receiverConnection);
                appletResponse.setInlineCompressionMode(getInlineCompressionMode());
                m_iContentSender.setContentXferResponse(appletResponse);

                if(m_iContentSender instanceof ContentXferSender)
                {
                    //By getting the chunk size from the applet parameters, the
                    //administrator can tweak the upload performance.
                    //By default, it is 64k.
                    int chunkSize    = 64 * 1024;
                    String strChunkSize = null;
                    // Any client that is neither Windows nor Mac OS X reads the Mac OS 9
                    // parameter.
                    if (ContentXferMgr.IS_WINDOWS_CLIENT)
                    {
                        strChunkSize = getParameter("windowsChunkSize");
                    }
                    else if (ContentXferMgr.IS_MAC_OSX_CLIENT)
                    {
                        strChunkSize = getParameter("macOSXChunkSize");
                    }
                    else
                    {
                        strChunkSize = getParameter("macOS9ChunkSize");
                    }

                    if(strChunkSize != null && strChunkSize.length()>0)
                    {
                        try
                        {
                            chunkSize = Integer.parseInt(strChunkSize);
                        }
                        catch(java.lang.NumberFormatException ignoreandusedefault)
                        {
                        }
                    }

                    //Set up to perform the multi-part send.
                    ((ContentXferSender)m_iContentSender).setDoChunks(strRequestUrl, this, chunkSize);
                }

                // The first send passes null so the sender transmits the properties file it built
                // itself, not a named file.
                if (hasXmlPropertiesFileBeenSent == false)
                {
                    //Go ahead and try to send this object.
                    m_iContentSender.send(null);
                    hasXmlPropertiesFileBeenSent = true;
                }
                else
                {
                    // Files that live inside the sender's content location, or the registry data
                    // file, are sent by target path; all other files are sent by their absolute
                    // local path.
                    if(uploadFile.getAbsolutePath() == null ||
                        uploadFile.getAbsolutePath().indexOf(m_iContentSender.getContentLocation())!=-1 ||
                        uploadFile.getAbsolutePath().indexOf("ClientRegsitryData.xml")!=-1)
                    {
                        m_iContentSender.send(uploadFile.getTargetPath());
                    }
                    else
                    {
                        m_iContentSender.send(uploadFile.getAbsolutePath());
                    }
                }

                ((ContentXferSender)m_iContentSender).cleanupIfEmpty();
                // The request body is written before connect, and the reply is read after it, so
                // this order must stay as it is.
                receiverConnection.connect();

                if (ContentXferMgr.IS_MAC_CLIENT)
                {
                    iContentReceiver.setAppledoubleResourceFileExtension(getAppledoubleResourceFileExtension());
                }

                ContentXferAppletRequest appletRequest = new ContentXferAppletRequest(receiverConnection);
                appletRequest.setInlineCompressionMode(getInlineCompressionMode());
                // Setup ContentReceiver request for the reciever listener.
                iContentReceiver.setContentXferRequest(appletRequest);

                //Read the reply from the server.
                iContentReceiver.receive();

                // Only the first reply's ticket is kept; later replies never replace it.
                if (m_strContentTicket == null)
                {
                    m_strContentTicket = iContentReceiver.getTransferProperty("contentTicket");
                }

                ((ContentXferSender)m_iContentSender).cleanupIfEmpty();
            }
        }
        finally
        {
            // In debug mode the link instructions file is kept on disk so it can be inspected;
            // otherwise it is deleted whether the upload worked or failed.
            if (!isDebugEnabled() && m_strLinkInstructions != null && m_strLinkInstructions.length() > 0)
            {
                //Delete the link instructions file if it was created.
                File file = new File(m_strLinkInstructions);
                if (file.exists())
                    file.delete();
            }

            //Uninstall the progress monitor window.
            terminateProgressMonitor();
        }
    }

    /**
     *   Initializes (pushes) permissions to access files for upload.
     */
    protected void initPermissions()
    {
        addPrivilege("FullSystemAccess");
        addPrivilege("AllowNetConnections");
    }

    /**
     * Initializes the contentXfer.
     */
    protected void initContentXfer()
    {

        setErrorMessage(s_lookup.getString("MSG_UPLOAD_CONTENT_FAILED"));

        m_strLinkInstructions = getParameter("linkInstructions");

        if (isShowProgressEnabled())
            m_iContentSender.addContentXferProgressListener(this);

        if (isDebugEnabled())
            m_iContentSender.setDebugMode(true);

        m_iContentSender.setInlineCompressionMode(getInlineCompressionMode());

    }

    /**
     * Caches data for root files which is later used while processing the link instructions.
     * @param <code>strFilePath</code> - File path
     * @param <code>data</code> Data Props
     */
    protected void cacheRootFileForLinkProcessing(String strFilePath, Object data)
    {
        if (strFilePath == null || strFilePath.length() == 0)
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRFILEPATH_MANDATORY"));

        if (data == null)
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_DATA_MANDATORY"));

        if (m_hashCachedRootFiles == null)
            m_hashCachedRootFiles = new Hashtable();

        m_hashCachedRootFiles.put(strFilePath, data);
    }

    /**
     *  Processes the linking instructions file if required.
     *  @throws Exception if anything goes wrong.
     */
    protected void processLinkInstructions() throws Exception
    {
        if (m_strLinkInstructions != null && m_strLinkInstructions.length() > 0)
        {
            //Add the link instructions XML file to the list of files to be
            //uploaded to the server.

            File file = new File(m_strLinkInstructions);
            m_iContentSender.addTransferProperty("linkInstructions", file.getName());
            m_iContentSender.addFile(m_strLinkInstructions);

            FileInputStream fis = null;
            try
            {
                //Read the xml instructions file into an Element (DOM Parser).
                fis = new FileInputStream(m_strLinkInstructions);
                UploadContentXmlUtil uploadContentXmlUtil = new UploadContentXmlUtil();
                Element rootElement = uploadContentXmlUtil.parseLinkInstructions(fis);

                Node itemNode = null;
                Node rootAttributeNode = null;
                NamedNodeMap attributes = null;
                String strTargetName = null;
                String strFilePath = null;
                String strRoot = null;
                String strTargetPath;

                 boolean bRootFile = true;
                Object data = null;

                //For each "item" node in the link instructions file, add the file
                //using the targetname and store the returned unique file system name.

                NodeList itemList = rootElement.getElementsByTagName("item");

                for (int n = 0; n < itemList.getLength(); n++)
                {
                    itemNode = itemList.item(n);
                    attributes = itemNode.getAttributes();

                    // An item without a target or filepath attribute throws a NullPointerException
                    // here and stops the whole link processing.
                    strTargetName = (attributes.getNamedItem("target")).getNodeValue();
                    strFilePath = (attributes.getNamedItem("filepath")).getNodeValue();

                    strRoot = null;
                    rootAttributeNode= attributes.getNamedItem("root");
                    if (rootAttributeNode!= null){
                        strRoot = rootAttributeNode.getNodeValue();
                    }
                    // The file is sent under the unique name the sender returns, not under the
                    // target name given in the item.
                    strTargetPath = m_iContentSender.addFileAs(strFilePath, strTargetName);

                    // Only the exact lower-case string "true" marks a root file.
                    if (strRoot!=null && strRoot.equals("true")){
                        bRootFile = true;
                        // A root file that was never cached, or a call made before any root file
                        // was cached, gives null data, or a NullPointerException when the cache
                        // table was never created.
                        data = m_hashCachedRootFiles.get(strFilePath);
                    }                   
                    else{
                        bRootFile  = false;
                        data = null;
                    }

                    processFile(strFilePath, strTargetPath, bRootFile, data);                    
                }
            }
            finally
            {
                if (fis != null)
                {
                    // Close the file input stream (if it's open).
                    try
                    {
                        fis.close();
                    }
                    catch (IOException ignoredExceptionOnCleanup)
                    {           
                    }
                }
            }
        }
    }

    /**
     * Adds roots object for inline descendants processing
     * @param <code>strRootObjId</code> root object id for inline descendants processing.
     */
    protected void addRootXMLObjectForInlineDescendantProcessing(String strRootObjId)
    {
        if (m_rootObjects == null)
            m_rootObjects = new Hashtable(3, 1.0f);

        m_rootObjects.put(strRootObjId,strRootObjId);       
    }

    /**
     * Marks the inline descendants of the registered root objects as
     * child objects and adds their registry data.
     */
    protected void processInlineDescendants()
    {
        if (m_rootObjects == null || m_rootObjects.size() <=0)
            return;

        RegistryCache regCache = getRegCache();
        IContentXferSender sender = getContentXferSender();

        Enumeration ids = regCache.keysForPath("Common\\InlineDescendents");
        String strObjectId;
        String strRootId;
        Properties props;
        while(ids.hasMoreElements())
        {
            strObjectId = (String)ids.nextElement();
            props = regCache.getKeyValues("Common\\InlineDescendents", strObjectId);
            strRootId = props.getProperty("RootID");

            // contains checks the table's values; since every key is stored as its own value, this
            // is the same as a key lookup.
            if (strRootId != null && m_rootObjects.contains(strRootId))
            {
                sender.addObjectFileProperty(strObjectId,"childObject","true");
                addRegistryDataForObject(strObjectId);
            }
        }
    }

    /**
     *  Adds registry for the XML root objects.
     */
    protected void addRegistryDataForAllXMLRoots()
    {
        if (m_rootObjects == null || m_rootObjects.size() <=0)
            return;

        Hashtable docbases = new Hashtable();
        Enumeration ids = m_rootObjects.keys();
        String strObjectId;
        String docbaseId;
        while(ids.hasMoreElements()){
            strObjectId = (String)ids.nextElement();
            docbaseId = getDocbaseIdFromId(strObjectId);
            docbases.put(docbaseId,docbaseId);
        }

        RegistryCache regCache = getRegCache();
        Enumeration workingFileIds = regCache.keysForPath("Common\\WorkingFiles");
        Properties props;
        while(workingFileIds.hasMoreElements())
        {
            strObjectId = (String)workingFileIds.nextElement();

            // Roots that are already registered are skipped, so the roots added in this loop are
            // not registered twice.
            if (m_rootObjects.contains(strObjectId))
                continue;

            //We need to process only ids from participating
            //docbases
            docbaseId = getDocbaseIdFromId(strObjectId);
            if (!docbases.contains(docbaseId))
                continue;

            props = regCache.getKeyValues("Common\\WorkingFiles", strObjectId);
            if (props == null)
                continue;

            String strFile = props.getProperty("FileName");

            if (!isXML(strFile))
                continue;

            //XML working files that have IDs from participating docbases.
            addRootXMLObjectForInlineDescendantProcessing(strObjectId);
            addRegistryDataForObject(strObjectId);
        }
    }

    /**
     * Gets docbase Id from object Id.
     * @param id  object id.
     * @return string docbase Id.
     */
    private String getDocbaseIdFromId(String id)
    {
        String retval = null;
        // An id of 8 characters or fewer yields null; otherwise characters 2 to 7 are taken, e.g.
        // "0901a2b3c4d5e6f7" gives "01a2b3".
        if (id == null || id.length() <= 8)
            return retval;

        retval = id.substring(2, 8);

        return retval;
    }

    /**
     * Hook for processing a file listed in the link instructions.
     * @param strFilePath path of the file
     * @param strTargetPath  target path under which the file is sent
     * @param bRootFile, if target file is root file
     * @param data parameters needed to read content of target file
     */
    protected void processFile(String strFilePath, String strTargetPath, boolean bRootFile, Object data){

    }

    /**
     *  Pushes the registry data for the passed in file.
     * @param strFilePath The file path to push registry data for.
     * @param strTargetName The name that should be used to create the file on the server.
     */
    protected void addRegistryDataForFile(String strFilePath, String strTargetName)
    {
        if (strFilePath == null || strFilePath.length() == 0)
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRFILEPATH_MANDATORY"));

        if (strTargetName == null || strTargetName.length() == 0)
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRTARGETPATH_MANDATORY"));

        String strObjectId;
        if ((strObjectId = getRegCache().getObjectForFile(strFilePath)) != null)
        {
            addRegistryDataForObject(strObjectId);
            // update target name
            Properties properties = getRegistryValuesForObject(strObjectId);
            // The properties are assumed to be found here; if the object is in none of the four
            // sections this throws a NullPointerException, unlike addRegistryDataForObjectFile,
            // which checks for null.
            properties.put("FileName", strTargetName);
        }
    }

    /**
     * Pushes the registry data for an object and updates the file name
     * of its registry entry, if there is one.
     * @param strObjectId object Id.
     * @param strFilePath file path.
     */
    protected void addRegistryDataForObjectFile(String strObjectId, String strFilePath)
    {
        if (strObjectId == null || strObjectId.length() == 0)
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRFILEPATH_MANDATORY"));

        addRegistryDataForObject(strObjectId);

        Properties properties = getRegistryValuesForObject(strObjectId);
        if (properties != null)
            properties.put("FileName", strFilePath);        
    }

    /**
     * Records an object id whose registry data should be pushed to the server.
     * @param strObjectId object Id.
     */
    protected void addRegistryDataForObject(String strObjectId)
    {
        //If we have not yet created the table of ids to get
        //registry data for, create it now.
        if (m_idsToRetrieveFromRegsitry == null)
        {
            m_idsToRetrieveFromRegsitry = new Hashtable();
        }
        // The table is used as a set, so adding the same id twice has no effect.
        m_idsToRetrieveFromRegsitry.put(strObjectId, strObjectId);       
    }

    /**
     * Creates file with the registry data retrieved from the client and adds
     * it to the list of files to be sent to the server.
     */
    protected void createRegistryDataXML()
    {
        // Nothing is written unless at least one object id was recorded.
        if (m_idsToRetrieveFromRegsitry != null)
        {
            m_iContentSender.setContentLocation(getSenderContentLocation());
            String strSendDir = m_iContentSender.getContentLocation();

            //Force the directory to be created
            m_iContentSender.createDirectory(strSendDir);

            // The file is written into the sender's content location; the send loop treats paths
            // inside that location, or paths named ClientRegsitryData.xml, as target-path sends.
            m_registryDataFile = ContentXferRegistryHelper.createRegistryDataXML(strSendDir, getRegCache(), m_idsToRetrieveFromRegsitry);

            m_iContentSender.addFile( m_registryDataFile.getAbsolutePath());
        }
    }


    /**
     *  This method extracts the file name and extension from the given path and
     * creates a unique name which is file system friendly.
     * @param strPath path for processing of the file name.
     * @return String
     */
    protected String extractAndEncodeFileName(String strPath)
    {
        String strEncodedFileName = null;
        if (strPath != null && strPath.length() >0)
        {
            File file = new File(strPath);
            String strFileName = file.getName();

            //Extract the file extension.
            String strExtension = "";

            int extIndex = strFileName.lastIndexOf('.');
            if (extIndex != -1)
            strExtension = strFileName.substring(extIndex,strFileName.length());           

            // Only the name and its final extension are kept, e.g. "a/b/report.tar.gz" becomes
            // "<hex hash of report.tar.gz><hex counter>.gz"; a name without a dot gets no
            // extension.
            strEncodedFileName = generateFileName(strFileName) + strExtension;
        }

        return strEncodedFileName;
    }

    /**
     * Generates a file name based on passed in file name.
     * For each original file a unique file name is produced.
     * @param originalFileName original file name.
     * @return String unique file name, file name is produced.
     */
    private String generateFileName(String originalFileName)
    {
        String newFileName;
        //Seed random number generator, if needed.
        synchronized(s_fileNameSeedLock)
        {
            // The counter is seeded once from a random value so that names differ between runs;
            // the ++ may wrap around past Integer.MAX_VALUE, which is harmless.
            if (s_fileNameSeed == -1)
            {
                //Seed the generator with the default.
                Random random = new Random();
                s_fileNameSeed = random.nextInt();               
            }
            //Increment the seed to get the next random number.
            s_fileNameSeed++;
            // The hex of the name's hash is prepended outside the lock, because the counter alone
            // is already unique within this JVM.
            newFileName = Integer.toHexString(s_fileNameSeed);
        }
        newFileName = Integer.toHexString(originalFileName.hashCode()) + newFileName;
        return newFileName;
    }


    /**
      * Add parameters from the applet tag to the set of properties to send up to the server.
      * The file also includes the parameter names.
      */
    private void addCustomParameters ()
    {
        String strParameterList = getParameter("parameterList");
        if (strParameterList != null && strParameterList.length() > 0)
        {
            //Split up the parameter names.
            Vector vecParamNames = splitParameters(strParameterList, ",");

            //Look up each property value and store it in the hashtable so it can be sent up.
            String strName = null;
            String strValue = null;
            for(int n=0;n<vecParamNames.size(); n++)
            {
                //Get each parameter name.
                strName = (String)vecParamNames.elementAt(n);

                if(strName.length() > 0)
                {
                    //Get the parameter value from the applet html tag.
                    strValue = getParameter(strName);

                    //If there was actually a value, store it in the hashtable.
                    if(strValue != null)
                    {
                        m_iContentSender.addTransferProperty(strName, strValue);
                    }
                }
            }
            //Add the param list to the set of properties as well so we can tell what
            //parameters the server expects to receive.
            m_iContentSender.addTransferProperty("parameterList",strParameterList);
        }
    }

    /**
     * Each UTF-8 byte becomes two hex digits, e.g. "A" becomes "41"; if encoding fails the input
     * is returned unchanged. An empty string makes toHex index codes[0] and throw, and that
     * exception is also caught, so the empty string is returned.
     */
    public String encodeInHex(String str)
    {
        String strEncoded = str;
        try
        {
            strEncoded = toHex(str.getBytes("UTF8"));
        }
        catch(Exception e)
        {
            strEncoded = str;
        }

        return strEncoded;
    }

    private String toHex(byte[] codes)
    {
        String hex = pad0(Integer.toHexString(codes[0] & 0xff), 2);

        for(int i = 1; i < codes.length; i++)
        {
            hex = hex + pad0(Integer.toHexString(codes[i] & 0xff), 2);
        }
        return hex;
    }

    /**
     * Assumes str is no longer than size; a longer str gives a negative array size and an
     * exception.
     */
    private String pad0(String str, int size)
    {
        char[] zeros = new char[size - str.length()];

        for(int i = 0; i < zeros.length; i++)
        {
            zeros[i] = '0';
        }

        return new String(zeros) + str;
    }

    /**
     * Gets Registry Cache.
     * @return RegistryCache
     */
    private RegistryCacheWithFileMap getRegCache()
    {
        try
        {
            // The registry is loaded lazily on first use, and a load failure becomes an unchecked
            // ContentXferException.
            if (m_regCache == null)
            m_regCache = new RegistryCacheWithFileMap();
            return m_regCache;
        }
        catch (RegKeyException rke)
        {
            throw new ContentXferException(s_lookup.getString("MSG_EXCEPTION_FAILED_TO_LOAD_REGISTRY"), rke);
        }    
    }

    /**
     * Looks up the registry values of an object in the working, local,
     * view and inline descendant sections, in that order.
     */
    private Properties getRegistryValuesForObject(String objectId)
    {
        Properties properties = null;
        RegistryCacheWithFileMap regCache = getRegCache();

        String[] regMaps = new String[]
        {           
            "Common\\WorkingFiles",
            "Common\\LocalFiles",
            "Common\\ViewFiles",
            "Common\\InlineDescendents"
        };

        // The first section that holds the id wins, so an object listed in more than one section
        // gets its working-file entry.
        for (int i = 0;i<regMaps.length;i++)
        {
            properties = regCache.getKeyValues(regMaps[i], objectId);
            if (properties != null)
            break;
        }

        return properties;
    }

    /**
     *  This method checks whether passed File has xml extension.
     *  @param strFilePath
     * @return boolean 
     */
    protected boolean isXML(String strFilePath)
    {
        boolean bIsXml = false;

        if (strFilePath == null || strFilePath.length() <= 0)
            return bIsXml;

        int nIndexOfExtension = strFilePath.lastIndexOf(".");

        if (nIndexOfExtension == -1)
            return bIsXml;

        String strExtension = strFilePath.substring(nIndexOfExtension + 1, strFilePath.length());
         strExtension = strExtension.toLowerCase();
        // The parameter is read and parsed only once; afterwards a stored empty string means no
        // file counts as XML.
        if (m_strXMLExtensions == null)
        {
            String strFileExtensions = getParameter("xmlExtensions");
            parseXmlExtensions(strFileExtensions);
        }

        // This is a substring check against the whole stored list, so an extension matches
        // whenever it appears anywhere in the list, e.g. "ml" matches a list holding "xml".
        if (m_strXMLExtensions.indexOf(strExtension) != -1)
        bIsXml = true;

        return bIsXml;
    }

    /**
     * Stores the lower-cased part of the extensions parameter before the first ";".
     * @param strFileExtensions
     */
    private void parseXmlExtensions(String strFileExtensions)
    {

        m_strXMLExtensions = "";

        if (strFileExtensions == null || strFileExtensions.length() <=0)
            return;

        int nIndexListSeparator = strFileExtensions.indexOf(";");

        // Without a ";" in the parameter, no extensions are stored at all.
        if (nIndexListSeparator == -1)
            return;

        String strXMLExtensions = strFileExtensions.substring(0, nIndexListSeparator);
         m_strXMLExtensions = strXMLExtensions.toLowerCase();
    }

    /**
      *  Gets the total size of all of the files that will be uploaded.
      *  @return long The total number of bytes that will be uploaded.
      */
    private long getProgressMonitorTarget()
    {
        long result = 0;
        Enumeration enumeration = m_filesToUpload.keys();
        String targetPath = null;
        String absolutePath = null;
        File file = null;

        while(enumeration.hasMoreElements())
        {
            targetPath = (String) enumeration.nextElement();    //Targetpath
            absolutePath = (String) m_filesToUpload.get(targetPath);
            // Assumes every table value is a non-null path; new File(null) would throw.
            file = new File(absolutePath);

            // Only existing content files are counted.
            if (file.exists() && ContentXferMgr.isContentFile(absolutePath))
                result += file.length();
        }
        return result;
    }

    /**
     * Gets the next absolutePath targetPath pair from the Hashtable of files
     * to upload. The Hashtable keys are the targetPath and the values are
     * the absolutePath
     * @return Filepath targetPath pair from the m_filesToUpload pair.
     */
    private UploadFile getFileToUpload()
    {
        if(m_filesToUpload == null || m_filesToUpload.isEmpty())
           return null;

        m_iContentSender.setIsMacHeader(false);
        String targetPath = null;
        String absolutePath = null;
        String strMacAppleDoubleDataFork = null;
        String strMacAppleDoubleResourceFork = null;

        // Entries are removed while being enumerated; this holds only because the loop leaves
        // after the first file that is not the properties file.
        Enumeration enumeration = m_filesToUpload .keys();
        while (enumeration.hasMoreElements())
        {
            targetPath = (String) enumeration.nextElement();
            absolutePath = (String) m_filesToUpload.get(targetPath);
           m_filesToUpload.remove(targetPath);
           // The properties file was already sent on the first pass, so it is dropped here, and a
           // table holding only that file yields null.
           if(absolutePath.indexOf("contentXferProperties.xml")==-1)
              break;
           else
           {
              targetPath = null;
              absolutePath = null;
           }
        }

        // AppleDouble splitting is done only when the page says the docbase supports it; otherwise
        // Mac files are sent as plain files.
        if(ContentXferMgr.IS_MAC_CLIENT &&
           ContentXferMgr.isContentFile(absolutePath) &&
           doesDocbaseSupportOtherTicket())
        {
            String senderContentLocation = m_iContentSender.getContentLocation();
            MacFile macFile = new MacFile(absolutePath,senderContentLocation);
            try
            {
                File macAppleDoubleDataForkFile = macFile.getAppleDoubleDataFile();
                File macAppleDoubleResourceForkFile = macFile.getAppleDoubleHeaderFile();

                if(macAppleDoubleDataForkFile != null)
                {
                    strMacAppleDoubleDataFork = macAppleDoubleDataForkFile.getAbsolutePath();
                    if(strMacAppleDoubleDataFork.indexOf(senderContentLocation)!=-1)
                    strMacAppleDoubleDataFork = macAppleDoubleDataForkFile.getName();
                }

                if(macAppleDoubleResourceForkFile != null)
                {
                    strMacAppleDoubleResourceFork = macAppleDoubleResourceForkFile.getName();
                }

                // The data fork replaces the original path only when both forks exist; the
                // resource fork name is still kept whenever it was found.
                if(strMacAppleDoubleDataFork != null && strMacAppleDoubleResourceFork != null)
                    absolutePath = strMacAppleDoubleDataFork;
            }
            catch(Exception ignoretreatedasplaintextfile)
            {
            }
        }

        if(targetPath == null || absolutePath == null)
           return null;
        else
        {
           UploadFile uf = new UploadFile(targetPath,absolutePath);
           if(strMacAppleDoubleResourceFork != null)
             uf.setAbsolutePathMacHeader(strMacAppleDoubleResourceFork);

           return uf;
        }
    }

    private boolean doesDocbaseSupportOtherTicket()
    {
        String strSendMacResourceHeader = getParameter("doesDocbaseSupportOtherTicket");
        if (strSendMacResourceHeader != null && strSendMacResourceHeader.equalsIgnoreCase("true"))
            return true;
        else
           return false;
    }

    /**
     * Pairs the target path on the server with the local path to read; a pending Mac header path
     * makes the send loop resend the file as its resource fork.
     */
    private class UploadFile
    {
         public UploadFile (String targetPath , String absolutePath)
         {
           m_strTargetPath = targetPath;
           m_strAbsoultePath = absolutePath;
         }

         String getTargetPath(){return m_strTargetPath ;}
         String getAbsolutePath(){ return m_strAbsoultePath; }
         String getAbsolutePathMacHeader() { return m_strAbsolutePathMacHeader;}

         void setTargetPath (String targetPath)  { m_strTargetPath = targetPath; }
         void   setAbsolutePath (String absolutePath){m_strAbsoultePath = absolutePath; }
         void setAbsolutePathMacHeader (String absolutePathMacHeader){m_strAbsolutePathMacHeader = absolutePathMacHeader;}

         private String m_strTargetPath = null;
         private String m_strAbsoultePath = null;
         private String m_strAbsolutePathMacHeader = null;
    }

     /**
      * Counter used to make generated file names unique
      */
    private static int s_fileNameSeed = -1;

    /**
     *  Synchronizes access to the s_fileNameSeed
     */
    private final static Object s_fileNameSeedLock = new Object();
}
