/*
 * Checks in one or more checked-out objects by uploading their content with per-object properties.
 * initContentXfer must run first: it splits the pipe-separated applet parameters into parallel
 * lists, where position n in every list describes the n-th object. executeImpl then writes each
 * object's client registry record, and after that queues each object's file with the sender. XML
 * files go to link and inline-descendant handling, and other files get properties at once. It then
 * adds child objects and registry XML, and hands over to the superclass upload. processFile and
 * processObjectFile look up properties by the list index carried in oData.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.applet.registry.CheckedOutObject;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.ClientRegistry;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.ICheckedOutObject;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.IRegistry;
import com.seldevia.web.contentxfer_5_2_5.applet.registry.RegKeyException;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferSender;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.util.StringTokenizer;
import java.util.Vector;

//******************************************************************************
public class CheckinApplet extends UploadContentApplet
{
    //**************************************************************************
    protected String executeImpl() throws Exception
    {
        // The same sender instance receives every queued file and property below.
        IContentXferSender iSender = getContentXferSender();

        // Only ArrayIndexOutOfBoundsException is caught. It arises when processObjectFile reads a
        // list that has fewer entries than m_vecObjectIds, and it is turned into a localized
        // IllegalStateException.
        try
        {
            // Update Registry
            for (int n = 0; n < m_vecObjectIds.size(); n++)
            {
                // The object id is itself the name of an applet parameter holding that object's
                // registry record. If it is missing or empty, the registry is not touched for that
                // object.
                String strObjectId = (String) m_vecObjectIds.elementAt(n);
                String strObjectInfo = getParameter(strObjectId);

                if ((strObjectInfo != null) && (strObjectInfo.length() > 0))
                {
                    ICheckedOutObject checkedOutObject = decodeRegistryInfo(strObjectInfo);

                    // The decoded record carries no object id, so the id from the loop is set
                    // before writing.
                    checkedOutObject.setObjectId(strObjectId);
                    checkedOutObject.updateRegistry();
                }
            }

            // Add files to transfer, cache root file details for later processing
            for (int n = 0; n < m_vecObjectIds.size(); n++)
            {
                String strObjectId = (String) m_vecObjectIds.elementAt(n);
                // This loop starts only after every registry record from the first loop has been
                // written.
                String strFilePath = ContentXferRegistryHelper.getCheckedOutFileLocation(strObjectId);

                if ((strFilePath != null) && (strFilePath.length() > 0))
                {
                    // XML files are not queued here. They are registered for inline-descendant
                    // processing and cached with index n for the link pass that runs after the
                    // loops.
                    if (isXML(strFilePath))
                    {
                        addRootXMLObjectForInlineDescendantProcessing(strObjectId);
                        cacheRootFileForLinkProcessing(strFilePath, n);
                    }
                    else
                    {
                        // The index n is boxed to an Integer and passed as oData, which
                        // processObjectFile uses to pick this object's entries from each list.
                        String strTarget = iSender.addObjectFileAs(strObjectId, strFilePath, extractAndEncodeFileName(strFilePath));
                        processObjectFile(strObjectId, strTarget, true, n);
                   }
                }
                else
                {
                    // Reached when the registry holds no path. The null or empty path is still
                    // passed to the sender, so the object is queued either way.
                    String strTarget = iSender.addObjectFileAs(strObjectId, strFilePath, extractAndEncodeFileName(strFilePath));
                    processObjectFile(strObjectId, strTarget, true, n);
                }


            }
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
            throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_INCORRECT_SET_OF_PARAMETERS"));
        }

        /////////////////////////////////////
        // PROCESS ANY LINK INSTRUCTIONS
        /////////////////////////////////////
        processLinkInstructions();

        /////////////////////////////////////
        // PROCESS ANY INLINE DESCENDANTS
        /////////////////////////////////////
        processInlineDescendants();

        ////////////////////////////////////////////////////////////
        // PROCESS ANY CHILDREN RETURNED IN THE childIds PARAMETER
        //   THIS LOGIC IS CALLED FOR CHECKIN CONTENT PAGE
        ////////////////////////////////////////////////////////////

        addChildren();

        // Generate XML info
        createRegistryDataXML();

        // The superclass upload runs only after all files, properties and registry XML are in
        // place.
        super.executeImpl();

        // The content ticket is the method's result.
        return getContentTicket();
    }

    //**************************************************************************
    protected void processFile(String strOrigPath,
                               String strTargetPath,
                               boolean fRootFile,
                               Object oData)
    {
        // Both paths are mandatory. A root file additionally needs a valid index in oData.
        if ((strOrigPath == null) || (strOrigPath.length() == 0))
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRORIGPATH_MANDATORY"));
        }

        if ((strTargetPath == null) || (strTargetPath.length() == 0))
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STRTARGETPATH_MANDATORY"));
        }

        if (fRootFile)
        {
            // -1 marks "no index": oData that is null or not an Integer ends in
            // IllegalStateException. For example, an oData of Integer 2 reads the third entry of
            // every list.
            int nPos=-1;
            if(oData!=null){
                try{
                    nPos=(Integer)oData;
                }catch(ClassCastException cce){
                    nPos=-1;
                }
            }
            if (nPos == -1)
            {
                Object[] msgParams= new Object[1];
                msgParams[0]=strTargetPath;
                throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_FAILED_TO_FIND_DATA", msgParams));
            }


            IContentXferSender iSender = getContentXferSender();

            // Properties are keyed by the target path. Each elementAt throws
            // ArrayIndexOutOfBoundsException if that list is shorter than nPos + 1.
            iSender.addFileProperty("objectId", strTargetPath, (String) m_vecObjectIds.elementAt(nPos));
            iSender.addFileProperty("nodeId", strTargetPath, (String) m_vecNodeIds.elementAt(nPos));
            iSender.addFileProperty("version", strTargetPath, (String) m_vecVersions.elementAt(nPos));
            iSender.addFileProperty("label", strTargetPath, (String) m_vecLabels.elementAt(nPos));
            iSender.addFileProperty("format", strTargetPath, (String) m_vecFormats.elementAt(nPos));
            iSender.addFileProperty("makeCurrent", strTargetPath, (String) m_vecMakeCurrent.elementAt(nPos));
            iSender.addFileProperty("keepLocalFile", strTargetPath, (String) m_vecKeepLocalFiles.elementAt(nPos));
            iSender.addFileProperty("retainLock", strTargetPath, (String) m_vecRetainLocks.elementAt(nPos));
            iSender.addFileProperty("descendants", strTargetPath, (String) m_vecCheckinDescendants.elementAt(nPos));

            // Add any Additional Properties into the TransferSender
            Vector vecProp = splitParameters((String) m_vecPropertySettings.elementAt(nPos), "~~pfs~~");
            // Elements are taken in name/value pairs (0,1), (2,3) and so on. With 5 elements,
            // pairs (0,1) and (2,3) are added and element 4 is ignored. With 0 or 1 element,
            // nothing is added.
            for (int nAttr = 0; nAttr < vecProp.size() - 1; nAttr = nAttr + 2)
                iSender.addFileProperty((String) vecProp.elementAt(nAttr), strTargetPath, (String) vecProp.elementAt(nAttr+1));
        }

        // Registry data is recorded for every file, root or not.
        addRegistryDataForFile(strOrigPath, strTargetPath);
    }

    /**
     * Mirrors processFile but keys properties by object id instead of target path. Only the object
     * id is checked: an empty target path is accepted.
     */
    protected void processObjectFile(String objectId,
                               String strTargetPath,
                               boolean fRootFile,
                               Object oData)
    {
        if ((objectId == null) || (objectId.length() == 0))
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_STROBJECTID_MANDATORY"));
        }

        if (fRootFile)
        {
            // The same index rule as processFile applies: a missing or non-Integer oData fails
            // with the object id in the message.
            int nPos=-1;
            if(oData!=null){
                try{
                    nPos=(Integer)oData;
                }catch(ClassCastException cce){
                    nPos=-1;
                }
            }
            if (nPos == -1)
            {
                Object[] msgParams = new Object[1];
                msgParams[0]=objectId;
                throw new IllegalStateException(s_lookup.getString("MSG_EXCEPTION_FAILED_TO_FIND_DATA", msgParams));
            }


            IContentXferSender iSender = getContentXferSender();

            iSender.addObjectFileProperty(objectId, "objectId", (String) m_vecObjectIds.elementAt(nPos));
            iSender.addObjectFileProperty(objectId, "nodeId", (String) m_vecNodeIds.elementAt(nPos));
            iSender.addObjectFileProperty(objectId, "version", (String) m_vecVersions.elementAt(nPos));
            iSender.addObjectFileProperty(objectId, "label", (String) m_vecLabels.elementAt(nPos));
            iSender.addObjectFileProperty(objectId, "format", (String) m_vecFormats.elementAt(nPos));
            iSender.addObjectFileProperty(objectId, "makeCurrent", (String) m_vecMakeCurrent.elementAt(nPos));
            iSender.addObjectFileProperty(objectId, "keepLocalFile", (String) m_vecKeepLocalFiles.elementAt(nPos));
            iSender.addObjectFileProperty(objectId, "retainLock", (String) m_vecRetainLocks.elementAt(nPos));
            iSender.addObjectFileProperty(objectId, "descendants", (String) m_vecCheckinDescendants.elementAt(nPos));

            // Add any Additional Properties into the TransferSender
            Vector vecProp = splitParameters((String) m_vecPropertySettings.elementAt(nPos), "~~pfs~~");
            // Uses the same pairing as processFile, so a trailing unpaired element is dropped.
            for (int nAttr = 0; nAttr < vecProp.size() - 1; nAttr = nAttr + 2)
                iSender.addObjectFileProperty(objectId, (String) vecProp.elementAt(nAttr), (String) vecProp.elementAt(nAttr+1));
        }

        // Records the object's registry data against the target path returned by the sender.
        addRegistryDataForObjectFile(objectId, strTargetPath);
    }

    /**
     * Must complete before executeImpl, because every list read there is built here.
     */
    protected void initContentXfer()
    {
        super.initContentXfer();

        //////////////////////////////////////////////
        // Set error message for failed go returns
        //////////////////////////////////////////////
        setErrorMessage(s_lookup.getString("MSG_CHECKIN_FAILED"));

        // Only objectId and version are mandatory. The other parameters may be absent and are
        // passed on as null.
        String strObjectId = getParameter("objectId");

        if ((strObjectId == null) || (strObjectId.length() == 0))
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_OBJECTID_MANDATORY"));
        }

        String strVersion = getParameter("version");

        if ((strVersion == null) || (strVersion.length() == 0))
        {
            throw new IllegalArgumentException(s_lookup.getString("MSG_EXCEPTION_APPLET_VERSION_MANDATORY"));
        }

        String strFormat = getParameter("format");
        String strNodeId = getParameter("nodeId");
        String strLabel = getParameter("label");
        String strMakeCurrent = getParameter("makeCurrent");
        String strKeepLocalFile = getParameter("keepLocalFile");
        String strRetainLock = getParameter("retainLock");
        String strDescendants = getParameter("descendants");
        String strPropertySettings = getParameter("propertySettings");
        // Only propertySettings gets an empty default before splitting.
        if (strPropertySettings == null)
            strPropertySettings = "";
        // Kept unsplit here and tokenized later in addChildren.
        m_strChildIds = getParameter("childIds");

        // All lists are split on "|" and matched by position. For example, objectId "a|b" with
        // version "1.0|2.0" gives object b version 2.0.
        m_vecObjectIds = splitParameters(strObjectId, "|");
        m_vecNodeIds = splitParameters(strNodeId, "|");

        m_vecVersions = splitParameters(strVersion, "|");
        m_vecLabels = splitParameters(strLabel, "|");
        m_vecFormats = splitParameters(strFormat, "|");
        m_vecMakeCurrent = splitParameters(strMakeCurrent, "|");
        m_vecKeepLocalFiles = splitParameters(strKeepLocalFile, "|");
        m_vecRetainLocks = splitParameters(strRetainLock, "|");
        m_vecCheckinDescendants = splitParameters(strDescendants, "|");
        m_vecPropertySettings = splitParameters(strPropertySettings, "|");
    }

    /**
     * Add any children returned in the childIds parameter to the Transfer Sender.
     * Also, add their attributes set into the ClientRegistry.
     */
    private void addChildren() {

        // A null or empty childIds adds nothing.
        if ((m_strChildIds != null) && (m_strChildIds.length() > 0)) {
            // StringTokenizer skips empty tokens, so "a||b" yields only the two ids a and b.
            StringTokenizer tokenizer = new StringTokenizer(m_strChildIds, "|");
            IContentXferSender sender = getContentXferSender();

            while (tokenizer.hasMoreTokens()) {
                String strObjectId = tokenizer.nextToken();
                String strFilePath;
                try
                {
                    // A RegKeyException is read as "not checked out", and that child is skipped
                    // rather than failing the check-in.
                    strFilePath = ContentXferRegistryHelper.getCheckedOutFileLocation(strObjectId);
                } catch (RegKeyException rke)
                {
                    // null means the file wasn't checked out
                    strFilePath = null;

                }

                if (strFilePath != null)
                {
                    // Children get only the childObject flag and registry data, with none of the
                    // positional properties given to root objects.
                    String strTarget = sender.addObjectFileAs(strObjectId, strFilePath, extractAndEncodeFileName(strFilePath));
                    sender.addObjectFileProperty(strObjectId, "childObject", "true");
                    addRegistryDataForObjectFile(strObjectId, strTarget);
                }
            }
        }
    }

    /**
     * Decode the information to update the client registry
     * @param strRegistryInfo string with registry parameters
     * @return an ICheckedOutObject object
     * @throws RegKeyException
     */
    private ICheckedOutObject decodeRegistryInfo(String strRegistryInfo) throws RegKeyException {
    	
        // The new record is bound to the client registry, which updateRegistry later writes to.
        IRegistry registry = ClientRegistry.getClientRegistry().getRegistry();
        CheckedOutObject result = new CheckedOutObject(registry);

        // Exactly ten ";"-separated fields are read in order, and extra fields are ignored. Fewer
        // than ten makes nextElement throw NoSuchElementException. Because StringTokenizer skips
        // empty fields, an empty field shifts every later value one place.
        StringTokenizer st = new StringTokenizer(strRegistryInfo, ";");

        String strDocbaseId = (String) st.nextElement();
        String strDocbaseName = (String) st.nextElement();
        String strDocbrokerName = (String) st.nextElement();
        String strFileName = (String) st.nextElement();
        String strFormat = (String) st.nextElement();
        String strFormatDescription = (String) st.nextElement();
        String strObjName = (String) st.nextElement();
        String strType = (String) st.nextElement();
        String strUser = (String) st.nextElement();
        String strUserName = (String) st.nextElement();

        // Each field is trimmed before unescaping, so spaces around a separator are dropped.
        result.setDocbaseId(unescape(strDocbaseId.trim()));
        result.setDocbaseName(unescape(strDocbaseName.trim()));
        result.setDocbroker(unescape(strDocbrokerName.trim()));
        result.setFilePath(unescape(strFileName.trim()));
        result.setFormat(unescape(strFormat.trim()));
        result.setFormatDescription(unescape(strFormatDescription.trim()));
        result.setObjectName(unescape(strObjName.trim()));
        result.setType(unescape(strType.trim()));
        result.setUser(unescape(strUser.trim()));
        result.setUserName(unescape(strUserName.trim()));
        // These two flags are fixed for every record, whatever the input.
        result.setKeepLocalFile(true);
        result.setCreatedAsLocalCopy(false);

        return result;
    }

    /**
     * Undoes the server's escaping of one registry field: "%3B" is a ";" within the value and
     * "%25" a "%".
     */
    private static String unescape(String strField) {
        // The order matters. For "%253B", replacing "%3B" first finds no match, and then "%25"
        // gives "%3B". Reversing the order would produce ";" instead.
        return strField.replace("%3B", ";").replace("%25", "%");
    }

    ///////////////////////////////////////////////////////
    // Private members
    ///////////////////////////////////////////////////////
    private static NLSContentXfer s_lookup = new NLSContentXfer();
    /**
     * These lists run parallel: index n in each holds the n-th object's value. They are filled in
     * initContentXfer and read by executeImpl, processFile and processObjectFile.
     */
    private Vector m_vecObjectIds = null;
    private Vector m_vecNodeIds = null;
    private Vector m_vecDescriptions = null;
    private Vector m_vecVersions = null;
    private Vector m_vecLabels = null;
    private Vector m_vecFormats = null;
    private Vector m_vecMakeCurrent = null;
    private Vector m_vecKeepLocalFiles = null;
    private Vector m_vecRetainLocks = null;
    private Vector m_vecCheckinDescendants = null;
    private Vector m_vecPropertySettings = null;
    /**
     * The raw "|"-separated child id string, or null when the parameter is absent.
     */
    private String m_strChildIds = null;
}
