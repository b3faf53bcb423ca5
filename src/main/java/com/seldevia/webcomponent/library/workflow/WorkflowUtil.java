/*
 * Helper routines for workflow screens, all static with no mutable state; the only fields are the
 * two query templates. Document info is fetched by grouping queue item ids by the repository
 * derived from each id. One query then runs per repository through runQuery, and the rows are
 * merged into one list. The process lookups form a chain: setInitiateActivityIdnPkg builds a map,
 * getInitActivityId picks a key, and getInitActAutoLaunchPkgName reads its value, which
 * getAutoLaunchPkgNamefromProcessId does in that order.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.bpm.utils.XMLUtils;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WorkflowUtil {

	/**
	 * {0} receives the select list and {1} a comma-separated list of already quoted ids; (ALL)
	 * lets the id match any version.
	 */
	private static String s_queryDocInfo = "SELECT {0} FROM dm_sysobject (ALL) WHERE r_object_id IN ( {1} )";
	/**
	 * The inner select uses (ALL) to resolve each id to its chronicle, while the outer select
	 * omits it, so the outer scope decides which versions of each chronicle come back.
	 */
	private static String s_queryDocInfoOfCurrentVersion = "SELECT {0} FROM dm_sysobject WHERE i_chronicle_id IN (SELECT i_chronicle_id FROM dm_sysobject (ALL) WHERE r_object_id in ( {1} ) )";

	/**
	 * Checks for process data type(SDT).
	 *
	 * @param session
	 *            DfSession
	 * @return <code>true</code> if supported else <code>false</code>
	 * @exception DfException
	 */
	public static boolean isSDTSupported(IDfSession session) throws DfException {
		// A null session counts as unsupported instead of raising.
		if (session == null) {
			return false;
		}
		// Support is decided only by whether the repository knows the type; a null lookup result
		// means false.
		IDfType type = session.getType("dmc_wfsd_type_info");
		return type != null;
	}

	/**
	 * Constructs a DfList from a collection by copying elements to DfList.
	 */
	public static IDfList dfList(Collection c) throws DfException {
		// Uses 1024 as the increment for the two-argument overload.
		return dfList(c, 1024);
	}

	/**
	 * Constructs a DfList from a collection by copying elements to DfList with
	 * increment value.
	 */
	public static IDfList dfList(Collection c, int increment) throws DfException {
		IDfList rc = new DfList(increment, c.size());
		// Elements are appended in the collection's iteration order; a null collection fails at
		// c.size().
		for (Iterator iter = c.iterator(); iter.hasNext();) {
			rc.append(iter.next());
		}
		return rc;
	}

	public static boolean hasDynamicPerformer(IDfTypedObject activityObj, String performerOpCode) throws DfException {
		if (activityObj == null || performerOpCode == null)
			return false;
		// findString yields the position of the op code among the act_choose_for values, or -1
		// when it is absent.
		int rc = activityObj.findString("act_choose_for", performerOpCode);
		return (rc != -1);
	}

	public static StringBuffer buildValueList(Iterator iter, StringBuffer sb) {
		// The first element gets no leading comma, so a and b become 'a','b'; values are not
		// escaped, and an empty iterator leaves sb untouched.
		if (iter.hasNext()) {
			sb.append('\'').append(iter.next()).append('\'');
		}
		while (iter.hasNext()) {
			sb.append(',').append('\'').append(iter.next()).append('\'');
		}
		return sb;
	}

	// Doubles every single quote so the value can be used inside a quoted DQL literal.
	static String escapeQuotedString(String value) {
		int nStartPos = 0;
		int nCurPos;
		StringBuffer buf = new StringBuffer();

		if (null != value) {
			// Worked example: for a'b the loop appends "a" and one quote, then restarts copying at
			// the quote itself, so the tail "'b" adds the second quote and gives a''b. A null
			// value yields an empty string.
			nCurPos = value.indexOf('\'');

			if (-1 != nCurPos) {
				while (-1 != nCurPos) {
					buf.append(value.substring(nStartPos, nCurPos));
					buf.append("\'");

					// Setting the start to the quote position, not past it, is what makes each
					// quote appear twice.
					nStartPos = nCurPos;
					nCurPos = value.indexOf('\'', nStartPos + 1);
				}

				buf.append(value.substring(nStartPos, value.length()));
			} else {
				buf.append(value);
			}
		}

		return buf.toString();
	}

	/**
	 * @param sMgr
	 *            IDfSessionManager
	 * @param docbaseName
	 *            String
	 * @param queueItemId
	 *            IDfId
	 * @return String
	 * @exception DfException
	 */
	public static String getDocbaseScope(IDfSessionManager sMgr, String docbaseName, IDfId queueItemId) throws DfException {
		IDfSession dfSession = null;
		try {
			// The session is released in finally even if the lookup throws; the scope itself comes
			// from the id alone.
			dfSession = sMgr.getSession(docbaseName);
			return getDocbaseScope(queueItemId);
		} finally {
			sMgr.release(dfSession);
		}
	}

	/**
	 * @param queueItemId
	 *            IDfId
	 */
	public static String getDocbaseScope(IDfId queueItemId) throws DfException {
		// The repository name is derived from the id, without opening a session.
		return DocbaseUtils.getDocbaseNameFromId(queueItemId);
	}

	/**
	 * @param docbaseName
	 *            String
	 * @param query
	 *            String
	 * @return IDfCollection
	 * @exception DfException
	 */
	public static IDfCollection runQuery(String docbaseName, String query, int direction) throws DfException {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		return runQuery(sMgr, docbaseName, query, direction);
	}

	public static IDfCollection runQuery(IDfSessionManager sMgr, String docbaseName, String query, int direction) throws DfException {

		IDfSession dfSession = null;

		// A null or empty name falls back to the current repository of the HTTP binding.
		if (docbaseName == null || docbaseName.length() == 0) {
			docbaseName = SessionManagerHttpBinding.getCurrentDocbase();
		}

		// The returned collection is built from the session manager, not a held session; callers
		// still close it, as queryDocumentInfoHelper does through closeCollection.
		return new CollectionSessionSafe(sMgr, docbaseName, query, direction);
	}

	public static void closeCollection(IDfCollection collection) {
		try {
			if (collection != null) {
				// Close failures are swallowed, so callers can use this in cleanup paths without
				// their own try block.
				collection.close();
			}
		} catch (DfException e) {
			// ignore
		}
	}

	public static IDfList queryDocumentInfo(List sysQueueItemIds, String dqlSelectList) {
		return queryDocumentInfoHelper(sysQueueItemIds, dqlSelectList, s_queryDocInfo);
	}

	public static IDfList queryDocumentInfoOfCurrentVersion(List sysQueueItemIds, String dqlSelectList) {
		return queryDocumentInfoHelper(sysQueueItemIds, dqlSelectList, s_queryDocInfoOfCurrentVersion);
	}

	protected static IDfList queryDocumentInfoHelper(List sysQueueItemIds, String dqlSelectList, String queryStatement) {
		Map docbaseNameToItemIdsMap = new HashMap();

		// Ids are grouped by repository so each repository gets a single IN query, and an id whose
		// repository cannot be resolved is dropped silently. Example: ids A and B in repository X
		// produce the entry X -> 'A','B'.
		for (int i = 0, n = sysQueueItemIds.size(); i < n; i++) {
			String queueItemId = (String) sysQueueItemIds.get(i);
			IDfId queueItemDfId = new DfId( queueItemId );
			String docbaseName = null;
			try {
				docbaseName = getDocbaseScope( queueItemDfId );
			} catch ( DfException ex ) {
				continue;
			}
			
			String queueItemIds = (String) docbaseNameToItemIdsMap.get(docbaseName);
			if (queueItemIds == null) {
				queueItemIds = "'" + escapeQuotedString(queueItemId) + "'";
			} else {
				queueItemIds += (",'" + escapeQuotedString(queueItemId) + "'");
			}
			docbaseNameToItemIdsMap.put(docbaseName, queueItemIds);
		}

		IDfList docInfoCollection = new DfList();
		if (docbaseNameToItemIdsMap.isEmpty()) {
			return docInfoCollection;
		}

		Object[] docbaseNameArray = docbaseNameToItemIdsMap.keySet().toArray();
		for (int i = 0, n = docbaseNameArray.length; i < n; i++) {
			String docbaseName = (String) docbaseNameArray[i];
			String queueItemIds = (String) docbaseNameToItemIdsMap.get(docbaseName);

			// MessageFormat puts the select list into {0} and the quoted id list into {1} of the
			// chosen template.
			String dql = MessageFormat.format(queryStatement, new String[] { dqlSelectList, queueItemIds });
			IDfCollection docInfoCollectionTemp = null;
			try {
				docInfoCollectionTemp = WorkflowUtil.runQuery(docbaseName, dql, IDfQuery.DF_READ_QUERY);
			} catch (DfException ex) {
				// A failed query skips only that repository; rows from the other repositories are
				// still returned.
				docInfoCollectionTemp = null;
			}

			if (docInfoCollectionTemp != null) {
				try {
					// A failure while reading rows keeps the rows already appended, and the
					// collection is closed either way.
					while (docInfoCollectionTemp.next()) {
						docInfoCollection.append(docInfoCollectionTemp.getTypedObject());
					}
				} catch (DfException ex) {
					// ignore
				}
				WorkflowUtil.closeCollection(docInfoCollectionTemp);
				docInfoCollectionTemp = null;
			}

		}

		return docInfoCollection;
	}

	public static String getTaskTypeHelper(int inboxItemType) {
		String type = null;
		// Unknown codes throw IllegalArgumentException, so callers never receive a null type name.
		switch (inboxItemType) {
		case 4:
			type = "dm_task";
			break;
		case 1:
			type = "dm_notification";
			break;
		case 2:
			type = "dm_queued";
			break;
		case 8:
			type = "dm_router_task";
			break;
		default:
			throw new IllegalArgumentException("Unknown inbox item type :" + inboxItemType);
		}

		return type;
	}

	public static String[] toStingArray(List a) {
		// A null list maps to null and an empty list to an empty array; a non-String element
		// throws ClassCastException.
		if (a == null)
			return null;
		String[] retVal = new String[a.size()];
		for (int i = 0; i < retVal.length; i++) {
			retVal[i] = (String) a.get(i);
		}
		return retVal;
	}

	public static boolean hasEmptyMandatoryPackage(IWorkflowTask task) throws DfException {

		if (task == null) {
			return false;
		}
		// A null task or a null attachment list means no empty mandatory package.
		IDfList res = task.getAttachments(6);
		if (res == null) {
			return false;
		}
		int count = res.getCount();
		for (int i = 0; i < count; i++) {
			IWorkflowTaskAttachment workflowTaskAttachment = (IWorkflowTaskAttachment) res.get(i);
			if (workflowTaskAttachment != null) {
				boolean optional = workflowTaskAttachment.isOptional();
				// Optional attachments are never reported, even when empty.
				if (optional == true)
					continue;
				// A mandatory attachment counts as empty when its status is 4 or it holds no
				// documents; the first such attachment ends the scan.
				if ((workflowTaskAttachment.getStatus() == 4) || (workflowTaskAttachment.getDocumentCount() == 0)) {
					return true;
				}

			}

		}

		return false;
	}

	public static IInbox getInboxService(String docbaseName) throws DfException {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		// Each call creates a new service bound to the HTTP session manager and to the given
		// repository; nothing is cached.
		IInbox inboxService = (IInbox) DfClient.getLocalClient().newService(IInbox.class.getName(), sMgr);
		inboxService.setDocbase(docbaseName);
		return inboxService;
	}

	public static IWorkQueueMgmt getWorkQueueService(String docbaseName) throws DfException {
		IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
		IWorkQueueMgmt wqService = (IWorkQueueMgmt) DfClient.getLocalClient().newService(IWorkQueueMgmt.class.getName(), sMgr);
		wqService.setDocbase(docbaseName);
		return wqService;
	}

	/**
	 * Check whether user can remove the provided packageName from work item.
	 *
	 * @param session
	 * @param queueItemId
	 * @param packageName
	 * @param allowRemovalOfAttachmentOverride
	 * @return whether the package may be removed
	 * @throws DfException
	 */
	public static boolean isRemoveAttachmentAllowed(IDfSession session, String queueItemId, String packageName, String allowRemovalOfAttachmentOverride)
			throws DfException {
		boolean removeable = false;
		IDfQueueItem qitem = (IDfQueueItem) session.getObject(new DfId(queueItemId));
		String wfId = qitem.getString("router_id");
		// Only queue items whose router_id passes isWorkflowId are examined; any other item yields
		// false.
		if (WorkflowService.isWorkflowId(wfId)) {
			IDfWorkitem wItem = qitem.getWorkitem();
			IDfWorkflow wf = (IDfWorkflow) session.getObject(wItem.getWorkflowId());
			IDfProcess process = (IDfProcess) session.getObject(wf.getProcessId());
			String specialApp = process.getSpecialApp();
			// A process whose special app starts with distribution never allows removal, whatever
			// the override says.
			if (specialApp.startsWith("distribution")) {
				removeable = false;
			} else {
				if (allowRemovalOfAttachmentOverride == null) {
					removeable = WorkflowService.isPackageManufactured(wItem.getObjectId().toString(), wItem.getActDefId().toString(), packageName);
				} else {
					// The override string wins over the package check; Boolean.valueOf gives true
					// only for "true" in any letter case, so any other text disables removal.
					removeable = Boolean.valueOf(allowRemovalOfAttachmentOverride);
				}
			}
		}
		return removeable;
	}

	/**
	 * Get the document id attached to the input package in the provided XML document instance
	 *
	 * @param inputDoc
	 *            Document instance
	 * @param pkgName
	 *            package name
	 *
	 * @return String The document id
	 */
	public static String getPackageDocumentIdFromFormInstance(Document inputDoc, String pkgName) {
		String pkgDocId = null;

		try {
			Element documentElement = inputDoc.getDocumentElement();
			// Expects the packages under ProcessData/Packages of the root element; any failure,
			// including a missing element, is logged and yields null.
			Element packagesElement = XMLUtils.getElement(documentElement, "ProcessData/Packages");

			// iterate through all packages; the last one with the given name wins
			NodeList p = packagesElement.getChildNodes();
			for (int i = 0; i < p.getLength(); i++) {
				// Text and other non-element children between package elements are skipped.
				if (!(p.item(i) instanceof Element))
					continue;
				Element pkgEl = (Element) p.item(i);
				// Packages are matched by element tag name, not by an attribute or child value.
				if (pkgEl.getTagName().equals(pkgName))
					pkgDocId = XMLUtils.getElementValue(pkgEl, "DocumentId");
			}
		} catch (Exception e) {
			Trace.error("Exception in WorkflowUtil.getPackageDocumentIdFromFormInstance()", e);
		}

		return pkgDocId;
	}

	/**
	 * Get the initiate activity definitionId of a process
	 *
	 * @param IDfSession
	 *            session
	 * @param String
	 *            processId
	 *
	 * @return HashMap of activity definition id to activity status
	 */
	public static HashMap setInitiateActivityIdnPkg(IDfSession session, String processId) {
		HashMap initActivityIdMap = null;
		IDfCollection collection = null;
		try {
			// The process id is escaped before it goes into the literal; row_based makes the
			// repeating attributes come back one value per row, so each matching activity
			// definition gives its own row.
			String queryString = "select p.r_act_def_id, a.a_status  from dm_process p, dm_activity a where p.r_object_id='" + escapeQuotedString(processId)
					+ "' and any p.r_act_type=4 and a.r_object_id=p.r_act_def_id "
					+ "and a.exec_subtype=3 enable (row_based)";

			IDfQuery idfquery = DfcUtils.getClientX().getQuery();
			// Batch size 0 is passed unchanged to the query.
			idfquery.setBatchSize(0);
			idfquery.setDQL(queryString);
			collection = idfquery.execute(session, IDfQuery.DF_READ_QUERY);

			// The map is created only after execute succeeds, so a query failure returns null;
			// otherwise the keys are r_act_def_id values and the values are a_status.
			initActivityIdMap = new HashMap();
			while (collection.next()) {
				initActivityIdMap.put(collection.getString("r_act_def_id"), collection.getString("a_status"));
			}
		} catch (DfException dfe) {
			try {
				// Closing is tried in catch and again in finally; a null collection or a repeated
				// close throws and is caught, so cleanup errors never escape.
				collection.close();
				collection = null;
			} catch (Exception e) {
			}

		} finally {
			try {
				collection.close();
				collection = null;
			} catch (Exception e) {
			}
		}

		return initActivityIdMap;
	}

	public static String getInitActivityId(HashMap<String, String> processMap) {
		String initActId = null;
		// Returns the first key in HashMap iteration order, which is not defined when there are
		// several keys; an empty map gives null.
		for (Iterator iter = processMap.keySet().iterator(); iter.hasNext();) {
			initActId = (String) iter.next();
			break;
		}
		return initActId;
	}

	public static String getInitActAutoLaunchPkgName(HashMap<String, String> iniMap, String initActId) {
		// Returns the value for the key, or null if the key is absent.
		return (String) iniMap.get(initActId);
	}

	public static String getAutoLaunchPkgNamefromProcessId(IDfSession session, String procId) {
		// Runs the three steps above in their required order.
		HashMap initHashMap = setInitiateActivityIdnPkg(session, procId);
		return getInitActAutoLaunchPkgName(initHashMap, getInitActivityId(initHashMap));
	}

	public static void handleRemoveOptional(IWorkflowTaskAttachment att) throws DfException {
		boolean createNewNotes = false;
		// Notes are carried over only when the newest note is new; otherwise the attachment is
		// cleared without re-adding any notes.
		if (att.getNoteCount() > 0) {
			if (att.isNoteNew(att.getNoteCount() - 1))
				createNewNotes = true;
		}
		if (createNewNotes == false) {
			att.removeDocuments();
			// Removing the documents and then adding null empties the attachment; both branches
			// run the same pair.
			att.addDocuments(null);
		} else {
			LinkedList list = new LinkedList();
			int i = att.getNoteCount();
			// Collects the trailing run of new notes from the newest backward, stopping at the
			// first note that is not new.
			while (--i >= 0 && att.isNoteNew(i)) {

				Object[] nv = new Object[2];

				nv[0] = att.getNoteText(i);
				nv[1] = att.getNotePersistence(i) ? Boolean.TRUE : Boolean.FALSE;
				list.addLast(nv);
			}
			att.removeDocuments();
			att.addDocuments(null);
			int size = list.size();
			// removeLast undoes the backward collection and restores the original order: for notes
			// old, n1, n2 the list holds n2, n1, and n1 is re-added before n2.
			for (i = 0; i < size; i++) {
				Object[] nv = (Object[]) list.removeLast();
				att.addNote((String) nv[0], ((Boolean) nv[1]).booleanValue());
			}
		}
	}
}
