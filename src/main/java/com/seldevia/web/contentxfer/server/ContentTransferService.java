/*
 * Runs repository content operations for a remote client: checkin, checkout, cancel checkout,
 * edit, view, export, file import and rendition import. Files move through a server-side transfer
 * area that is addressed by tickets. Inbound requests open a ContentXferServerReceiver on an
 * uploaded ticket and read its files and per-file or per-object properties. Outbound results are
 * written through a ContentXferServerSender, whose ticket is returned to the caller. The operation
 * entry points build an operation from the client factory, point it at the transfer directory, add
 * nodes parsed from comma-separated id and flag lists, execute it, and package the produced files
 * with their properties; a repository session is taken from the HTTP-bound session manager and
 * released in a finally block. Registered listeners hear of start, progress, steps, errors and
 * completion, and the class and its inner monitors decide how operation errors are answered.
 */
package com.seldevia.web.contentxfer.server;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.operations.IDfCancelCheckoutNode;
import com.seldevia.operations.IDfCancelCheckoutOperation;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinNodeInternal;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutNode;
import com.seldevia.operations.IDfCheckoutNodeInternal;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfImportNode;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfOperationInternal;
import com.seldevia.operations.IDfOperationMonitor;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.IDfOperationStep;
import com.seldevia.registry.IDfClientRegistry;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer_5_2_5.common.ContentXferMgr;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferReceiver;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferSender;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmStoreResyncUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.StringUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.jsp.PageContext;

/**
 * Each instance keeps its own listener list, so a listener added to one instance hears only that
 * instance's operations. The instance is itself the monitor for view, export and import
 * operations: errors are logged on their operation and answered with -1, and progress percentages
 * go to listeners. Checkout, edit, cancel checkout and checkin use the wrapping monitors defined
 * at the end of the class instead.
 */
public class ContentTransferService implements IDfOperationMonitor {

    /**
     * Reads ticket properties that belong to an object id rather than to an uploaded file, so
     * object-only entries can go through the same checkin code as file entries. The receiver's
     * object getters take the id first and the property name second, which is the reverse of the
     * file getters used by the sibling class.
     */
    private final class ReceiverObjectPropertySource implements PropertySource {
        private final IContentXferReceiver m_receiver;
        private final String m_objectId;

        public ReceiverObjectPropertySource(IContentXferReceiver receiver,
                String objectId) {
            m_receiver = receiver;
            m_objectId = objectId;
        }

        public String getProperty(String propertyName) {
            return m_receiver.getObjectProperty(m_objectId, propertyName);
        }

        public Enumeration getPropertyNames() {
            return m_receiver.getObjectPropertyNames(m_objectId);
        }

        public Enumeration getRepeatingProperty(String propertyName) {
            return m_receiver.getRepeatingObjectProperty(m_objectId,
                    propertyName);
        }
    }

    /**
     * Reads ticket properties attached to one transferred file path. The receiver's file getters
     * take the property name first and the path second, and this class keeps that order when it
     * delegates.
     */
    private final class ReceiverFilePropertySource implements PropertySource {
        private final IContentXferReceiver m_receiver;
        private final String m_strPath;

        public ReceiverFilePropertySource(IContentXferReceiver receiver,
                String strPath) {
            m_receiver = receiver;
            m_strPath = strPath;
        }

        public String getProperty(String propertyName) {
            return m_receiver.getFileProperty(propertyName, m_strPath);
        }

        public Enumeration getPropertyNames() {
            return m_receiver.getFilePropertyNames(m_strPath);
        }

        public Enumeration getRepeatingProperty(String propertyName) {
            return m_receiver.getRepeatingFileProperty(propertyName, m_strPath);

        }

    }

    /**
     * Gives one read view over receiver properties, so addObjectToCheckinOp and the node setup
     * methods can handle file entries and object entries alike. getPropertyNames feeds the scan
     * for "dmf_" attributes in setupNodePropertiesForCheckinOp.
     */
    private interface PropertySource {

        String getProperty(String propertyName);

        Enumeration getRepeatingProperty(String propertyName);

        Enumeration getPropertyNames();

    }

    /**
     * All state comes from field initializers, and the listener list starts out empty.
     */
    public ContentTransferService() {

    }

    /**
     * Registering the same listener twice has no effect. Vector.contains compares with equals, and
     * only a listener that is not already present is appended, so a listener receives each event
     * once.
     */
    public void addContentXferServiceListener(IContentXferServiceListener listener) {
        if (m_vectServiceListeners.contains(listener)) {
        } else {
            m_vectServiceListeners.addElement(listener);
        }
    }

    /**
     * Removes the first element equal to the listener. Removing a listener that was never added
     * does nothing.
     */
    public void removeContentXferServiceListener(IContentXferServiceListener listener) {
        m_vectServiceListeners.removeElement(listener);
    }

    /**
     * Delegates with no ignored error codes, so only the checkin monitor's own rule for code 1013
     * can pass over an error.
     */
    public String checkin(String strContentTicket, PageContext pageContext) throws Exception {
        return checkin(strContentTicket, pageContext, null);
    }

    /**
     * Checks in the objects described by an uploaded ticket and returns the ticket of a results
     * package. Entries are taken both from the ticket's file paths and from its object ids. An
     * entry is added when its id is non-empty and its childObject property is not "true". After a
     * successful run, each distinct new object id is reported as a repeated newObjectId transfer
     * property, plus one property keyed by the new id that names the id it came from. For example,
     * new id 0901 from 0900 gives newObjectId=0901 and 0901=0900.
     */
    public String checkin(String strContentTicket, PageContext pageContext, int[] ignoreErrorCodes)
            throws Exception {
        IDfCheckinOperation checkinOperation;
        checkinOperation = DfcUtils.getClientX().getCheckinOperation();
        // The monitor is given the operation itself because it later reads the operation's client
        // registry when deciding whether an error with code 1013 can be passed over.
        checkinOperation.setOperationMonitor(new CheckinOperationMonitor(
                ignoreErrorCodes, checkinOperation));
        // The RemoteMode flag is set on every operation this class builds, before any node is
        // added.
        checkinOperation.getProperties().putBoolean("RemoteMode", true);
        // Mac clients get a different mac option value. Checkin and import use 2, while checkout,
        // edit, view and export use 8; other clients get 1 in every case.
        if (isMacClient()) {
            checkinOperation.setMacOption(2);
        } else {
            checkinOperation.setMacOption(1);
        }
        // Listeners hear that the service started before the ticket is opened. If opening the
        // ticket throws, a started event has been sent and no error or finished event follows,
        // because only handleOperationErrorAndNotify sends error events.
        notifyServiceStarted(checkinOperation);
        String strContentLocation = getContentLocation(pageContext
                .getServletContext());
        ContentXferServerReceiver receiver = new ContentXferServerReceiver(
                strContentLocation);
        // The Mac resource-fork extension is set from preferences before setTicket, the same order
        // used in every inbound path of this class.
        if (isMacClient())
            receiver.setAppledoubleResourceFileExtension(DfPreferences.access()
                    .getMacResourceFileExtension());
        // Binds the receiver to the uploaded package. getFilePaths, getObjectIds, getFile and the
        // property getters below all read from it.
        receiver.setTicket(strContentTicket);
        String strLinkInstructionsPath = null;
        // The optional linkInstructions transfer property names a file inside the package. That
        // file's absolute path is handed to the operation as LinkInstructions, and only a
        // non-empty path is passed on.
        if (receiver.hasTransferProperty("linkInstructions")) {
            String strFileName = receiver.getTransferProperty("linkInstructions");
            File instructFile = receiver.getFile(strFileName);
            strLinkInstructionsPath = instructFile.getAbsolutePath();
        }
        String strClientRegistryDataPath = null;
        // The registry data file is looked up under a fixed name. When it is absent, the
        // ClientRegistryData operation property is simply not set.
        File clientRegData = receiver.getFile("ClientRegsitryData.xml");
        if (clientRegData != null && clientRegData.exists())
            strClientRegistryDataPath = clientRegData.getAbsolutePath();
        // The last character of the receiver's content location is dropped, so "/xfer/t42/"
        // becomes "/xfer/t42". The location is therefore expected to end with a separator. The
        // shortened form is used as RemoteDirectory and later as the place where the registry
        // instructions file is looked for.
        String strRemoteDir = receiver.getContentLocation();
        strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
        checkinOperation.getProperties().putString("RemoteDirectory", strRemoteDir);
        if (strLinkInstructionsPath != null && strLinkInstructionsPath.length() > 0)
            checkinOperation.getProperties().putString("LinkInstructions",
                    strLinkInstructionsPath);
        if (strClientRegistryDataPath != null && strClientRegistryDataPath.length() > 0)
            checkinOperation.getProperties().putString("ClientRegistryData",
                    strClientRegistryDataPath);
        
        // Results go into a separate outbound package in the same configured content area. Its
        // ticket is the value this method returns.
        ContentXferServerSender resultsSender = new ContentXferServerSender(strContentLocation);
        // The session is opened on the binding's current docbase and is released in the finally
        // block whether the checkin succeeds or throws.
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;
        String strTicket = null;
        try
        {
        	dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        	
        	// Filled by addObjectToCheckinOpAsVirtualDocument. It maps each virtual document (or
        	// stored tree root) to the object id of the node that was added for it.
        	Hashtable vdmTable = new Hashtable();
            //join all the files to be checkin into the same operation
            for (Enumeration containedFiles = receiver.getFilePaths(); containedFiles.hasMoreElements();) {
                String strRelativePath = (String) containedFiles.nextElement();
                PropertySource filePropertySource = new ReceiverFilePropertySource(receiver, strRelativePath);
                // Boolean.valueOf gives false for null and for anything other than a
                // case-insensitive "true". A missing childObject property therefore lets the entry
                // through.
                String strObjectId = filePropertySource.getProperty("objectId");
                String strChildObj = filePropertySource.getProperty("childObject");
                if (strObjectId != null 
                        && strObjectId.length() > 0
                        && !Boolean.valueOf(strChildObj).booleanValue())
                {
                	File file = receiver.getFile(strRelativePath);
                    IDfSysObject iSysObject = addObjectToCheckinOp(strObjectId, filePropertySource, checkinOperation, resultsSender, dfSession, vdmTable);
                }
            }
            
            //join all the object to be checkin into the same operation
            for (Enumeration containedObjects = receiver.getObjectIds(); containedObjects.hasMoreElements();) {
                // Object entries that carry no uploaded content are added the same way. An id that
                // appears both as a file entry and as an object entry is passed to
                // addObjectToCheckinOp twice.
                String strObjectId = (String)containedObjects.nextElement();
                ReceiverObjectPropertySource objectPropertySource =  new ReceiverObjectPropertySource(receiver, strObjectId);
                String strChildObj = objectPropertySource.getProperty("childObject");
                if (strObjectId != null 
                    	&& strObjectId.length() > 0 
                    	&& !Boolean.valueOf(strChildObj).booleanValue())
                {
                	IDfSysObject iSysObject = addObjectToCheckinOp(strObjectId, objectPropertySource, checkinOperation, resultsSender, dfSession, vdmTable);
                }
            }
            
            // On failure, the first recorded operation error becomes the exception message and
            // listeners receive errorOccurred before the throw. The finally block still releases
            // the session.
            boolean bExecuteSucceeded = checkinOperation.execute();
            if (!bExecuteSucceeded) {
                Exception e = handleOperationErrorAndNotify(checkinOperation, "MSG_CHECKIN_FAILED");
                throw e;
            }
            // The operation may leave ClientRegistryInstructions.xml in the remote directory. When
            // the file exists, it is added to the results package before the new ids are
            // collected.
            File regInstruct = new File(strRemoteDir, "ClientRegistryInstructions.xml");
            if (regInstruct.exists())
                resultsSender.addFile(regInstruct.getAbsolutePath());
            String strNewId = null;
            IDfId id = null;
            // Records the new ids already reported. If several nodes yield the same new id, only
            // the first one adds transfer properties and raises a step event.
            Hashtable hashIds = new Hashtable();
            IDfList nodes = checkinOperation.getNodes();
            
            for (int n = 0; n < nodes.getCount(); n++) {
                IDfCheckinNode node = (IDfCheckinNode) nodes.get(n);
                id = node.getNewObjectId();
                // Nodes whose new id is null are skipped, so they add no transfer properties and
                // raise no step event.
                if (!id.isNull()) {
                    strNewId = id.toString();
                    if (!hashIds.containsKey(strNewId)) {
                        hashIds.put(strNewId, strNewId);
                        resultsSender.addTransferProperty("newObjectId", strNewId);
                        resultsSender.addTransferProperty(strNewId, node.getObjectId().toString());
                        
                        // The step event carries the node and the operation, with the localized
                        // MSG_YOUR_SERVICE_REQUEST_HAS_STARTED text as its description.
                        ContentXferServiceEvent event = new ContentXferServiceEvent();
                        event.setDescription(s_lookup.getString("MSG_YOUR_SERVICE_REQUEST_HAS_STARTED", LocaleService.getLocale()));
                        event.setOperationNode(node);
                        event.setOperation(checkinOperation);
                        notifyServiceStepFinished(event);
                    }
                }
            }

            // The properties file is built after every addFile and addTransferProperty call for
            // this package, and only then is the ticket read.
            resultsSender.constructXmlPropertiesFile();
            if (regInstruct.exists()) {
                // After the properties file is built, the instructions file is moved under the
                // same name into the sender's content location, which is a separate step from the
                // addFile call made earlier with the original path.
                File newRegInstruct = new File((new StringBuffer(String.valueOf(resultsSender.getContentLocation()))).append("ClientRegistryInstructions.xml").toString());
                regInstruct.renameTo(newRegInstruct);
            }
            strTicket = resultsSender.getTicket();
            // The inbound package is cleaned up only on the success path. Any exception thrown
            // earlier skips this call.
            receiver.cleanup(2);
            notifyServiceFinished(checkinOperation);
            // The VdmStore resync runs after listeners have been told the service finished. An
            // exception from the resync still reaches the caller, and the ticket is then not
            // returned.
            VdmStore vdmStore = VdmStore.getInstance();
	        resyncNodes(vdmStore, checkinOperation);
        }
        finally
        {
        	if (dfSession != null)
            	sessionManager.release(dfSession);
        }
        return strTicket;
    }
    
    /*
     * Resyncs the VDM store with the root nodes of the operation
     */
    protected void resyncNodes(VdmStore vdmStore, IDfCheckinOperation op) throws DfException
    {
    	// Walks the operation's root nodes from the last to the first and resyncs each one in the
    	// shared store, using the operation's own session.
    	IDfList nodes = op.getRootNodes();
    	IDfSession dfSession = op.getSession();
    	for (int i = nodes.getCount() - 1; i >= 0; i--)
        {
    		IDfCheckinNode node = (IDfCheckinNode)nodes.get(i);
    		VdmStoreResyncUtil.resyncNodes(vdmStore, dfSession, node);
        }
    }

    private IDfSysObject addObjectToCheckinOp(String strObjectId, PropertySource propertySource, 
                    IDfCheckinOperation checkinOperation, ContentXferServerSender resultsSender, IDfSession dfSession, Hashtable vdmTable) throws Exception
    {
    	// The id must name a sysobject in the session's docbase, because the result of getObject
    	// is cast to IDfSysObject.
    	IDfSysObject iSysObject = (IDfSysObject)dfSession.getObject(new DfId(strObjectId));
    	// When descendants is "true", the object is added as a virtual document together with its
    	// children. Otherwise only the object itself becomes a node.
    	String strCheckinDescendant = propertySource.getProperty("descendants");
    	IDfCheckinNode node;
    	if (Boolean.valueOf(strCheckinDescendant).booleanValue())
        {
            node = addObjectToCheckinOpAsVirtualDocument(iSysObject, checkinOperation, propertySource, vdmTable);
        } else
        {
            node = (IDfCheckinNode)checkinOperation.add(iSysObject);
        }
    	// The basic properties go on this node, and for virtual documents they have already been
    	// applied to its direct children. Labels, full-text and "dmf_" attributes are applied to
    	// this node only.
    	setupBasicNodePropertiesForCheckinOp(node, propertySource);
    	setupNodePropertiesForCheckinOp(node, propertySource);
        // The flag is read back from the node after setup, so it reflects the keepLocalFile
        // property. The entry's object id is then added to the results under keepLocalFile.
        if (node.getKeepLocalFile())
        {
        	 resultsSender.addTransferProperty("keepLocalFile", strObjectId);
        }
        
        // A non-empty format property overrides the node's format. It is applied after all other
        // node settings.
        String strFormat = propertySource.getProperty("format");
        if (strFormat != null && strFormat.length() > 0) {
            node.setFormat(strFormat);
        }
        return iSysObject;
    }
    
    private IDfCheckinNode addObjectToCheckinOpAsVirtualDocument(IDfSysObject iSysObject, IDfCheckinOperation checkinOperation,
    		PropertySource propertySource, Hashtable vdmTable) throws DfException
    {
        // A nodeId property selects a node in the virtual document tree kept in session state
        // under "__VDMView_tree". If there is no nodeId, or no tree is stored, the virtual
        // document is loaded from the VdmStore by object id instead.
        String strNodeId = propertySource.getProperty("nodeId");
        IDfVirtualDocument dfVirtualDocumentRoot = null;
        if(strNodeId != null && strNodeId.length() > 0)
        {
	    	dfVirtualDocumentRoot = (IDfVirtualDocument) SessionState.getAttribute("__VDMView_tree");
        }
        IDfCheckinNode node;
        if (dfVirtualDocumentRoot != null)
        {
            // The nodeId is parsed as a DfId and looked up in the stored tree. The vdmTable entry
            // is keyed by the tree root, not by the selected node.
            IDfVirtualDocumentNode virtualDocNode = ((IDfVirtualDocument) (dfVirtualDocumentRoot)).getNodeFromNodeId(new DfId(strNodeId));
            node = (IDfCheckinNode)checkinOperation.add(virtualDocNode);
            vdmTable.put(dfVirtualDocumentRoot, node.getObjectId());
        } else
        {
            IDfSession iSession = iSysObject.getSession();
            String strObjectId = iSysObject.getObjectId().getId();
            VdmStore vdmStore = VdmStore.getInstance();
            // The store lookup uses the object's own session and id, so the virtual document is
            // rooted at the checked-in object.
            IDfVirtualDocument iVirtualDoc = vdmStore.get(iSession, strObjectId, true);
            node = (IDfCheckinNode)checkinOperation.add(iVirtualDoc);            
            vdmTable.put(iVirtualDoc, node.getObjectId());
        }
        
        // Children are read from the node after it has joined the operation. Only direct children
        // receive version, retainLock and keepLocalFile from the parent entry's properties; deeper
        // descendants are not touched here.
        IDfList children = node.getChildren();
        if (children != null && children.getCount() > 0)
        {
            int count = children.getCount();
            for (int i = 0; i < count; i++)
            {
                IDfCheckinNode child = (IDfCheckinNode)children.get(i);
                setupBasicNodePropertiesForCheckinOp(child, propertySource);
            }
    
        }
        return node;
    }
    
    private void setupBasicNodePropertiesForCheckinOp(IDfCheckinNode node, PropertySource propertySource) throws DfException
    {
        // Version text goes through getVersion: a missing property gives 1, and an unrecognised
        // prefix gives -1.
        String strVersion = propertySource.getProperty("version");
        node.setCheckinVersion(getVersion(strVersion));
        String strRetainLock = propertySource.getProperty("retainLock");
        // Both flags default to false when the property is missing, because Boolean.valueOf(null)
        // is false.
        node.setRetainLock(Boolean.valueOf(strRetainLock).booleanValue());
        String strKeepLocalFile = propertySource.getProperty("keepLocalFile");
        node.setKeepLocalFile(Boolean.valueOf(strKeepLocalFile).booleanValue());
    }
    
    /**
     * Applies version labels, the full-text flag and "dmf_"-prefixed attribute values to a checkin
     * node's object. A null node is ignored, and a node without an object only gets its labels.
     */
    private void setupNodePropertiesForCheckinOp(IDfCheckinNode node, PropertySource propertySource) throws DfException 
    {
        if (node != null) 
        {
            // set the version labels on the checked in document
            String strLabel = propertySource.getProperty("label");
            // Examples: label "Approved" with makeCurrent "true" gives "Approved, CURRENT".
            // makeCurrent alone gives "CURRENT". With neither, the empty string is still passed to
            // setVersionLabels.
            StringBuffer strVersionLabels = new StringBuffer();
            if (strLabel != null && strLabel.length() > 0)
                strVersionLabels.append(strLabel);
            String strMakeCurrent = propertySource.getProperty("makeCurrent");
            if (Boolean.valueOf(strMakeCurrent).booleanValue())
            {
                if (strVersionLabels.length() > 0)
                    strVersionLabels.append(", ");
                strVersionLabels.append("CURRENT");
            }
            node.setVersionLabels(strVersionLabels.toString());
            IDfSysObject nodeObject = node.getObject();
            if (nodeObject != null) 
            {
                // Full-text indexing on the node follows the object's current getFullText value.
                // It is set only when the node implements the internal checkin interface.
                if (node instanceof IDfCheckinNodeInternal) {
                    IDfCheckinNodeInternal internalNode = (IDfCheckinNodeInternal)node;
                    internalNode.enableFullTextIndex(nodeObject.getFullText());
                }
                // Each property whose name starts with "dmf_" names an attribute, so "dmf_title"
                // sets title. Names whose remainder starts with "r_" are skipped, and so are
                // attributes the object's type lacks, so unknown names in the ticket are dropped
                // without error.
                for (Enumeration enumProperties = propertySource.getPropertyNames(); enumProperties.hasMoreElements();) 
                {
                    String strKey = (String) enumProperties.nextElement();
                    String strDocbaseAttrPrefix = "dmf_";
                    if (strKey != null && strKey.startsWith(strDocbaseAttrPrefix)) 
                    {
                        String strAttr = strKey.substring(strDocbaseAttrPrefix.length());
                        if (!strAttr.startsWith("r_")
                                && nodeObject.hasAttr(strAttr)) {
                            String strValue = propertySource.getProperty(strKey);
                            setAttributeValue(nodeObject, strAttr, strValue);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Writes a string value into one attribute according to the attribute's data type. Booleans
     * use Boolean.valueOf, so anything other than a case-insensitive "true" becomes false. Times
     * are parsed with DateTime.toDate and wrapped in DfTime. Every other type is stored as a
     * string. Repeating attributes are refilled from the value split on "__prs__" with each part
     * trimmed, so a repeating string " a__prs__b " stores "a" and "b".
     */
    protected void setAttributeValue(IDfSysObject sysObject, String strAttribute, String strValue) throws DfException  
    {
    	int dataType = sysObject.getAttrDataType(strAttribute);
        String strTemp;
        if(dataType == IDfType.DF_BOOLEAN)
        {
        	Boolean boolVal;
        	if(sysObject.isAttrRepeating(strAttribute))
            {
        		// Clearing first makes the new list replace the old values rather than extend
        		// them. An empty value splits into no parts and leaves the attribute empty.
        		sysObject.removeAll(strAttribute);
        		List listVal = splitRepeatingValues(strValue, "__prs__");
        		for (int i = 0; i < listVal.size(); i++)
                {
                	strTemp = (String)listVal.get(i);
					strTemp = strTemp.trim();
                	boolVal = Boolean.valueOf(strTemp);
                    sysObject.appendBoolean(strAttribute, boolVal.booleanValue());
                }
            }
        	else
            {
            	boolVal = Boolean.valueOf(strValue);
    	        sysObject.setBoolean(strAttribute, boolVal.booleanValue());
            }
        }else
            if(dataType == IDfType.DF_TIME)
        	{
	        	Date date;
	        	IDfTime dftime;
	        	if(sysObject.isAttrRepeating(strAttribute))
	        	{
	        		sysObject.removeAll(strAttribute);
		        	List listVal = splitRepeatingValues(strValue, "__prs__");
		        	for (int i = 0; i < listVal.size(); i++)
	                {
	                	strTemp = (String)listVal.get(i);
		                strTemp = strTemp.trim();
	                	date = DateTime.toDate(strTemp);
		                dftime = new DfTime(date);
		                sysObject.appendTime(strAttribute, dftime);
	                }
	        	}
	        	else
	        	{
		        	// A single-valued time is converted from the whole value without trimming,
		        	// unlike the parts of a repeating time.
		        	date = DateTime.toDate(strValue);
	                dftime = new DfTime(date);
		            sysObject.setTime(strAttribute, dftime);
	        	}
        	}else
        	{
        		if(sysObject.isAttrRepeating(strAttribute))
            	{
            		sysObject.removeAll(strAttribute);
    	        	List listVal = splitRepeatingValues(strValue, "__prs__");
    	        	for (int i = 0; i < listVal.size(); i++)
                    {
    	        		sysObject.appendString(strAttribute, ((String)listVal.get(i)).trim());
                    }
    	        	
            	}
            	else
            	{
            		// A single-valued string is stored exactly as received, without trimming.
            		sysObject.setString(strAttribute, strValue);
            	}
        	}
    } 
    
    /**
     * Maps a version keyword by prefix for setCheckinVersion. Null or "MINOR..." gives 1,
     * "MAJOR..." gives 0, "SAME..." gives 2, "BRANCH..." gives 3, and anything else gives -1. The
     * match uses case-sensitive startsWith, so "minor" gives -1 and "MAJORX" gives 0.
     */
    private int getVersion(String strVersion)
    {
        int nVersion = 1;
        if (strVersion != null)
            if (strVersion.startsWith("MINOR"))
                nVersion = 1;
            else if (strVersion.startsWith("MAJOR"))
                nVersion = 0;
            else if (strVersion.startsWith("SAME"))
                nVersion = 2;
            else if (strVersion.startsWith("BRANCH"))
                nVersion = 3;
            else
                nVersion = -1;
        return nVersion;
    }

    /**
     * Delegates with no ignored error codes.
     */
    public String checkout(String strObjectIds, String strDescendantsFlags, String strUserDir, PageContext pageContext) 
        throws Exception {
        return checkout(strObjectIds, strDescendantsFlags, strUserDir, pageContext, null);
    }

    public String checkout(String strObjectIds, String strDescendantsFlags, String strUserDir, 
        PageContext pageContext, int[] ignoreErrorCodes) throws Exception {
        // The descendants flags are used both as the virtual-document list and as the
        // checkout-descendants list, and the download list is empty. An id therefore becomes a
        // virtual-document node exactly when its flag is "true".
        return checkout(strObjectIds, strDescendantsFlags, strDescendantsFlags, "", strUserDir, pageContext, ignoreErrorCodes);
    }
    
    /**
     * Checks out the objects named by comma-separated ids and returns the ticket of a package
     * holding the checked-out files. strVdm, strCheckoutDesc and strDownloadDesc are comma lists
     * read in step with the ids. The first two need a token for every id, while a short or empty
     * download list yields false. Files of nodes whose errors were passed over through
     * ignoreErrorCodes are still sent, but marked fileReadOnly.
     */
    public String checkout(String strObjectIds, String strVdm, String strCheckoutDesc, String strDownloadDesc, String strUserDir, 
        	PageContext pageContext, int[] ignoreErrorCodes) throws Exception {
        IDfCheckoutOperation checkoutOperation;
        checkoutOperation = DfcUtils.getClientX().getCheckoutOperation();
        // Kept in a typed local variable because causedError is queried after execution to flag
        // the files whose errors were ignored.
        OperationMonitorWithIgnore operationMonitor = new OperationMonitorWithIgnore(ignoreErrorCodes);
        checkoutOperation.setOperationMonitor(operationMonitor);
        checkoutOperation.getProperties().putBoolean("RemoteMode", true);
        checkoutOperation.getProperties().putBoolean("UseObjectIdAsFileName", true);
        if (isMacClient()) {
            checkoutOperation.setMacOption(8);
        } else {
            checkoutOperation.setMacOption(1);
        }
        notifyServiceStarted(checkoutOperation);
        String strContentLocation = getContentLocation(pageContext.getServletContext());
        ContentXferServerSender resultsSender =
            new ContentXferServerSender(strContentLocation);
        // createDirectory receives the location with its final character still present. The
        // shortened form is used both as RemoteDirectory and as the destination directory.
        String strRemoteDir = resultsSender.getContentLocation();
        resultsSender.createDirectory(strRemoteDir);
        strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
        checkoutOperation.getProperties().putString("RemoteDirectory", strRemoteDir);
        checkoutOperation.setDestinationDirectory(strRemoteDir);
        // A user directory goes both to the operation as User_Directory and to the client package
        // as userLocation. A null or empty value leaves both unset.
        if (strUserDir != null && strUserDir.length() > 0) {
            checkoutOperation.getProperties().putString("User_Directory", strUserDir);
            resultsSender.addTransferProperty("userLocation", strUserDir);
        }

        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;
        String strTicket = null;
        try {
            String strDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
            dfSession = sessionManager.getSession(strDocbaseName);

            // The current docbase name is recorded in the results package.
            resultsSender.addTransferProperty("docbaseName", strDocbaseName);
            // StringTokenizer skips empty fields, so "true,,false" yields two tokens. The lists
            // need one non-empty token per id to stay aligned, and a missing vdm or checkout token
            // throws NoSuchElementException.
            StringTokenizer idTokenizer = new StringTokenizer(strObjectIds, ",");
            StringTokenizer vdmTokenizer = new StringTokenizer(strVdm, ",");
            StringTokenizer descendantsTokenizer = new StringTokenizer(strCheckoutDesc, ",");
            StringTokenizer downloadDescTokenizer = new StringTokenizer(strDownloadDesc, ",");
            while (idTokenizer.hasMoreTokens()) {
                String strId = idTokenizer.nextToken();
                boolean bVdm = Boolean.valueOf(vdmTokenizer.nextToken()).booleanValue();
                boolean bCheckoutDesc = Boolean.valueOf(descendantsTokenizer.nextToken()).booleanValue();
                boolean bDownloadDesc = false;
                if(downloadDescTokenizer.hasMoreTokens())
                {
                	bDownloadDesc = Boolean.valueOf(downloadDescTokenizer.nextToken()).booleanValue();
                }
                
                IDfSysObject iSysObject = (IDfSysObject) dfSession.getObject(new DfId(strId));
                // A virtual-document node is used only when the entry is a virtual document and
                // its descendants are to be checked out or downloaded. When the download flag is
                // true and the node supports the internal interface, its descendants are also
                // marked for export.
                if(bVdm && (bCheckoutDesc || bDownloadDesc))
                {
                	VdmStore vdmStore = VdmStore.getInstance();
	                IDfVirtualDocument iVirtualDoc = vdmStore.get(dfSession, strId, true);
	                IDfCheckoutNode opNode = (IDfCheckoutNode)checkoutOperation.add(iVirtualDoc);
	                if(bDownloadDesc && opNode instanceof IDfCheckoutNodeInternal)
	                {
	                	 IDfCheckoutNodeInternal coNode = (IDfCheckoutNodeInternal)opNode;
	                	 coNode.enableExportDescendants(true);
	                }
                }else
                {
                	// Otherwise the plain object is added. Its descendants are then not part of
                	// this checkout.
                	checkoutOperation.add(iSysObject);
                }
            }
            // On failure, listeners are told of the error, the operation is aborted, and then the
            // exception is thrown. The finally block still releases the session.
            boolean bExecuteSucceeded = checkoutOperation.execute();
            if (!bExecuteSucceeded) {
                Exception e =
                    handleOperationErrorAndNotify(checkoutOperation, "MSG_CHECKOUT_FAILED");
                checkoutOperation.abort();
                throw e;
            }
            // The registry instructions file, if the operation wrote one, is sent with
            // containsLinks=true.
            File regInstruct = new File(strRemoteDir, "ClientRegistryInstructions.xml");
            if (regInstruct.exists()) {
                String strTarget = resultsSender.addFile(regInstruct.getAbsolutePath());
                resultsSender.addFileProperty("containsLinks", strTarget, (new Boolean(true)).toString());
            }
            // The server's File.separator is recorded in the package.
            resultsSender.addTransferProperty("fileSeparator", File.separator);
            IDfList nodes = checkoutOperation.getNodes();
            // Several nodes may report the same file path. hashFiles keeps the first one, so each
            // file is packaged and described once.
            Hashtable hashFiles = new Hashtable();
            // One counter per package keeps ideal names unique within it. Two objects named
            // "report" with .doc files get "report.doc" and "report(2).doc".
            IdealFilenameCounter fCounter = new IdealFilenameCounter();

            for (int n = 0; n < nodes.getCount(); n++) {
                IDfCheckoutNode node = (IDfCheckoutNode) nodes.get(n);
                String strFilePath = node.getFilePath();
                if (strFilePath != null && strFilePath.length() > 0 && !hashFiles.containsKey(strFilePath)) {
                    String strTargetPath = resultsSender.addFile(strFilePath);
                    hashFiles.put(strFilePath, strFilePath);
                    addCommonOutboundProps(resultsSender, node.getObject().getObjectId().toString(),
                        node.getObject().getObjectName(), strTargetPath, strFilePath,
                        node, fCounter);
                    // True when the monitor passed over an error for this node's id. The packaged
                    // file is then flagged read-only for the client.
                    if (operationMonitor.causedError(node)) {
                        resultsSender.addFileProperty("fileReadOnly", strTargetPath, Boolean.TRUE.toString());
                    }
                }
            }

            // The byte total is taken from the outbound directory after every addFile call and
            // before the properties file is built, so the total is part of the package.
            String strTotalContentBytesToDownload =
                String.valueOf(calculateTotalBytesToDownload(resultsSender));

            resultsSender.addTransferProperty("totalContentBytesToDownload",
                strTotalContentBytesToDownload);

            resultsSender.constructXmlPropertiesFile();
            strTicket = resultsSender.getTicket();
            notifyServiceFinished(checkoutOperation);
            // Resyncs the shared store from the checkout's root nodes after listeners have heard
            // that the service finished.
            VdmStore vdmStore = VdmStore.getInstance();
	        resyncNodes(vdmStore, checkoutOperation);
        } finally {
            if (dfSession != null) {
                sessionManager.release(dfSession);
            }
        }
        return strTicket;
    }

    /*
     * Resyncs the VDM store with the root nodes of the operation
     */
    protected void resyncNodes(VdmStore vdmStore, IDfCheckoutOperation op) throws DfException
    {
    	// Walks root nodes from the last to the first, resyncing each one with the operation's
    	// session.
    	IDfList nodes = op.getRootNodes();
    	IDfSession dfSession = op.getSession();
    	for (int i = nodes.getCount() - 1; i >= 0; i--)
        {
    		IDfCheckoutNode node = (IDfCheckoutNode)nodes.get(i);
    		VdmStoreResyncUtil.resyncNodes(vdmStore, dfSession, node);
        }
    }
    
    public String cancelcheckout(String strObjectIds, String strDescendantsFlags
        , PageContext pageContext) throws Exception {
        // Without an inbound ticket, no registry data reaches the operation and no receiver
        // cleanup takes place.
        return cancelcheckout(null, strObjectIds, strDescendantsFlags, pageContext, null);
    }



    public String cancelcheckout(String strContentTicket, String strObjectIds,
        String strDescendantsFlags, PageContext pageContext) throws Exception {
        // Delegates with no ignored error codes.
        return cancelcheckout(strContentTicket, strObjectIds, strDescendantsFlags, pageContext, null);
    }

    /**
     * Cancels checkout of comma-separated ids and returns the ticket of a results package.
     * Registry data is optionally read from an uploaded ticket. The package carries at most the
     * registry instructions file, plus a byte-total property. A descendants token must be exactly
     * "true" (case-sensitive String.equals) to cancel through the virtual document; any other
     * token means the plain object.
     */
    public String cancelcheckout(String strContentTicket, String strObjectIds,
        String strDescendantsFlags, PageContext pageContext, int[] ignoreErrorCodes) throws Exception {
        String strContentLocation = getContentLocation(pageContext.getServletContext());
        
        ContentXferServerSender resultsSender =
            new ContentXferServerSender(strContentLocation);
        IDfCancelCheckoutOperation cancelCheckoutOperation;
        cancelCheckoutOperation = DfcUtils.getClientX().getCancelCheckoutOperation();
        cancelCheckoutOperation.setOperationMonitor(new OperationMonitorWithIgnore(ignoreErrorCodes));
        cancelCheckoutOperation.getProperties().putBoolean("RemoteMode", true);
        ContentXferServerReceiver receiver = null;
        // The receiver exists only for a non-empty ticket, and the later cleanup is guarded by the
        // same null check.
        if (strContentTicket != null && strContentTicket.length() > 0) {
            receiver = new ContentXferServerReceiver(strContentLocation);
            if (isMacClient())
                receiver.setAppledoubleResourceFileExtension(DfPreferences.access()
                        .getMacResourceFileExtension());
            receiver.setTicket(strContentTicket);
            File clientRegData = receiver.getFile("ClientRegsitryData.xml");
            if (clientRegData != null && clientRegData.exists()) {
                String strClientRegistryDataPath = clientRegData.getAbsolutePath();
                cancelCheckoutOperation.getProperties().putString("ClientRegistryData", strClientRegistryDataPath);
            }
        }
        String strRemoteDir = resultsSender.getContentLocation();
        // The directory is created before the operation runs, so the registry instructions file
        // can be looked for there afterwards.
        resultsSender.createDirectory(strRemoteDir);
        strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
        cancelCheckoutOperation.getProperties().putString("RemoteDirectory", strRemoteDir);

        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;
        String strTicket = null;
        try {
            dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            StringTokenizer tokenizer = new StringTokenizer(strObjectIds, ",");
            // One descendants token is needed per id. A shorter list makes nextToken throw
            // NoSuchElementException inside the try, and the session is still released.
            StringTokenizer descendantsTokenizer = new StringTokenizer(strDescendantsFlags, ",");
            String strDownloadDescendants = null;
            IDfSysObject iSysObject = null;
            IDfVirtualDocument iVirtualDoc = null;
            while (tokenizer.hasMoreTokens()) {
                String strId = tokenizer.nextToken();
                
                iSysObject = (IDfSysObject) dfSession.getObject(new DfId(strId));
                strDownloadDescendants = descendantsTokenizer.nextToken();
                if (strDownloadDescendants.equals("true")) {
                    VdmStore vdmStore = VdmStore.getInstance();
    	            iVirtualDoc = vdmStore.get(dfSession, strId, true);
                    cancelCheckoutOperation.add(iVirtualDoc);
                } else {
                    cancelCheckoutOperation.add(iSysObject);
                }
            }
            
            // Here the started event follows node creation, whereas checkin, checkout, edit, view
            // and export notify before opening the session.
            notifyServiceStarted(cancelCheckoutOperation);
            boolean bExecuteSucceeded = cancelCheckoutOperation.execute();
            if (!bExecuteSucceeded) {
                Exception e =
                    handleOperationErrorAndNotify(cancelCheckoutOperation, "MSG_CANCEL_CHECKOUT_FAILED");
                throw e;
            }

            // The registry instructions file is the only file this method can add to the results.
            File regInstruct = new File(strRemoteDir, "ClientRegistryInstructions.xml");
            if (regInstruct.exists())
                resultsSender.addFile(regInstruct.getAbsolutePath());
            String strTotalContentBytesToDownload =
                String.valueOf(calculateTotalBytesToDownload(resultsSender));

            resultsSender.addTransferProperty("totalContentBytesToDownload",
                strTotalContentBytesToDownload);

            resultsSender.constructXmlPropertiesFile();
            strTicket = resultsSender.getTicket();
            // The inbound package is cleaned up only after the results ticket exists, and only
            // when a ticket was supplied.
            if (receiver != null)
                receiver.cleanup(2);
            notifyServiceFinished(cancelCheckoutOperation);
            VdmStore vdmStore = VdmStore.getInstance();
	        resyncNodes(vdmStore, cancelCheckoutOperation);
        }
        finally
        {
        	if (dfSession != null) {
            	sessionManager.release(dfSession);
        	}
        }
        return strTicket;
    }

    /*
     * Resyncs the VDM store with the root nodes of the operation
     */
    protected void resyncNodes(VdmStore vdmStore, IDfCancelCheckoutOperation op) throws DfException
    {
    	// Walks root nodes from the last to the first, resyncing each one in the shared store with
    	// the operation's session.
    	IDfList nodes = op.getRootNodes();
    	IDfSession dfSession = op.getSession();
    	for (int i = nodes.getCount() - 1; i >= 0; i--)
        {
    		IDfCancelCheckoutNode node = (IDfCancelCheckoutNode)nodes.get(i);
    		VdmStoreResyncUtil.resyncNodes(vdmStore, dfSession, node);
        }
    }

    public String view(String strObjectIds, String strDescendantsFlags, String strUserDir, String strRenditions, PageContext pageContext) throws Exception {
        // Delegates with no page modifiers.
        return view(strObjectIds, strDescendantsFlags, strUserDir, strRenditions, null, pageContext);
    }

    /**
     * Exports objects for viewing, with registry recording configured, and returns the ticket of
     * the package of exported files. Every requested id is listed under filesToView. Renditions
     * and page modifiers are optional comma lists consumed in order. Each id takes one rendition
     * token while tokens remain, and takes a page-modifier token only if it got a rendition. With
     * ids "a,b", renditions "pdf" and modifiers "p1", a is exported as pdf with p1 and b keeps its
     * default format.
     */
    public String view(String strObjectIds, String strDescendantsFlags,
        String strUserDir, String strRenditions, String strPageModifiers, PageContext pageContext) throws Exception {
        StringTokenizer tokenizer;
        StringTokenizer descendantsTokenizer;
        StringTokenizer renditionsTokenizer = null;
        StringTokenizer pageModiferTokenizer = null;

        IDfExportOperation exportOperation;
        exportOperation = DfcUtils.getClientX().getExportOperation();
        // The service itself monitors this export. Errors are therefore not filtered by ignore
        // codes, and each progress report goes straight to listeners.
        exportOperation.setOperationMonitor(this);

        exportOperation.getProperties().putBoolean("RemoteMode", true);
        exportOperation.getProperties().putBoolean("UseObjectIdAsFileName", true);
        if (isMacClient()) {
            exportOperation.setMacOption(8);
        } else {
            exportOperation.setMacOption(1);
        }
        notifyServiceStarted(exportOperation);
        String strContentLocation = getContentLocation(pageContext.getServletContext());
        ContentXferServerSender resultsSender =
            new ContentXferServerSender(strContentLocation);
        String strRemoteDir = resultsSender.getContentLocation();
        resultsSender.createDirectory(strRemoteDir);
        strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
        exportOperation.getProperties().putString("RemoteDirectory", strRemoteDir);
        exportOperation.setDestinationDirectory(strRemoteDir);

        exportOperation.setRecordInRegistry(1);
        exportOperation.getProperties().putBoolean("AddDCTMObjectXMLAttrs", true);
        if (strUserDir != null && strUserDir.length() > 0) {
            exportOperation.getProperties().putString("User_Directory", strUserDir);
            resultsSender.addTransferProperty("userLocation", strUserDir);
        }

        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;
        String strTicket = null;
        try {
            String strDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
            dfSession = sessionManager.getSession(strDocbaseName);

            resultsSender.addTransferProperty("docbaseName", strDocbaseName);
            tokenizer = new StringTokenizer(strObjectIds, ",");
            descendantsTokenizer = new StringTokenizer(strDescendantsFlags, ",");
            if (strRenditions != null) {
                renditionsTokenizer = new StringTokenizer(strRenditions, ",");

                // Page modifiers are read only when renditions are given, so a modifier list
                // without a rendition list is ignored.
                if (strPageModifiers != null)
                    pageModiferTokenizer = new StringTokenizer(strPageModifiers, ",");
            }
            while (tokenizer.hasMoreTokens()) {
                String strId = tokenizer.nextToken();
                
                IDfSysObject iSysObject = (IDfSysObject) dfSession.getObject(new DfId(strId));
                // One descendants token is needed per id. The node becomes a virtual document only
                // for the exact, case-sensitive token "true".
                String strDownloadDescendants = descendantsTokenizer.nextToken();
                IDfExportNode exportNode;
                if (strDownloadDescendants.equals("true")) {
                    VdmStore vdmStore = VdmStore.getInstance();
    	            IDfVirtualDocument iVirtualDoc = vdmStore.get(dfSession, strId, true);
                    exportNode = (IDfExportNode)exportOperation.add(iVirtualDoc);
                } else {
                    exportNode = (IDfExportNode)exportOperation.add(iSysObject);
                }
                if (renditionsTokenizer != null && renditionsTokenizer.hasMoreTokens()) {
                    String strRendition = renditionsTokenizer.nextToken();
                    if (strRendition != null) {
                    	exportNode.setFormat(strRendition);
                        if (pageModiferTokenizer != null && pageModiferTokenizer.
                            hasMoreTokens()) {
                            String pagemod = pageModiferTokenizer.nextToken();
                            // The token "DuMmYpAgEmOdIfIeR" becomes an empty modifier. An empty
                            // field cannot be sent directly, because StringTokenizer skips it and
                            // later modifiers would shift onto earlier ids.
                            if(pagemod.equals("DuMmYpAgEmOdIfIeR"))
                                pagemod ="";
                            // Acute accents become apostrophes, and the backslash and double-quote
                            // placeholders are restored. For example, "xbAcKsLaShrEpLaCeChAry"
                            // becomes x\y.
                            pagemod = changePageModifier(pagemod);
                            exportNode.setPageModifier(pagemod);
                        }
                    }
                }
                // Every requested id is listed, including ids whose descendants are exported as
                // well.
                resultsSender.addTransferProperty("filesToView", strId);
            }
            boolean bExecuteSucceeded = exportOperation.execute();
            if (!bExecuteSucceeded) {
                Exception e =
                    handleOperationErrorAndNotify(exportOperation, "MSG_VIEW_FAILED");
                throw e;
            }
            // The registry instructions file, if one was written, is packaged and flagged
            // containsLinks.
            File regInstruct = new File(strRemoteDir, "ClientRegistryInstructions.xml");
            if (regInstruct.exists()) {
                String strTarget = resultsSender.addFile(regInstruct.getAbsolutePath());
                resultsSender.addFileProperty("containsLinks", strTarget, String.valueOf(true));
            }
            resultsSender.addTransferProperty("fileSeparator", File.separator);
            IDfList nodes = exportOperation.getNodes();
            Hashtable hashFiles = new Hashtable();
            IdealFilenameCounter fCounter = new IdealFilenameCounter();

            for (int n = 0; n < nodes.getCount(); n++) {
                IDfExportNode node = (IDfExportNode) nodes.get(n);
                String strFilePath = node.getFilePath();
                if (strFilePath != null && strFilePath.length() > 0 && !hashFiles.containsKey(strFilePath)) {
                    String strTargetPath = resultsSender.addFile(strFilePath);
                    hashFiles.put(strFilePath, strFilePath);
                    IDfSysObject sobj = node.getObject();
                    // For each packaged file, checkedOutByCurrentUser comes from
                    // isCheckedOutBy(null), and format is the node's format after any rendition
                    // override set above.
                    resultsSender.addFileProperty("checkedOutByCurrentUser", strTargetPath, String.valueOf(sobj.isCheckedOutBy(null)));
                    resultsSender.addFileProperty("format", strTargetPath, node.getFormat());
                    addCommonOutboundProps(resultsSender, sobj.getObjectId().toString(),
                        node.getObject().getObjectName(), strTargetPath, strFilePath,
                        node, fCounter);
                }
            }
            String strTotalContentBytesToDownload =
                String.valueOf(calculateTotalBytesToDownload(resultsSender));
            resultsSender.addTransferProperty("totalContentBytesToDownload",
                strTotalContentBytesToDownload);
            resultsSender.constructXmlPropertiesFile();
            strTicket = resultsSender.getTicket();
            notifyServiceFinished(exportOperation);
        } finally {
            if (dfSession != null) {
                sessionManager.release(dfSession);
            }
        }
        return strTicket;
    }

    public String edit(String strObjectIds, String strDescendantsFlags, String strUserDir, 
        PageContext pageContext) throws Exception {
        // Delegates with no download-descendants list, so the descendants flags alone decide
        // whether the virtual-document path is used.
        return edit(strObjectIds, strDescendantsFlags, null, strUserDir, pageContext, null);
    }

    public String edit(String strObjectIds, String strDescendantsFlags, String strUserDir, 
        PageContext pageContext, int[] ignoreErrorCodes) throws Exception {
        // Delegates with no download-descendants list, passing the ignored error codes through.
        return edit(strObjectIds, strDescendantsFlags, null, strUserDir, pageContext, ignoreErrorCodes);
    }
    
    /**
     * Prepares objects for editing and returns the ticket of the results package. Each id must
     * pass the permit check below. An object that is not checked out is checked out, as a virtual
     * document when its descendants token is "true" or its download flag is true. An object
     * already locked by the login user is only listed. An object locked by anyone else stops the
     * whole request with IllegalStateException before execute. Every accepted id goes under
     * filesToView.
     */
    public String edit(String strObjectIds, String strDescendantsFlags, String strDownloadDesc,
    	    String strUserDir, PageContext pageContext, int[] ignoreErrorCodes) throws Exception {
        StringTokenizer tokenizer;
        StringTokenizer descendantsTokenizer;
        StringTokenizer downloadDescTokenizer = null;

        IDfCheckoutOperation checkoutOperation;
        checkoutOperation = DfcUtils.getClientX().getCheckoutOperation();
        checkoutOperation.setOperationMonitor(new OperationMonitorWithIgnore(ignoreErrorCodes));
        checkoutOperation.getProperties().putBoolean("RemoteMode", true);
        checkoutOperation.getProperties().putBoolean("UseObjectIdAsFileName", true);
        if (isMacClient()) {
            checkoutOperation.setMacOption(8);
        } else {
            checkoutOperation.setMacOption(1);
        }
        notifyServiceStarted(checkoutOperation);
        String strContentLocation = getContentLocation(pageContext.getServletContext());
        ContentXferServerSender resultsSender =
            new ContentXferServerSender(strContentLocation);
        String strRemoteDir = resultsSender.getContentLocation();
        resultsSender.createDirectory(strRemoteDir);
        strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
        checkoutOperation.getProperties().putString("RemoteDirectory", strRemoteDir);
        checkoutOperation.setDestinationDirectory(strRemoteDir);
        if (strUserDir != null && strUserDir.length() > 0) {
            checkoutOperation.getProperties().putString("User_Directory", strUserDir);
            resultsSender.addTransferProperty("userLocation", strUserDir);
        }

        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;
        String strTicket = null;
        try {
            String strDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();
            dfSession = sessionManager.getSession(strDocbaseName);

            resultsSender.addTransferProperty("docbaseName", strDocbaseName);

            tokenizer = new StringTokenizer(strObjectIds, ",");
            descendantsTokenizer = new StringTokenizer(strDescendantsFlags, ",");
            
            if(strDownloadDesc != null){
            	downloadDescTokenizer =  new StringTokenizer(strDownloadDesc, ",");
            }
            String strId = null;
            String strCheckoutDescendants = null;
            
            IDfSysObject iSysObject = null;
            IDfVirtualDocument iVirtualDoc = null;
            HashMap sysObjectMap = new HashMap();
            while (tokenizer.hasMoreTokens()) {
                strId = tokenizer.nextToken();
                // One descendants token is needed per id, and only the exact string "true" selects
                // the virtual-document path.
                strCheckoutDescendants = descendantsTokenizer.nextToken();
                boolean bDownloadDesc = false;
                if(downloadDescTokenizer != null && downloadDescTokenizer.hasMoreTokens())
                {
                	bDownloadDesc = Boolean.valueOf(downloadDescTokenizer.nextToken()).booleanValue();
                }

                iSysObject = (IDfSysObject) dfSession.getObject(new DfId(strId));
                // 5 is the version permit
                if(iSysObject.getPermit() < 5)
                {
                	// The check runs before anything executes. A rejected id ends the request with
                	// nodes for earlier ids added but never executed, and the session is still
                	// released in finally.
                	throw new IllegalStateException(s_lookup.getString("MSG_NO_PERMISSION_TO_CHECKOUT",
                			LocaleService.getLocale()));
                }
                if (!iSysObject.isCheckedOut()) {
                    if (strCheckoutDescendants.equals("true") || bDownloadDesc) {
                		VdmStore vdmStore = VdmStore.getInstance();
        	            iVirtualDoc = vdmStore.get(dfSession, strId, true);
                        IDfCheckoutNode opNode;
                        opNode = (IDfCheckoutNode)checkoutOperation.add(iVirtualDoc);
                		if(bDownloadDesc && opNode instanceof IDfCheckoutNodeInternal)
        	            {
        	                IDfCheckoutNodeInternal coNode = (IDfCheckoutNodeInternal)opNode;
        	                coNode.enableExportDescendants(true);
        	            }
                    } else {
                        checkoutOperation.add(iSysObject);
                    }
                    resultsSender.addTransferProperty("filesToView", strId);
                } else {
                    // An object the login user already holds is not added to the operation, so
                    // this request produces no file for it; only its id is listed. The owner
                    // comparison uses String.equals and is case-sensitive.
                    if (iSysObject.getLockOwner().equals(dfSession.getLoginUserName())) {
                        resultsSender.addTransferProperty("filesToView", strId);
                    } else {
                    	throw new IllegalStateException(s_lookup.getString("MSG_CANNOT_EDIT_DUE_TO_CHECKOUT_BY_OTHER",
                    			LocaleService.getLocale()));
                    }
                }
                String id = iSysObject.getObjectId().getId();
                sysObjectMap.put(id, iSysObject);

            }
            boolean bExecuteSucceeded = checkoutOperation.execute();
            if (!bExecuteSucceeded) {
                Exception e =
                    handleOperationErrorAndNotify(checkoutOperation, "MSG_EDIT_FAILED");
                // The operation is aborted after the error is reported and before the exception
                // propagates, as in checkout.
                checkoutOperation.abort();
                throw e;
            }

            File regInstruct = new File(strRemoteDir, "ClientRegistryInstructions.xml");
            if (regInstruct.exists()) {
                String strTarget = resultsSender.addFile(regInstruct.getAbsolutePath());
                resultsSender.addFileProperty("containsLinks", strTarget, (new Boolean(true)).toString());
            }
            resultsSender.addTransferProperty("fileSeparator", File.separator);
            IDfCheckoutNode node = null;
            String strFilePath = null;
            String strTargetPath = null;
            IDfList nodes = checkoutOperation.getNodes();
            Hashtable hashFiles = new Hashtable();
            IdealFilenameCounter fCounter = new IdealFilenameCounter();
            // Nodes are packaged once per distinct file path, with their objectId, idealFileName
            // and the optional containsLinks and xmlAppName properties.
            for (int n = 0; n < nodes.getCount(); n++) {
                node = (IDfCheckoutNode) nodes.get(n);
                strFilePath = node.getFilePath();
                if (strFilePath != null && strFilePath.length() > 0 && !hashFiles.containsKey(strFilePath)) {
                    strTargetPath = resultsSender.addFile(strFilePath);
                    hashFiles.put(strFilePath, strFilePath);
                    addCommonOutboundProps(resultsSender, node.getObject().getObjectId().toString(),
                        node.getObject().getObjectName(), strTargetPath, strFilePath, node, fCounter);
                }
            }
            String strTotalContentBytesToDownload =
                String.valueOf(calculateTotalBytesToDownload(resultsSender));

            resultsSender.addTransferProperty("totalContentBytesToDownload",
                strTotalContentBytesToDownload);

            resultsSender.constructXmlPropertiesFile();
            strTicket = resultsSender.getTicket();
            notifyServiceFinished(checkoutOperation);
        } finally {
            if (dfSession != null) {
                sessionManager.release(dfSession);
            }
        }
        return strTicket;
    }

    /**
     * Imports the files of an uploaded ticket as new objects and returns their ids joined by
     * commas, for example "0900a,0900b", or an empty string when none were created. Files without
     * a non-empty file_Name property are skipped. "dmf_" file properties are unescaped and stored
     * per file before execution, then written onto the new objects afterwards. Each new object is
     * flagged for full-text indexing and saved with saveLock.
     */
    public String importContent(String strContentTicket, PageContext pageContext)    throws Exception {
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;
        String strNewIds = null;
        try {
            dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());

            IDfImportOperation importOperation;
            importOperation = DfcUtils.getClientX().getImportOperation();
            importOperation.setOperationMonitor(this);
            // Import is the only operation here given the session explicitly, so the session is
            // opened before the operation is built.
            importOperation.setSession(dfSession);
            importOperation.getProperties().putBoolean("RemoteMode", true);
            if (isMacClient())
                importOperation.setMacOption(2);
            else
                importOperation.setMacOption(1);
            // Here the started event is sent inside the try, after the session is opened.
            notifyServiceStarted(importOperation);

            String strContentLocation = getContentLocation(pageContext.getServletContext());
            ContentXferServerReceiver receiver = new ContentXferServerReceiver(strContentLocation);
            if (isMacClient())
                receiver.setAppledoubleResourceFileExtension(DfPreferences.access()
                        .getMacResourceFileExtension());
            receiver.setTicket(strContentTicket);
            String strLinkInstructionsPath = null;
            if (receiver.hasTransferProperty("linkInstructions")) {
                String strFileName = receiver.getTransferProperty("linkInstructions");
                File instructFile = receiver.getFile(strFileName);
                strLinkInstructionsPath = instructFile.getAbsolutePath();
            }
            String strClientRegistryDataPath = null;
            File clientRegData = receiver.getFile("ClientRegsitryData.xml");
            if (clientRegData != null && clientRegData.exists())
                strClientRegistryDataPath = clientRegData.getAbsolutePath();
            // The last character of the receiver's location is dropped, as in checkin, to form
            // RemoteDirectory.
            String strRemoteDir = receiver.getContentLocation();
            strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
            importOperation.getProperties().putString("RemoteDirectory", strRemoteDir);

            importOperation.setKeepLocalFile(true);
            // A non-empty folderId transfer property sets the destination folder. Otherwise no
            // destination folder is set here.
            String strFolderId = receiver.getTransferProperty("folderId");
            if (strFolderId != null && strFolderId.length() > 0)
                importOperation.setDestinationFolderId(new DfId(strFolderId));

            if (strLinkInstructionsPath != null && strLinkInstructionsPath.length() > 0)
                importOperation.getProperties().putString("LinkInstructions", strLinkInstructionsPath);
            if (strClientRegistryDataPath != null && strClientRegistryDataPath.length() > 0)
                importOperation.getProperties().putString("ClientRegistryData", strClientRegistryDataPath);

            Map mapPropertySettings = new HashMap();
            Enumeration containedFiles;
            for (containedFiles = receiver.getFilePaths(); containedFiles.hasMoreElements();) {
                String strRelativePath = (String) containedFiles.nextElement();
                String strName = receiver.getFileProperty("file_Name", strRelativePath);
                if (strName != null && strName.length() > 0) {
                    File file = receiver.getFile(strRelativePath);
                    // The node is added by absolute file path, and the new object is named from
                    // file_Name. Format and type are applied only when they are non-empty.
                    IDfImportNode node = (IDfImportNode)importOperation.add(file.getAbsolutePath());
                    node.setNewObjectName(strName);
                    
                    String strFormat = receiver.getFileProperty("format", strRelativePath);
                    if (strFormat != null && strFormat.length() > 0) {
                        node.setFormat(strFormat);
                    }
                        
                    String strType = receiver.getFileProperty("type", strRelativePath);
                    if (strType != null && strType.length() > 0) {
                        node.setDocbaseObjectType(strType);
                    }
                    
                    Map mapPropertyValues = new HashMap(25, 1);

                    // The map is keyed by the hash code of the absolute File. After execution, the
                    // node is matched back through its getFilePath, which must resolve to the same
                    // absolute file.
                    Integer intFileHash = new Integer(file.getAbsoluteFile().hashCode());
                    mapPropertySettings.put(intFileHash, mapPropertyValues);
                    Enumeration enumProperties;
    				for (enumProperties = receiver.getFilePropertyNames(strRelativePath);
    						enumProperties.hasMoreElements(); ) {
                        String strProperty = (String) enumProperties.nextElement();
                        String strDocbaseAttrPrefix = "dmf_";
                        if (strProperty != null && 
                        		strProperty.startsWith(strDocbaseAttrPrefix)) {
                            String strAttr = strProperty.substring(strDocbaseAttrPrefix.length());
                            String strValue = receiver.getFileProperty(strProperty, strRelativePath);
                            // The key loses its "dmf_" prefix, so "dmf_subject" is stored as
                            // subject. The value is passed through StringUtil.unicodeUnescape
                            // first.
                            mapPropertyValues.put(strAttr, StringUtil.unicodeUnescape(strValue));
                        }
                    }                   
                    
                }
            }
            boolean bExecuteSucceeded = importOperation.execute();

            if (!bExecuteSucceeded) {
                Exception e = handleOperationErrorAndNotify(importOperation, "MSG_IMPORT_ERROR");
                throw e;
            }
            StringBuffer newIdsBuffer = new StringBuffer();
            IDfId id = null;
            // Records the new ids already reported. A repeated id is neither appended again nor
            // given a second attribute pass or step event.
            Map hashIds = new HashMap();
            IDfList nodes = importOperation.getNodes();

            for (int n = 0; n < nodes.getCount(); n++) {
                IDfImportNode node = (IDfImportNode) nodes.get(n);
                id = node.getNewObjectId();

                if (!id.isNull()) {
                    String strNewId = id.toString();
                    if (!hashIds.containsKey(strNewId)) {
                        hashIds.put(strNewId, strNewId);
                        if (newIdsBuffer.length() > 0)
                            newIdsBuffer.append(",");
                        newIdsBuffer.append(strNewId);

                        // apply properties using the Map built when adding node to import list
                        IDfSysObject sysObjNew = (IDfSysObject) node.getNewObject();
                        // When getNewObject returns null, the attribute pass and saveLock are
                        // skipped, but the id is still reported.
                        if (sysObjNew != null) {
                            sysObjNew.setFullText(true);
                            String nodePath = node.getFilePath();
                            if (nodePath != null) {
                                File nodeFile = new File(nodePath);
                                Integer intNodeHash = new Integer(nodeFile.
                                    getAbsoluteFile().hashCode());
                                nodeFile = null;
                                Map mapObjectProperties = (Map)mapPropertySettings.get(intNodeHash);
                                // Attributes the new object's type lacks are skipped. The rest go
                                // through setAttributeValue, so "__prs__" splitting applies to
                                // repeating ones.
                                if (mapObjectProperties != null && !mapObjectProperties.isEmpty()) {
                                    for (Iterator it = mapObjectProperties.keySet().iterator(); it.hasNext(); ) {
                                        String strKey = (String) it.next();
                                        if (sysObjNew.hasAttr(strKey))
                                            setAttributeValue(sysObjNew, strKey, (String) 
                                                    mapObjectProperties.get(strKey));
                                    }
                                }
                            }
                            // saveLock is called once per new object, after full-text and all
                            // attributes are set.
                            sysObjNew.saveLock();
                        }
                        
                        ContentXferServiceEvent event = new ContentXferServiceEvent();
                        event.setDescription(s_lookup.getString("MSG_YOUR_SERVICE_REQUEST_HAS_STARTED", LocaleService.getLocale()));
                        event.setOperationNode(node);
                        event.setOperation(importOperation);
                        notifyServiceStepFinished(event);
                    }
                }
            }
            // The inbound package is cleaned up only after every node is processed. Any exception
            // thrown earlier skips this call.
            receiver.cleanup(2);
            strNewIds = newIdsBuffer.toString();
            notifyServiceFinished(importOperation);
        } finally {
            if (dfSession != null) {
                sessionManager.release(dfSession);
            }
        }
        return strNewIds;
    }

    /**
     * Adds the ticket's files as renditions of one existing object, then saves it. Files without a
     * format property are skipped. A non-blank pagemodifier is URL-decoded. On a Mac client with a
     * resource-fork file beside the content, addRenditionEx3 also receives that file's path.
     * Progress is reported at 50 after the loop, and the object is saved only if a rendition was
     * added.
     */
    public void importRendition(String strContentTicket, String strObjectId, PageContext pageContext)    throws Exception {
        // No operation object exists here, so the overloads that take a text description are used
        // for start, progress and finish.
        notifyServiceStarted(s_lookup.getString("MSG_IMPORT_RENDITION_SERVICE", LocaleService.getLocale()));
        String strContentLocation = getContentLocation(pageContext.getServletContext());
        ContentXferServerReceiver receiver = new ContentXferServerReceiver(strContentLocation);
        
        if (isMacClient())
            receiver.setAppledoubleResourceFileExtension(DfPreferences.access().getMacResourceFileExtension());
        receiver.setTicket(strContentTicket);
        Enumeration containedFiles;
        containedFiles = receiver.getFilePaths();
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession dfSession = null;
        try {
            dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            boolean bRenditionAdded = false;
            IDfId iDfId = new DfId(strObjectId);
            // The object is fetched once, and every file in the ticket is added to it.
            IDfSysObject sysObj = (IDfSysObject) dfSession.getObject(iDfId);
            while (containedFiles.hasMoreElements()) {
                String strRelativePath = (String) containedFiles.nextElement();
                File file = receiver.getFile(strRelativePath);
                String strFormat = receiver.getFileProperty("format", strRelativePath);
                String strPagemodifier = receiver.getFileProperty("pagemodifier", strRelativePath);
                // The resource-fork file is looked for at the content path plus "." plus the
                // preference's extension. With extension "rsrc", "/x/a.pdf" is paired with
                // "/x/a.pdf.rsrc".
                String strMacResourceFileExtension = (new StringBuffer(".")).append(
                        DfPreferences.access().getMacResourceFileExtension()).toString();
                File resFile = new File((new StringBuffer(String.valueOf(file.getAbsolutePath()))).
                        append(strMacResourceFileExtension).toString());

                boolean isResForkFileAvailable = false;
                if (resFile.exists())
                    isResForkFileAvailable = true;
                if (strFormat != null && strFormat.length() > 0) {
                    if (isMacClient() && isResForkFileAvailable) {
                        // A null or whitespace-only page modifier is treated as none, and an empty
                        // string is passed in its place.
                        if (strPagemodifier == null || strPagemodifier.
                            trim().equalsIgnoreCase("")) {
                            sysObj.addRenditionEx3(file.getAbsolutePath(), strFormat, 0, "", null, true, false, false,
                                resFile.getAbsolutePath());
                        } else {
                            strPagemodifier = URLDecoder.decode(strPagemodifier);
                            sysObj.addRenditionEx3(file.getAbsolutePath(), strFormat, 0, strPagemodifier, null, true, false, false,
                                resFile.getAbsolutePath());
                        }
                    } else {
                        // Without a resource-fork file, or on other clients, the plain
                        // addRendition is used when there is no page modifier and addRenditionEx2
                        // when there is one.
                        if (strPagemodifier == null || strPagemodifier.
                            trim().equalsIgnoreCase("")) {
                            sysObj.addRendition(file.getAbsolutePath(), strFormat);
                        } else {
                            strPagemodifier = URLDecoder.decode(strPagemodifier);
                            sysObj.addRenditionEx2(file.getAbsolutePath(), strFormat, 0, strPagemodifier, null, true, false, false);
                        }
                    }
                    bRenditionAdded = true;
                }
            }
            notifyServicePercentComplete(s_lookup.getString("MSG_IMPORT_RENDITION_SERVICE", LocaleService.getLocale()), 50);
            // Nothing is saved when no file carried a format. A checked-out object goes through
            // saveLock, and any other through save.
            if (bRenditionAdded) {
                if (sysObj.isCheckedOut())
                    sysObj.saveLock();
                else
                    sysObj.save();
            }
            receiver.cleanup(2);
            notifyServiceFinished(s_lookup.getString("MSG_IMPORT_RENDITION_SERVICE", LocaleService.getLocale()));
        } finally {
            if (dfSession != null)
                sessionManager.release(dfSession);
        }
    }

    public String export(String strObjectIds, String strDescendantsFlags, String strRenditions, PageContext pageContext) throws Exception {
        // Delegates with no page modifiers.
        return export(strObjectIds, strDescendantsFlags, strRenditions, null, pageContext);
    }

    /**
     * Exports objects and returns the ticket of the package of exported files. Unlike view, it
     * sends no registry instructions file, no userLocation, no docbaseName, and no
     * checkedOutByCurrentUser or format properties. When an id gets a page modifier, every
     * packaged file's ideal name is the object name without its last extension, followed by the
     * rendition and the page modifier. "report.doc" with "pdf" and "p1" becomes report_pdf_p1, to
     * which the counter then adds the file's extension, such as ".pdf".
     */
    public String export(String strObjectIds, String strDescendantsFlags, String strRenditions, String strPageModifiers,
            PageContext pageContext) throws Exception {
        StringTokenizer tokenizer;
        StringTokenizer descendantsTokenizer;
        StringTokenizer renditionsTokenizer = null;
        StringTokenizer pageModiferTokenizer = null;

        IDfExportOperation exportOperation;
        exportOperation = DfcUtils.getClientX().getExportOperation();
        exportOperation.setOperationMonitor(this);

        exportOperation.getProperties().putBoolean("RemoteMode", true);
        exportOperation.getProperties().putBoolean("UseObjectIdAsFileName", true);
        if (isMacClient()) {
            exportOperation.setMacOption(8);
        } else {
            exportOperation.setMacOption(1);
        }
        notifyServiceStarted(exportOperation);
        String strContentLocation = getContentLocation(pageContext.getServletContext());
        ContentXferServerSender resultsSender = new ContentXferServerSender(strContentLocation);
        String strRemoteDir = resultsSender.getContentLocation();
        resultsSender.createDirectory(strRemoteDir);
        strRemoteDir = strRemoteDir.substring(0, strRemoteDir.length() - 1);
        exportOperation.getProperties().putString("RemoteDirectory", strRemoteDir);
        exportOperation.setDestinationDirectory(strRemoteDir);

        IDfSessionManager sessionManager = SessionManagerHttpBinding
                .getSessionManager();
        IDfSession dfSession = null;
        String strTicket = null;
        try {
            dfSession = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            tokenizer = new StringTokenizer(strObjectIds, ",");
            descendantsTokenizer = new StringTokenizer(strDescendantsFlags, ",");
            // Page modifiers are read only when a rendition list is present, as in view.
            if (strRenditions != null) {
                renditionsTokenizer = new StringTokenizer(strRenditions, ",");

                if (strPageModifiers != null)
                    pageModiferTokenizer = new StringTokenizer(strPageModifiers, ",");
            }
            String strRendition = null;

            HashMap sysObjectMap = new HashMap();
            boolean isRendition = false;
            while (tokenizer.hasMoreTokens()) {
                String strId = tokenizer.nextToken();
                IDfSysObject iSysObject = (IDfSysObject) dfSession
                        .getObject(new DfId(strId));
                String strDownloadDescendants = descendantsTokenizer.nextToken();
                IDfExportNode exportNode;
                // One descendants token is needed per id, and only the exact string "true" exports
                // the virtual document with its descendants.
                if (strDownloadDescendants.equals("true")) {
                    VdmStore vdmStore = VdmStore.getInstance();
    	            IDfVirtualDocument iVirtualDoc = vdmStore.get(dfSession, strId, true);
                    exportNode = (IDfExportNode) exportOperation.add(iVirtualDoc);
                } else {
                    exportNode = (IDfExportNode) exportOperation.add(iSysObject);
                }
                if (renditionsTokenizer != null
                        && renditionsTokenizer.hasMoreTokens()) {
                    strRendition = renditionsTokenizer.nextToken();
                    if (strRendition != null) {
                        exportNode.setFormat(strRendition);
                        if (pageModiferTokenizer != null && pageModiferTokenizer.hasMoreTokens()) {
                        	// isRendition switches on for the whole request once any id has a page
                        	// modifier. strRendition keeps the last rendition token read, so the
                        	// naming below uses that token for every file.
                        	isRendition = true;
                            String pagemod = pageModiferTokenizer.nextToken();
                            if(pagemod.equals("DuMmYpAgEmOdIfIeR"))
                                pagemod ="";
                            pagemod = changePageModifier(pagemod);
                            exportNode.setPageModifier(pagemod);
                        }
                    }
                }
                resultsSender.addTransferProperty("filesToView", strId);

                // Keyed by the id of the object behind the export node.
                String id = exportNode.getObjectId().getId();
                sysObjectMap.put(id, iSysObject);
            }
            boolean bExecuteSucceeded = exportOperation.execute();
            if (!bExecuteSucceeded) {
                Exception e = handleOperationErrorAndNotify(exportOperation, "MSG_EXPORT_ERROR");
                throw e;
            }
            File notNeededEmptyRegInstruct = new File(strRemoteDir, "ClientRegistryInstructions.xml");
            // the registry instructions file is not sent back for an export
            if (notNeededEmptyRegInstruct.exists())
                notNeededEmptyRegInstruct.delete();

            IDfList nodes = exportOperation.getNodes();
            Hashtable hashFiles = new Hashtable();
            IdealFilenameCounter fCounter = new IdealFilenameCounter();

            for (int n = 0; n < nodes.getCount(); n++) {
                IDfExportNode node = (IDfExportNode) nodes.get(n);
                String strFilePath = node.getFilePath();
                // Files are packaged once per distinct path. The first node reporting a path
                // decides its properties.
                if (strFilePath != null && strFilePath.length() > 0 && !hashFiles.containsKey(strFilePath)) {
                    String strTargetPath = resultsSender.addFile(strFilePath);
                    hashFiles.put(strFilePath, strFilePath);
                    String strDesiredName = node.getObject().getObjectName();
                    if(isRendition)
                    {
	                    String strName = "";
	                    String strObjectName = node.getObject().getObjectName();
	                    // The page modifier is taken from each node, while the rendition part
	                    // comes from strRendition.
	                    String strPageModifier = node.getPageModifier();
	                	strDesiredName = strObjectName + "_" + strRendition + "_" + strPageModifier;
	                    // Only the part before the last dot is kept, so "a.b.doc" becomes
	                    // a.b_pdf_p1. A name without a dot keeps the whole object name.
	                    if(strObjectName.indexOf(".")!=-1)
	                    {
	                    	int theindofdot=strObjectName.lastIndexOf(".");
	                    	strName = strObjectName.substring(0,theindofdot);
	                    	strDesiredName = strName + "_" + strRendition + "_" + strPageModifier;
	                    }	                    
                    }
                    addCommonOutboundProps(resultsSender, node.getObject().getObjectId().toString(),
                        strDesiredName, strTargetPath, strFilePath, node, fCounter);
                }
            }
            String strTotalContentBytesToDownload =
                String.valueOf(calculateTotalBytesToDownload(resultsSender));

            resultsSender.addTransferProperty("totalContentBytesToDownload",
                strTotalContentBytesToDownload);

            resultsSender.constructXmlPropertiesFile();
            strTicket = resultsSender.getTicket();
            notifyServiceFinished(exportOperation);
        } finally {
            if (dfSession != null)
                sessionManager.release(dfSession);
        }
        return strTicket;
    }

    /**
     * The location comes from ContentTransferConfig, and servletContext is not consulted, so every
     * call returns the configured server content location.
     */
    public String getContentLocation(ServletContext servletContext)
    {
    	return ContentTransferConfig.getConfig().getServerContentLocation().toString();
    }

    /**
     * Answers -1 to every yes/no question that reaches the service, including questions passed up
     * by OperationMonitorWithIgnore for codes it does not ignore.
     */
    public int getYesNoAnswer(IDfOperationError iDfOperationError)
        throws DfException {
        return -1;
    }

    /**
     * Logs the error on the operation that raised it and answers -1. The wrapping monitors forward
     * here every error they do not pass over.
     */
    public int reportError(IDfOperationError iDfOperationError) throws DfException {
        int returnValue = -1;
        (iDfOperationError.getOperation()).logError(iDfOperationError);
        return returnValue;
    }

    /**
     * Each progress callback becomes a percentComplete event carrying the overall percentage. The
     * step, step percentage and node are not used.
     */
    public int progressReport(IDfOperation op, int nOpPercentDone, IDfOperationStep opStep,
        int nStepPercentDone, IDfOperationNode node) throws DfException { // Report a step completed
        notifyServicePercentComplete(op, nOpPercentDone);
        return 1; // Continue operation
    }

    // Private helper methods.
    // The following methods invoke the notification methods of the
    // IContentXferServiceListener interface on each registered event listener.
    private void notifyServiceStarted(IDfOperation op) {
        // The event is built only when listeners exist. Its description is the localized
        // MSG_RUNNING_SERVICE text followed by getOperationDescription, and a DfException from
        // that lookup becomes a MSG_DESCRIPTION_ERROR description instead of propagating.
        if (m_vectServiceListeners.size() > 0) {
            ContentXferServiceEvent event = new ContentXferServiceEvent();
            event.setOperation(op);
            event.setPercentComplete(0);
            try {
                event.setDescription((new StringBuffer(s_lookup
                        .getString("MSG_RUNNING_SERVICE", LocaleService
                                .getLocale()))).append(getOperationDescription(op))
                        .toString()); //get a description of the operation to start, by default running srvice
            } catch (DfException e) {
                event.setDescription((new StringBuffer(s_lookup
                        .getString("MSG_DESCRIPTION_ERROR", LocaleService
                                .getLocale()))).append(e).toString());
            }
            Enumeration enumListeners = m_vectServiceListeners.elements();
            while (enumListeners.hasMoreElements()) {
                IContentXferServiceListener listener = (IContentXferServiceListener) enumListeners
                        .nextElement();
                listener.started(event);
            }
        }
    }

    /**
     * Notify of a service start using a generic description.
     *
     * Used by operations like import rendition.
     */
    protected void notifyServiceStarted(String description) {
        // Works like the operation variant, but the event has no operation and the caller's text
        // is appended to MSG_RUNNING_SERVICE.
        if (m_vectServiceListeners.size() > 0) {
            ContentXferServiceEvent event = new ContentXferServiceEvent();
            event.setPercentComplete(0);
        	event.setDescription((new StringBuffer(s_lookup
        			.getString("MSG_RUNNING_SERVICE", LocaleService
        					.getLocale()))).append(description)
        					.toString()); //get a description of the operation to start, by default running srvice
            Enumeration enumListeners = m_vectServiceListeners.elements();
            while (enumListeners.hasMoreElements()) {
                IContentXferServiceListener listener = (IContentXferServiceListener) enumListeners
                        .nextElement();
                listener.started(event);
            }
        }
    }

    /** Notify how much of the operation is finished */
    protected void notifyServicePercentComplete(IDfOperation op, int percent) {
        // Builds the description the same way as the started event, but carries the given
        // percentage and calls percentComplete.
        if (m_vectServiceListeners.size() > 0) {
            ContentXferServiceEvent event = new ContentXferServiceEvent();
            event.setOperation(op);
            event.setPercentComplete(percent);
            try {
                event.setDescription((new StringBuffer(s_lookup
                        .getString("MSG_RUNNING_SERVICE", LocaleService
                                .getLocale()))).append(getOperationDescription(op))
                        .toString());
            } catch (DfException e) {
                event.setDescription((new StringBuffer(s_lookup
                        .getString("MSG_DESCRIPTION_ERROR", LocaleService
                                .getLocale()))).append(e).toString());
            }
            Enumeration enumListeners = m_vectServiceListeners.elements();
            while (enumListeners.hasMoreElements()) {
                IContentXferServiceListener listener = (IContentXferServiceListener) enumListeners
                        .nextElement();
                listener.percentComplete(event);
            }
        }
    }

    /**
     * Notify how much of the operation is finished.
     * This method can be used by operations like import rendition.
     */
    protected void notifyServicePercentComplete(String description, int percent) {
        // Used where no operation exists, such as importRendition. The description is
        // MSG_RUNNING_SERVICE plus the caller's text.
        if (m_vectServiceListeners.size() > 0) {
            ContentXferServiceEvent event = new ContentXferServiceEvent();
            event.setPercentComplete(percent);
            event.setDescription((new StringBuffer(s_lookup.getString("MSG_RUNNING_SERVICE", LocaleService.getLocale()))).append(description).toString());
            Enumeration enumListeners = m_vectServiceListeners.elements();
            while (enumListeners.hasMoreElements()) {
                IContentXferServiceListener listener = (IContentXferServiceListener) enumListeners
                        .nextElement();
                listener.percentComplete(event);
            }
        }
    }

    /**
     * The description is the exception's toString, and no percentage is set. Only
     * handleOperationErrorAndNotify calls this.
     */
    private void notifyServiceError(IDfOperation op, Exception err) {
        if (m_vectServiceListeners.size() > 0) {
            ContentXferServiceEvent event = new ContentXferServiceEvent();
            event.setOperation(op);
            event.setDescription(err.toString());
            Enumeration enumListeners = m_vectServiceListeners.elements();
            while (enumListeners.hasMoreElements()) {
                IContentXferServiceListener listener = (IContentXferServiceListener) enumListeners
                        .nextElement();
                listener.errorOccurred(event);
            }
        }
    }

    /**
     * The finished event always carries 100 percent, and its description is built as in the
     * started event.
     */
    private void notifyServiceFinished(IDfOperation op) {
        if (m_vectServiceListeners.size() > 0) {
            ContentXferServiceEvent event = new ContentXferServiceEvent();
            event.setOperation(op);
            event.setPercentComplete(100);
            try {
                event.setDescription((new StringBuffer(s_lookup
                        .getString("MSG_RUNNING_SERVICE", LocaleService
                                .getLocale()))).append(getOperationDescription(op))
                        .toString());
            } catch (DfException e) {
                event.setDescription((new StringBuffer(s_lookup
                        .getString("MSG_DESCRIPTION_ERROR", LocaleService
                                .getLocale()))).append(e).toString());
            }
            Enumeration enumListeners = m_vectServiceListeners.elements();
            while (enumListeners.hasMoreElements()) {
                IContentXferServiceListener listener = (IContentXferServiceListener) enumListeners
                        .nextElement();
                listener.finished(event);
            }
        }
    }

    /**
     * Notify that the service finished.
     *
     * A generic notification method to be used by operations like import rendition.
     */
    protected void notifyServiceFinished(String description) {
        // The finished event carries 100 percent and the caller's text after MSG_RUNNING_SERVICE,
        // with no operation attached.
        if (m_vectServiceListeners.size() > 0) {
            ContentXferServiceEvent event = new ContentXferServiceEvent();
            event.setPercentComplete(100);
        	event.setDescription((new StringBuffer(s_lookup
        			.getString("MSG_RUNNING_SERVICE", LocaleService
        					.getLocale()))).append(description)
        					.toString()); //get a description of the operation to start, by default running srvice
            Enumeration enumListeners = m_vectServiceListeners.elements();
            while (enumListeners.hasMoreElements()) {
                IContentXferServiceListener listener = (IContentXferServiceListener) enumListeners
                        .nextElement();
                listener.finished(event);
            }
        }
    }


    /**
     * Notifies when a service step is finished.
     *
     */
    protected void notifyServiceStepFinished(String strDesc) {
        // Builds a step event holding only a description. Unlike the other notify methods, it
        // builds the event even when no listener is registered.
        ContentXferServiceEvent event = new ContentXferServiceEvent();
        event.setDescription(strDesc);
        notifyServiceStepFinished(event);
    }

    /**
     * Notifies when a service step is finished.
     *
     */
    protected void notifyServiceStepFinished(ContentXferServiceEvent event) {
        // Delivered to listeners in registration order. Checkin and import send one such event per
        // distinct new object id.
        if (m_vectServiceListeners.size() > 0) {
            Enumeration enumListeners = m_vectServiceListeners.elements();
            while (enumListeners.hasMoreElements()) {
                IContentXferServiceListener listener = (IContentXferServiceListener) enumListeners
                        .nextElement();
                listener.stepFinished(event);
            }
        }
    }

    /**
     * Adds the per-file properties shared by checkout, edit, view and export. A file whose path
     * ends in ".xml" (compared case-sensitively) is flagged containsLinks. idealFileName comes
     * from the package's counter using the path's extension, and objectId is always set. When the
     * node's "Application Support Documents" property is true, its Application_Name property is
     * sent as xmlAppName.
     */
    private void addCommonOutboundProps(IContentXferSender sender,
        String strObjectId, String strObjectName, String strTargetPath, String strFilePath,
        IDfOperationNode node, IdealFilenameCounter fCounter) throws Exception {

        String strExtension = extractFileExtension(strFilePath);
        if (strExtension.equals(".xml"))
            sender.addFileProperty("containsLinks", strTargetPath, (new Boolean(true)).toString());
        String strIdealFileName = determineIdealFileName(strObjectName, strExtension, fCounter);
        sender.addFileProperty("idealFileName", strTargetPath, strIdealFileName);
        sender.addFileProperty("objectId", strTargetPath, strObjectId);

        if (node.getProperties().getBoolean("Application Support Documents")) {
            String strXmlAppName = node.getProperties().getString("Application_Name");
            sender.addFileProperty("xmlAppName", strTargetPath, strXmlAppName);
        }
    }

    /**
     * Builds the failure exception from the localized message for errorMsgId, followed by the
     * first operation error's message and its exception message separated by a space. Only the
     * first error is used; with no errors the message is the localized text alone. Listeners
     * receive errorOccurred, and the exception is returned rather than thrown, so each caller
     * decides what to do before throwing it.
     */
    private Exception handleOperationErrorAndNotify(IDfOperation failedOp, String errorMsgId) throws DfException {
        StringBuffer strBuf = new StringBuffer();
        IDfList list = failedOp.getErrors();
        int count = list.getCount();
        if (count > 0) {
            IDfOperationError opErr = (IDfOperationError) list.get(0);
            strBuf.append(opErr.getMessage());
            IDfException exception = opErr.getException();
            if (exception != null) {
                String strExceptionMsg = exception.getMessage();
                if (strExceptionMsg != null && strExceptionMsg.length() > 0)
                    strBuf.append(" ").append(strExceptionMsg);
            }
        }
        Exception e = new Exception((new StringBuffer(s_lookup.getString(errorMsgId, 
        		LocaleService.getLocale()))).append(strBuf.toString()).toString());
        notifyServiceError(failedOp, e);
        return e;
    }

    /**
     * Returns the text from the last '.' to the end, dot included, so "/xfer/0900.doc" gives
     * ".doc". A path with no dot, or a null or empty path, gives "".
     */
    private String extractFileExtension(String strPath) {
        String strExtension = "";
        if (strPath != null && strPath.length() > 0) {
            int extIndex = strPath.lastIndexOf('.');
            if (extIndex != -1) {
                strExtension = strPath.substring(extIndex, strPath.length());
            }
        }
        return strExtension;
    }

    private String determineIdealFileName(String strObjectName,
        String strExtension, IdealFilenameCounter fCounter) {
        // Delegates to the per-package counter so that names stay unique within one results
        // package.
        return fCounter.getIdealFilename(strObjectName, strExtension);
    }

    /**
     * Hands out file names for one package. The map holds every name already given out, and names
     * derived from the same base share one int[1] counter, so repeated bases keep counting upward.
     */
    class IdealFilenameCounter {

        /**Maps filenames (String) to counters (int[])*/ 
        private final Map m_filenames = new HashMap();

        public IdealFilenameCounter() {
        }

        /**
         * Trace for "report" with ".doc". The first call returns "report.doc" with a new counter
         * holding 1. The second call finds "report.doc", takes its counter, raises it to 2, and
         * tries "report(2).doc", which is free and is stored with the same array. A third call
         * raises the shared counter to 3 and returns "report(3).doc". If a numbered name is
         * already taken, the loop keeps raising the same counter until a free name appears.
         */
        public String getIdealFilename(String strObjectName, String strExtension) {
            String fileName = createFileName(strObjectName, strExtension);
            int[] lastCounter = null;
            String fileNameNoExt;
            for (; m_filenames.containsKey(fileName); fileName = createFileName(
            		(new StringBuffer(String.valueOf(fileNameNoExt))).append('(').
            		append(lastCounter[0]).append(')').toString(), strExtension)) {
                
                if (lastCounter == null)
                    lastCounter = (int[]) m_filenames.get(fileName);
                lastCounter[0]++;
                // The suffix is placed before the extension. An object name "report.doc" with
                // ".doc" strips to "report", giving "report(2).doc" rather than
                // "report.doc(2).doc".
                fileNameNoExt = stripExtension(strObjectName, strExtension);
            }

            if (lastCounter == null) {
                lastCounter = new int[1];
                lastCounter[0] = 1;
            }
            m_filenames.put(fileName, lastCounter);
            return fileName;
        }

        /**
         * 
         * creates the file name according to the object name and the extension (if exists)
         * 
         * */
        private String createFileName(String strObjectName, String strExtension) {
            // An extension the name already ends with is not doubled: "a.doc" with ".doc" stays
            // "a.doc", and "a" becomes "a.doc". Without an extension the name is used as it is. A
            // null object name throws at endsWith.
            String fileName;
            if (strExtension != null && strExtension.length() > 0) {
                String extension = normalizeExtension(strExtension);
                fileName = strObjectName.endsWith(extension) ?
                        strObjectName :
                        (new StringBuffer(String.valueOf(strObjectName))).append(extension).
                            toString();
            } else {
                fileName = strObjectName;
            }
            return fileName;
        }

        /**
         * Removes the normalized extension only when the name ends with it. "report.doc" with
         * ".doc" becomes "report"; "report.txt" with ".doc" is unchanged.
         */
        private String stripExtension(String strFileName, String strExtension) {
            String result = strFileName;
            if (strExtension != null && strExtension.length() > 0) {
                String extension = normalizeExtension(strExtension);
                result = strFileName.endsWith(extension) ?
                				strFileName.substring(0,strFileName.length() - extension.length()) : strFileName;
            }
            return result;
        }
        
        /**
         * 
         * normalize the file extension
         * 
         * */

        private String normalizeExtension(String strExtension) {
            // A leading dot is added when it is missing, so "doc" becomes ".doc". Callers check
            // for a non-empty extension first, because charAt(0) on an empty string would throw.
            String extension = strExtension.charAt(0) == '.' ?
                                    strExtension :
                                    (new StringBuffer(String.valueOf('.'))).append(
                                        strExtension).toString();
            return extension;
        }
    }

    /**
     * 
     * Returns the description of the operation that is starting
     * 
     */
    private String getOperationDescription(IDfOperation op) throws DfException {
        // Known operation names map, ignoring case, to localized labels. Any other name falls back
        // to the operation's own description.
        String strOperationDescription = op.getDescription();
        String strName = op.getName();
        if (strName.equalsIgnoreCase("Checkout"))
            strOperationDescription = s_lookup.getString("MSG_CHECKOUT",
                    LocaleService.getLocale());
        else if (strName.equalsIgnoreCase("Checkin"))
            strOperationDescription = s_lookup.getString("MSG_CHECKIN",
                    LocaleService.getLocale());
        else if (strName.equalsIgnoreCase("Import"))
            strOperationDescription = s_lookup.getString("MSG_IMPORT",
                    LocaleService.getLocale());
        else if (strName.equalsIgnoreCase("Export"))
            strOperationDescription = s_lookup.getString("MSG_EXPORT",
                    LocaleService.getLocale());
        else if (strName.equalsIgnoreCase("CancelCheckout"))
            strOperationDescription = s_lookup.getString("MSG_CANCEL_CHECKOUT",
                    LocaleService.getLocale());
        return strOperationDescription;
    }

    private boolean isMacClient()
    {
        // Decides per call, from the client info service, whether the client platform is MacOS.
        // The answer selects the mac option, the resource-fork extension and the rendition call
        // that takes a resource-fork path.
        ClientInfo clientInfo = ClientInfoService.getInfo();
        return clientInfo.isPlatform(ClientInfo.MACOS);
    }

    /**
     * this method factors a delimited string value into the list of separate
     * values. this is currently used to process the multi-valued properties in
     * the XML. e.g. for <properties attributeName="authors" attributeValue="author1___prs__author2"
     * attributeType="0"/> the method will return a list containing
     * "author1" as the first entry, and "author2" as the second entry.
     *
     */
    private List splitRepeatingValues(String strValue, String strSeparator)
    {
        // Traces with separator "__prs__": "a__prs__b" gives ["a","b"]. "a__prs__" gives ["a"],
        // because a trailing empty remainder is dropped. "__prs__b" gives ["","b"], keeping a
        // leading empty part. "" gives an empty list. A null value throws NullPointerException at
        // indexOf.
        List retList = new ArrayList(11);
        int nIndex = strValue.indexOf(strSeparator);
        while (nIndex != -1)
        {
            String strTemp = strValue.substring(0, nIndex);
            retList.add(strTemp);
            if (strValue.length() <= nIndex)
                break;
            strValue = strValue.substring(nIndex + strSeparator.length(),
                    strValue.length());
            nIndex = strValue.indexOf(strSeparator);
        }
        if (strValue != null && strValue.length() > 0)
            retList.add(strValue);
        return retList;
    }

    private String replace180(String value)
    {
        // Replaces each U+00B4 acute accent with an ASCII apostrophe and copies every other
        // character unchanged.
        StringBuffer b = new StringBuffer("");
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '\u00b4')
            {
                b.append("'");
            } else 
                b.append(c);
        }
        return b.toString();
    }

    private String restoreSpecial(String value, String toescape)
    {
        // Replaces each occurrence of the placeholder with a backslash for "bAcKsLaShrEpLaCeChAr"
        // or a double quote for "DoUbLeQuOtErEpLaCeChAr"; with any other placeholder text,
        // occurrences are simply removed. Writing the backslash placeholder as P, "aPbPc" becomes
        // a\b\c.
        if (value.indexOf(toescape) == -1)
            return value;
        StringBuffer ret;
        
        for (ret = new StringBuffer(); !value.equalsIgnoreCase("") && value.indexOf(toescape) != -1;) {
        	int i = value.indexOf(toescape);
        	String first = value.substring(0, i);
        	value = value.substring(i + toescape.length());
        	ret.append(first);
        	if (toescape.compareTo("bAcKsLaShrEpLaCeChAr") == 0)
        		ret.append("\\");
            else
            if (toescape.compareTo("DoUbLeQuOtErEpLaCeChAr") == 0)
            	ret.append("\"");
            	// Once no placeholder remains in the rest of the value, that rest is appended and
            	// the loop ends. Otherwise the loop strips the next occurrence. A value ending in
            	// a placeholder appends an empty rest.
            	if (value.indexOf(toescape) == -1)
            	{
                	ret.append(value);
                	break;
            	}
		}
        return ret.toString();
    }

    private String changePageModifier(String pagemod)
    {
        // Accent replacement runs first, then backslash placeholders, then double-quote
        // placeholders. "sDoUbLeQuOtErEpLaCeChAr" becomes s".
        pagemod = replace180(pagemod);
        if (pagemod.indexOf("bAcKsLaShrEpLaCeChAr") != -1)
            pagemod = restoreSpecial(pagemod, "bAcKsLaShrEpLaCeChAr");
        if (pagemod.indexOf("DoUbLeQuOtErEpLaCeChAr") != -1)
            pagemod = restoreSpecial(pagemod, "DoUbLeQuOtErEpLaCeChAr");
        return pagemod;
    }
    
    /**
     * Calculates the total number of bytes that will be downloaded during service.
     *
     * Also is used for progress bar.
     */
    private long calculateTotalBytesToDownload(IContentXferSender resultsSender)
    {   
        // Sums the lengths of the direct entries of the sender's content directory that
        // ContentXferMgr.isContentFile accepts. Subdirectories are not descended, and a missing
        // directory or a null listFiles result gives 0.
        long result = 0;
        String strContentLocation = resultsSender.getContentLocation();
        File directory = new File(strContentLocation);
        File aFile = null;
        if (directory.exists() && directory.isDirectory())
        {
            File[] fileList = directory.listFiles();
            if (fileList != null)
            {
                for (int i = 0; i < fileList.length; i++)
                {
                    aFile = fileList[i];
                    if (aFile != null && ContentXferMgr.isContentFile(aFile.getAbsolutePath()))
                    {
                        result += aFile.length();
                    }
                }

            }
        }
        return result;
    }
    
    /**
     * Per-instance listener list. Vector's methods are synchronized, and each notification walks
     * it through elements().
     */
    private Vector m_vectServiceListeners = new Vector();
    /**
     * Holds the localized messages for event descriptions and error texts. Each lookup uses the
     * current LocaleService locale.
     */
    private static NlsResourceBundle s_lookup = new NlsResourceBundle(
            "com.seldevia.web.contentxfer.server.ContentXferServerNlsProp");
    private static final String SAME_VERSION = "SAME";
    private static final String MINOR_VERSION = "MINOR";
    private static final String MAJOR_VERSION = "MAJOR";
    private static final String BRANCH_VERSION = "BRANCH";
    private static final String CURRENT_LABEL = "CURRENT";
    private static final String LABEL_SEPARATOR = ", ";
    private static final String XML_FILE_EXTENSION = ".xml";
    
    /**
     * The vdm view tree name in the HttpSession attribute
     * */
    private static final String VDM_VIEW_TREE = "__VDMView_tree";
    
    /**
     * Checkin monitor that can pass over an error with code 1013 for an entry the client only
     * viewed. Every other error goes through the ignore-code handling of
     * OperationMonitorWithIgnore.
     */
    private class CheckinOperationMonitor 
        extends OperationMonitorWithIgnore
    {
        private final IDfCheckinOperation m_parentOp;

        public CheckinOperationMonitor(int[] ignoreErrorCodes, IDfCheckinOperation op)
        {
            super(ignoreErrorCodes);
            m_parentOp = op;
        }
        
        public int reportError(IDfOperationError error) throws DfException
        {
            // Code 1013 is answered with 1, and not logged, only for a checkin node whose object
            // the client registry lists as viewed but not checked out, and which is not checked
            // out. Unlike ignored codes, the node is not recorded for causedError.
            if (error.getErrorCode() == 1013)
            {
                IDfOperationNode opNode = error.getNode();
                if (opNode instanceof IDfCheckinNode)
                {
                    IDfCheckinNode node = (IDfCheckinNode)opNode;
                    if (shouldIgnoreNode(node))
                        return 1;
                }
            }
            return super.reportError(error);
        }
       
        /**
         * Return <code>true</code> if the node's object is registered as
         * viewed but not as checked out, and is not checked out by anyone.
         */
        public boolean shouldIgnoreNode(IDfCheckinNode node) throws DfException
        {
            // The registry comes from the operation's internal interface. With a null operation,
            // or one without that interface, no node is passed over.
            if (m_parentOp != null
                    && m_parentOp instanceof IDfOperationInternal)
            {
                IDfClientRegistry registry = ((IDfOperationInternal)m_parentOp).getClientRegistry();
                IDfId id = node.getObjectId();
                if (registry.getCheckedOutObjectById(id) == null
                        && registry.getViewedObjectById(id) != null)
                {
                    IDfSysObject obj = node.getObject();
                    if (!obj.isCheckedOutBy(null)) // Anyone
                        return true;
                }
            }
            return false;
        }
        
    }

    /**
     * Answers 1 to errors and questions whose codes are in an ignore list and remembers which
     * nodes had ignored errors. All other errors and questions, and all progress reports, are
     * forwarded to the enclosing service.
     */
    private class OperationMonitorWithIgnore 
        implements IDfOperationMonitor 
    {
        /**
         * Copy of the ignore codes. It stays null when none were given, which makes isCodeIgnored
         * false for every code.
         */
        private int[] m_ingoreCodes;

        public OperationMonitorWithIgnore()
        {
        }

        public OperationMonitorWithIgnore(int[] ignoreErrorCodes)
        {
            if (ignoreErrorCodes != null && ignoreErrorCodes.length > 0)
            {
                m_ingoreCodes = new int[ignoreErrorCodes.length];
                // Copying means later changes to the caller's array do not alter this monitor's
                // ignore list.
                System.arraycopy(ignoreErrorCodes, 0, m_ingoreCodes, 0, ignoreErrorCodes.length);
            }
        }
        
        /**
         * Linear scan over the copied codes; a null list ignores nothing.
         */
        private boolean isCodeIgnored(int code)
        {
            if (m_ingoreCodes == null)
                return false;
            int size = m_ingoreCodes.length;
            for (int i = 0 ; i < size ; i++)
            {
                if (m_ingoreCodes[i] == code)
                    return true;
            }
            return false;
        }
       
        public int reportError(IDfOperationError error) throws DfException
        {
            int errorCode = error.getErrorCode();
            if (isCodeIgnored(errorCode))
            {
                // The node id is recorded before answering, so causedError can later flag the
                // node's file. An error without a node is still passed over but leaves no record.
                addErrorNode(error.getNode());
                return 1;
            }
            return ContentTransferService.this.reportError(error);
        }

        private void addErrorNode(IDfOperationNode node) throws DfException
        {
            if (node != null)
            {
                String nodeId = node.getId().toString();
                m_ignoredNodesErrors.put(nodeId, nodeId);
            }
        }

        /**
         * True when an ignored error was recorded for the node's id. Checkout uses this to mark
         * packaged files fileReadOnly.
         */
        public boolean causedError(IDfOperationNode node) throws DfException
        {
            String nodeId = node.getId().toString();
            return m_ignoredNodesErrors.containsKey(nodeId);
        }

        public int getYesNoAnswer(IDfOperationError question)
        throws DfException
        {
            int errorCode = question.getErrorCode();
            // Questions with an ignored code are answered with 1 and are not recorded as node
            // errors. Any other code gets the service's -1.
            if (isCodeIgnored(errorCode))
                return 1;
            return ContentTransferService.this.getYesNoAnswer(question);
        }

        public int progressReport(IDfOperation operation,
            int operationPercentDone, IDfOperationStep step,
            int stepPercentDone, IDfOperationNode node)
            throws DfException
        {
            return ContentTransferService.this.progressReport(operation,
                    operationPercentDone, step, stepPercentDone, node);
        }

        /**
         * String ids of nodes whose errors were ignored. The map is used as a set, with key and
         * value equal.
         */
        private Map m_ignoredNodesErrors = new HashMap();
    }

}
