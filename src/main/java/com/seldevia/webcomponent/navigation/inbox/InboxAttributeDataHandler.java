/*
 * Fills computed columns of an inbox list. getData walks each row of the record set, keyed by
 * r_object_id, and reads the stored workflow attributes it needs. It then sets whichever of the
 * taskName, docNames, contentType and itemType custom columns the record set asks for. Every
 * derived value except docNames starts from an integer item-type code returned by an IInbox
 * service. That service is a user work-queue service when the user holds the queue_processor role
 * and a plain inbox service otherwise, and either one is created lazily and cached in session
 * state.
 */
package com.seldevia.webcomponent.navigation.inbox;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workqueue.IUserQueue;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.EventNamesLookup;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This class returns values for the custom attributes of the inbox list.
 */
public class InboxAttributeDataHandler implements
		ICustomAttributeDataHandler {
	
	/**
	 * Names of the computed columns; getData fills each one only when the record set lists it
	 * among its custom attribute names.
	 */
	private final String ATTR_TASKNAME = "taskName"; 
	private final String ATTR_DOCNAMES = "docNames"; 
	private final String ATTR_CONTENTTYPE = "contentType"; 
	private final String ATTR_ITEMTYPE = "itemType"; 
	/**
	 * Names of stored columns that getData reads from each row to build the computed values.
	 */
	private final String ATTR_OBJECT_ID = "r_object_id";
	private final String ATTR_TASK_STATE = "task_state";
	private final String ATTR_EVENT = "event";
	private final String ATTR_CONTENT_TYPE = "content_type";
	private final String ATTR_ITEM_TYPE = "item_type";
	private final String ATTR_ROUTER_ID = "router_id";
	private final String ATTR_ITEM_NAME = "item_name";
	/**
	 * Not in REQUIRED_ATTRS, so getData reads it only when the record set actually has that column
	 * and passes null otherwise.
	 */
	private final String ATTR_TASK_SUBJECT = "task_subject";
	private final String ATTR_TASK_NAME = "task_name";
	private final String ATTR_TASK_NUMBER = "task_number";
	
	/**
	 * Returned as is by getRequiredAttributes; it holds three of the computed names next to the
	 * stored columns, while docNames and task_subject are not listed.
	 */
	private final String[] REQUIRED_ATTRS = new String[] {
		ATTR_OBJECT_ID,
		ATTR_TASKNAME,
		ATTR_CONTENTTYPE,
		ATTR_ITEMTYPE,
		ATTR_TASK_STATE,
		ATTR_EVENT,
		ATTR_CONTENT_TYPE,
		ATTR_ITEM_TYPE,
		ATTR_ROUTER_ID,
		ATTR_ITEM_NAME,            
		ATTR_TASK_NAME,
		ATTR_TASK_NUMBER
		};    
	
	/**
	 * Created on first use by getNlsResourceClass and then kept for the life of this handler
	 * instance.
	 */
	private NlsResourceClass m_nlsclass;
		
	/** workqueue processor role*/
	private static final String WORKQUEUE_PROCESSOR_ROLE = "queue_processor";
		
	/**  session state  */
	private static final String SESSION_STATE_VARIABLE_INBOX = "inbox_attr_data_handler_inbox";
	/**
	 * Session-state keys under which the two helpers cache their services; each helper reads and
	 * writes only its own key.
	 */
	private static final String SESSION_STATE_VARIABLE_USER_QUEUE = "inbox_attr_data_handler_user_queue";
	
	/** the required attributes */	
	public String[] getRequiredAttributes()	{
		return REQUIRED_ATTRS;
	}   
	
	/**
	 * Rows are visited in the order of the r_object_id values and located again with getRow, and a
	 * row whose id gives a negative index is skipped. Both name arrays are copied into lists first
	 * so each row can test membership with contains.
	 */
	public void getData(IDfSession dfSession, ICustomAttributeRecordSet recordSet) {
		String attrValues[] = recordSet.getAttributeValues(ATTR_OBJECT_ID);
		int count = attrValues.length;
		
		String[] attr = recordSet.getCustomAttributeNames();
		List customAttr = new ArrayList();
		for (int i=0; i<attr.length; i++) {
			customAttr.add(attr[i]);
		}
		attr = recordSet.getAttributeNames();
		List attr1 = new ArrayList();
		for (int i=0; i<attr.length; i++) {
			attr1.add(attr[i]);
		}	

		try {
			for (int i = 0; i < count; i++)	{
				int iIndex = recordSet.getRow(ATTR_OBJECT_ID, attrValues[i]);
				if (iIndex >= 0) {
					String strTask_state = recordSet.getAttributeValue(iIndex, ATTR_TASK_STATE);
					String strEvent = recordSet.getAttributeValue(iIndex, ATTR_EVENT);
					String strContent_type = recordSet.getAttributeValue(iIndex,ATTR_CONTENT_TYPE);
					String strType = recordSet.getAttributeValue(iIndex, ATTR_ITEM_TYPE);
					String strRouterID = recordSet.getAttributeValue(iIndex, ATTR_ROUTER_ID);
					String strSubject = recordSet.getAttributeValue(iIndex,ATTR_ITEM_NAME);
					// task_subject is optional, so its absence yields null rather than a failed
					// lookup.
					String strNotificationSubject = attr1.contains(ATTR_TASK_SUBJECT)?recordSet.getAttributeValue(iIndex,ATTR_TASK_SUBJECT):null;
					String strTaskName = recordSet.getAttributeValue(iIndex,ATTR_TASK_NAME);				
					String strTaskNumber = recordSet.getAttributeValue(iIndex,ATTR_TASK_NUMBER);		
					
					if (customAttr.contains(ATTR_TASKNAME)) {
						String strName = getTaskName(strRouterID, strTask_state,strContent_type, strType, strEvent, strSubject, strNotificationSubject, strTaskName);
						recordSet.setCustomAttributeValue(iIndex, ATTR_TASKNAME, strName);
					}
					
					if (customAttr.contains(ATTR_DOCNAMES)){
						int iTaskNumber = -1;
						try {
							// An empty or non-numeric task_number such as "abc" becomes -1, and
							// then no docNames value is set for that row.
							iTaskNumber = (strTaskNumber != null && strTaskNumber.length() > 0) ? Integer.parseInt(strTaskNumber) : -1;
						}
						catch (NumberFormatException nfe) {
							iTaskNumber = -1;
						}
						
						if (iTaskNumber >= 0) {
							String strNames = getDocumentNames(dfSession, strRouterID, iTaskNumber);
							recordSet.setCustomAttributeValue(iIndex, ATTR_DOCNAMES, strNames);
						}
					}
									
					if (customAttr.contains(ATTR_CONTENTTYPE)){
						String strContentType = getContentType(strRouterID, strTask_state,strContent_type, strType);
						recordSet.setCustomAttributeValue(iIndex, ATTR_CONTENTTYPE, strContentType);
					}	
					
					if (customAttr.contains(ATTR_ITEMTYPE )){
						String strTaskType = getTaskType(strRouterID, strTask_state,strContent_type, strType);
						recordSet.setCustomAttributeValue(iIndex, ATTR_ITEMTYPE, strTaskType);
					}	
				}
			}
		}
		catch (DfException dfe) {
			// Any DfException stops the whole loop; rows handled before it keep the values already
			// set.
			throw new WrapperRuntimeException(dfe);
		}
	}
	
	protected String getTaskName(String strRouterID, String strTaskState,
			String strContentType, String strPackageType, String strEventName, 
			String strCompositeItemName, String strNotificationSubject, String strContentTitle) throws DfException
	{
		// Each computed column asks the inbox service for this code again, so one row can trigger
		// up to three getTaskType calls.
		int iTaskType = getTaskTypeIntValue(strRouterID, strTaskState, strContentType, strPackageType);
		String retStr = null;
		switch (iTaskType)
		{
		case 2:
		case 1:
			// Codes 1 and 2 prefer the localized event label, then the item name, then a generic
			// notification message.
			if (strEventName != null && strEventName.length() > 0)
				retStr = getEventName(strEventName);
			else if (strCompositeItemName != null && strCompositeItemName.length() > 0)
				retStr = strCompositeItemName;
			else
				retStr = getNlsResourceClass().getString("MSG_GENERIC_NOTIFICATION", LocaleService.getLocale());
			break; 
		default:
			// All other codes ask the service for the name; getData passes task_name here as the
			// content title argument.
			IInbox inbox = getInboxService();
			retStr = inbox.getTaskName(strRouterID, strNotificationSubject, strContentTitle, strCompositeItemName, strEventName);
		
			if (retStr == null || retStr.length() == 0) {
				// An empty or null name from the service falls back to the generic task message in
				// the current locale.
				retStr = getNlsResourceClass().getString("MSG_GENERIC_TASK", LocaleService.getLocale());
			}
			break;
		}
		
		return retStr;
	}
	
	/**
	 * Converts an event name to a label. The function looks up the localized
	 * label for the event name and returns it
	 * 
	 * @param strEventName
	 * @return The label for the event or the event name.  The event name is returned
	 * if no label exists for it
	 * @throws DfException
	 */
	protected String getEventName(String strEventName) throws DfException
	{
		// The caller must pass a non-null name; an empty one is returned unchanged without a
		// lookup.
		String retStr = strEventName;
		int len = retStr.length();
		if (len > 0)
		{       
			String tmpStr = EventNamesLookup.getString(retStr, LocaleService.getLocale());
			
			// A missing or empty label keeps the raw event name.
			if (tmpStr != null && tmpStr.length() > 0)
				retStr = tmpStr;
		}
		return retStr;
	}
	
	/**
	 * Get a comma delimited list of  document names for the documents
	 * in the indicated work item
	 * 
	 * @return A list of document names
	 * @throws DfException
	 */
	protected String getDocumentNames(IDfSession session, 
			String strWorkflowId,
			int nActSeqNo) throws DfException
	{
		// Get the package information
		IDfList docinfo = initDocumentInfo(session, strWorkflowId, nActSeqNo);
		// A null package list yields an empty string rather than an exception.
		if (docinfo == null)
			return "";
		int docCnt = docinfo.getCount();
		StringBuffer rv = new StringBuffer();
		// The first name goes in without a separator and each later one is preceded by ", ", so
		// three documents A, B and C give "A, B, C".
		if (docCnt > 0)
		{
			IDfTypedObject info = (IDfTypedObject) docinfo.get(0);
			rv.append(info.getString("object_name"));
		}
		for (int i=1; i<docCnt; i++)
		{
			IDfTypedObject info = (IDfTypedObject) docinfo.get(i);
			rv.append(", ").append(info.getString("object_name"));
		}
		return rv.toString();
	}
	
	/**
	 * Returns a list of documents in a work item  in the form of a list of dfc 
	 * property bags
	 * 
	 * @return A list data structures that are IDfTypedObjects
	 * @throws DfException
	 */
	protected IDfList initDocumentInfo(IDfSession session, String strWorkflowID, int iActSeqNo) throws DfException
	{
		StringBuffer buf = new StringBuffer(256);
		buf.append("SELECT r_component_id FROM dmi_package ");
		// Single quotes in the workflow id are doubled so it stays inside the quoted DQL literal;
		// for id x and step 3 the query ends with r_workflow_id = 'x' AND ANY r_component_id != '
		// ' AND r_act_seqno=3.
		buf.append("where r_workflow_id = '" + (strWorkflowID == null ? null : strWorkflowID.replace("'", "''")) + "' AND ANY r_component_id != ' ' AND r_act_seqno=");
		buf.append(Integer.toString(iActSeqNo));
		
		Vector vecDocIds = new Vector();
		IDfClientX clientX = DfcUtils.getClientX();
		IDfQuery query = clientX.getQuery();
		query.setDQL(buf.toString());
		IDfCollection coll = null;
		try
		{
			coll = query.execute(session, IDfQuery.DF_READ_QUERY);
			while (coll.next())
			{
				IDfId attrVal = coll.getId("r_component_id");
				// Null ids are left out, so only real component ids reach the document lookup.
				if (attrVal != null && !attrVal.isNull())
					vecDocIds.addElement(attrVal.toString());
			}
		}
		finally
		{
			// Runs even when reading the collection throws, so the query's collection is always
			// closed.
			WorkflowUtil.closeCollection(coll);
			coll = null;
		}
		// Asks only for object_name, which is the one attribute getDocumentNames reads from each
		// result.
		return WorkflowUtil.queryDocumentInfo(vecDocIds, "object_name");
	}
	
	protected String getContentType(String strRouterID, String strTaskState,
			String strContentType, String strPackageType) throws DfException 
	{
		int iTaskType = getTaskTypeIntValue(strRouterID, strTaskState, strContentType, strPackageType);
		// Codes 4, 1 and 8 map to fixed type names, and code 2 reports the row's content type, or
		// its package type when content type is empty; any other code throws
		// WrapperRuntimeException.
		if (iTaskType == 4)
			return "dm_task";
		else if (iTaskType == 1)
			return "dm_notification";
		else if (iTaskType != 2)
		{
			if (iTaskType == 8)
				return "dm_router_task";
			else
				throw new WrapperRuntimeException("Unknown inbox item type :" + iTaskType);
		}
		else
		{
			if (strContentType == null || strContentType.length() == 0)
				return strPackageType;
			else 
				return strContentType;
		}
	}
	
	protected String getTaskType(String strRouterID, String strTaskState,
			String strContentType, String strPackageType) throws DfException
	{
		// Uses the same codes as getContentType, but code 2 maps to dm_queued instead of the row's
		// content type.
		int iTaskType = getTaskTypeIntValue(strRouterID, strTaskState, strContentType, strPackageType);
		String strType = null;
		switch (iTaskType)
		{
		case 1:
			strType = "dm_notification"; 
			break;
		case 4:
			strType = "dm_task"; 
			break;
		case 2:
			strType = "dm_queued"; 
			break;
		case 8:
			strType = "dm_router_task";
			break;
		default:
			throw new WrapperRuntimeException("Unknown inbox item type :" + iTaskType);
		}
		return strType;
	}
	
	protected int getTaskTypeIntValue(String strRouterID, String strTaskState,
			String strContentType, String strPackageType)
	throws DfException
	{
		// Goes through getInboxService, so the user's role decides which service computes the
		// code.
		IInbox inboxService = getInboxService();
		return inboxService.getTaskType(strRouterID, strTaskState, strContentType, strPackageType);
	}
	
	/** Gets the IInbox from the session
	 * <br>returns an IInbox object
	 */
	protected IInbox getInboxServiceHelper(){
		IInbox inboxServiceModule = null;
		// When the cached wrapper is missing or yields null, a new service is created and stored
		// under the session key.
		TransientObjectWrapper tow = (TransientObjectWrapper) SessionState.getAttribute(SESSION_STATE_VARIABLE_INBOX);
		if (tow != null) {
			inboxServiceModule = (IInbox)tow.get();
		}
		if (inboxServiceModule == null) {
			try	{
				IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
				IDfClient defaultClient = DfClient.getLocalClient();
				// The service is requested by the IInbox interface name with the HTTP-bound
				// session manager and is pointed at the current docbase before being cached.
				inboxServiceModule = (IInbox)defaultClient.newService((inboxClass == null ? inboxClass = loadClass("com.seldevia.services.workflow.inbox.IInbox") : inboxClass).getName(), sessionManager);
				inboxServiceModule.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
				SessionState.setAttribute(SESSION_STATE_VARIABLE_INBOX, new TransientObjectWrapper(inboxServiceModule));
			}
			catch (DfException ex) {
				throw new WrapperRuntimeException(ex);
			}
		}
		return inboxServiceModule;
	}
	
	/**
	 * Gets the IUserQueue Service from the session 
	 * returns an IUserQueue object 
	 */
	protected IUserQueue getUserQueueServiceHelper(){
		IUserQueue userQueueModule = null;
		TransientObjectWrapper tow = (TransientObjectWrapper) SessionState.getAttribute(SESSION_STATE_VARIABLE_USER_QUEUE);
		if (tow != null) {
			userQueueModule = (IUserQueue)tow.get();
		}
		if (userQueueModule == null) {
			try {
				IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
				IDfClient defaultClient = DfClient.getLocalClient();
				IWorkQueueMgmt wqM = (IWorkQueueMgmt)defaultClient.newService((workQueueMgmtClass == null ? workQueueMgmtClass = loadClass("com.seldevia.services.workqueue.IWorkQueueMgmt") : workQueueMgmtClass).getName(), sessionManager);
				wqM.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
				// Obtains the user queue from the work-queue management service; the queue itself,
				// not the management service, is what gets cached.
				userQueueModule = wqM.getUserQueue(null);
				SessionState.setAttribute(SESSION_STATE_VARIABLE_USER_QUEUE, new TransientObjectWrapper(userQueueModule));
			}
			catch (DfException ex) {
				throw new WrapperRuntimeException(ex);
			}
		}
		return userQueueModule;
	}
	
	protected IInbox getInboxService(){
		// The role is checked on every call, so a change in the user's roles switches services on
		// the next call.
		if (isWorkQueueProcessor()){
			return getUserQueueServiceHelper();
		}
		else{
			return getInboxServiceHelper();
		}
	}
	
	/** indicates whether the the user is a workqueue processor
	 * <br>returns true if the user is a workqueue processor otherwise it returns false.
	 */
	public boolean isWorkQueueProcessor(){
		// Only the role name is passed; the other arguments are null.
		return RoleService.isUserAssignedRole(null, WORKQUEUE_PROCESSOR_ROLE, null, null);
	}
	
	protected NlsResourceClass getNlsResourceClass()
	{
		if (m_nlsclass == null)
		{
			// The bundle name is this class's name followed by NlsProp.
			m_nlsclass = new NlsResourceBundle((attributeDataHandlerClass == null ? attributeDataHandlerClass = loadClass("com.seldevia.webcomponent.navigation.inbox.InboxAttributeDataHandler") : attributeDataHandlerClass).getName() + "NlsProp");
		}
		
		return m_nlsclass;
	}
    
    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so a missing class fails as a
     * linkage error.
     */
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch(ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}

    }

	/**
	 * Filled on first use by the conditional expressions in the helpers, so Class.forName runs
	 * once per name and the result is reused after that.
	 */
	static Class inboxClass;
	static Class workQueueMgmtClass;
	static Class attributeDataHandlerClass;
}
