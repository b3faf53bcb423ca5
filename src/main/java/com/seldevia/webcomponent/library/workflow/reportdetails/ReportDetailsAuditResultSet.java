/*
 * Pages through a workflow's audit trail as a result set of display rows with three string
 * columns: a localized event message, the performer and the event time. The constructor fetches
 * the audit trail collection from the report builder. nextItem advances that collection past
 * hidden event names, readRow fills m_rowMap from the current entry through populateRow, and next
 * combines the two. The collection is the shared cursor: once it is exhausted or closed it is set
 * to null, and nextItem then returns false at once. Callers must call next before getObject,
 * because getObject only reads the map left by the last row read.
 */
package com.seldevia.webcomponent.library.workflow.reportdetails;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.report.IWorkflowAuditTrail;
import com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ReportDetailsAuditResultSet extends ReportDetailsResultSet {
    /**
     * Current row keyed by column name. populateRow overwrites the three keys for each entry, and
     * readRow clears the map when an entry fails, which next treats as a row to skip.
     */
    protected HashMap m_rowMap = null;

    public ReportDetailsAuditResultSet(Component parentComp, IWorkflowReportBuilder reportBuilder, NlsResourceClass nlsClass, String m_workflowId, int m_eventFilter, String m_hideEventsList)
            throws DfException {
        super(parentComp, reportBuilder, nlsClass, m_workflowId);
        // The requested capacity is (1 + 3) / 0.75 = 5.33, truncated to 5. That is above the three
        // entries a row needs at the 0.75 load factor, so filling a row never resizes the map.
        m_rowMap = new HashMap((int) ((1 + s_columnNames.length) / 0.75F));
        this.m_eventFilter = m_eventFilter;
        this.m_hideEvents = m_hideEventsList;
        // filter value 1 requests the audit trail of all steps
        m_auditEventColl = m_reportBuilder.getWFAuditTrail(new DfId(m_workflowId), m_eventFilter == 1);
    }

    /**
     * Advances to the next entry that yields a filled row. An entry whose read failed with a
     * DM_API_E_EXIST error leaves the map empty, so the loop moves on instead of returning a blank
     * row. Returns false once nextItem runs out; other read errors leave readRow as unchecked
     * exceptions.
     */
    public boolean next() {
        boolean hasNext;
        do {
            hasNext = nextItem();
            if (hasNext) {
                readRow();
            }
        } while (hasNext && m_rowMap.isEmpty());
        return hasNext;
    }

    /**
     * Moves the cursor one step, past any hidden events, and returns whether an entry is now
     * current. When the collection is exhausted it is closed and nulled. A DfException is reported
     * as a non-fatal error on the parent component and also ends iteration by returning false.
     */
    protected boolean nextItem() {
        if (m_auditEventColl == null) {
            return false;
        }
        boolean hasMoreData = false;
        try {
            do {
                hasMoreData = m_auditEventColl.next();
            } while (hasMoreData && m_hideEvents != null && m_hideEvents.length() != 0 && (m_hideEvents.indexOf(m_auditEventColl.getEventName()) >= 0));
            if (!hasMoreData) {
                m_auditEventColl.close();
                m_auditEventColl = null;
            }
        } catch (DfException dfe) {
            WebComponentErrorService.getService().setNonFatalError(getNlsResourceClass(), "MSG_NEXT_ITEM_ERROR", m_parentComp, null, null);
            hasMoreData = false;
        }
        return hasMoreData;
    }

    /**
     * Once the field is null, further calls do nothing. A failure while closing is rethrown as an
     * unchecked WrapperRuntimeException.
     */
    public void close() {
        try {
            if (m_auditEventColl != null) {
                m_auditEventColl.close();
                m_auditEventColl = null;
            }
        } catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Column indexes are 1-based: index 1 reads the event message and 3 reads the date, while
     * index 0 throws ArrayIndexOutOfBoundsException.
     */
    public Object getObject(int i) {
        return getObject(s_columnNames[i - 1]);
    }

    /**
     * Returns null for a name other than the three column constants, or before any row has been
     * read.
     */
    public Object getObject(String sColName) {
        return m_rowMap.get(sColName);
    }

    public static final String AUDIT_COL_EVENT = "event";
    public static final String AUDIT_COL_PERFORMER = "performer";
    public static final String AUDIT_COL_DATE = "date";

    protected static final String[] s_exportColumnNames = {AUDIT_COL_EVENT, AUDIT_COL_PERFORMER, AUDIT_COL_DATE};

    /**
     * Fixes the column order that getObject(int) indexes into, and the count used for the map
     * capacity in the constructor.
     */
    protected static final String[] s_columnNames = {AUDIT_COL_EVENT, AUDIT_COL_PERFORMER, AUDIT_COL_DATE};

    protected String[] getColumnNames() {
        return s_columnNames;
    }

    /**
     * Acts only while the cursor is open. next calls it only after nextItem has returned true, so
     * that holds there.
     */
    protected void readRow() {
        try {
            if (m_auditEventColl != null) {
                populateRow(m_auditEventColl);
            }
        } catch (DfException e) {
            // The partly filled row is discarded so next() skips it; the collection is released
            // before any other error is rethrown, so no cursor stays open after a failed row.
            m_rowMap.clear();
            // Errors whose message id contains DM_API_E_EXIST are only reported as non-fatal, so
            // iteration continues past that entry; any other error ends it.
            if (e.getMessageId().indexOf("DM_API_E_EXIST") != -1) {
                WebComponentErrorService.getService().setNonFatalError(getNlsResourceClass(),
                        "MSG_NEXT_ITEM_ERROR", m_parentComp, null, null);
            } else {
                close();
                throw new WrapperRuntimeException(e);
            }
        }
    }

    /**
     * Stores the event message and performer as returned, and the event time as decimal
     * milliseconds since the epoch. For example, a time one second after the epoch becomes "1000",
     * so this column holds a plain number string rather than a formatted date.
     */
    protected void populateRow(IWorkflowAuditTrail coll) throws DfException {
        m_rowMap.put(AUDIT_COL_EVENT, getEventMessage(coll));
        m_rowMap.put(AUDIT_COL_PERFORMER, getEventPerformer(coll));
        Date date = getEventDate(coll).getDate();
        Long convertedDate = new Long(date.getTime());
        m_rowMap.put(AUDIT_COL_DATE, convertedDate.toString());
    }

    /**
     * Chooses a message pattern from the NLS bundle by event type and fills its placeholders from
     * the entry. Workflow-level types 1, 8, 9, 13 and 20 take the workflow name from m_wfReport,
     * while type 11 takes it from the entry itself. Type -1 combines the raw event name with the
     * audited object's name looked up by id, type 21 uses its text without formatting, and any
     * unlisted type falls back to the raw event name.
     */
    protected String getEventMessage(IWorkflowAuditTrail coll) throws DfException {
        if (coll == null) {
            return null;
        }
        String msg = null;
        switch (coll.getEventType()) {
            case -1:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_NON_WORKLFOW", m_locale), coll.getEventName(), getObjectNameFromObjectId(coll.getAuditedObjectId().toString()));
                break;
            case 1:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_ABORT_WORKFLOW", m_locale), m_wfReport.getWorkflowName());
                break;
            case 2:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_ADD_NOTE", m_locale), coll.getTaskName(), coll.getNoteMessage());
                break;
            case 3:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_ADD_PACKAGE", m_locale), coll.getTaskName(), coll.getDocumentObjectName());
                break;
            case 4:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_AUTO_TRANS_ACTIVITY", m_locale), coll.getTaskName());
                break;
            case 5:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_CHANGED_ACTIVITY_INSTANCE_STATE", m_locale), coll.getTaskName(), coll.getPreviousState(), coll.getNewState());
                break;
            case 6:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_CHANGE_STATE_ACTIVITY", m_locale), coll.getTaskName(), coll.getPreviousState(), coll.getNewState());
                break;
            case 7:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_CHANGE_STATE_PROCESS", m_locale), coll.getPreviousState(), coll.getNewState());
                break;
            case 8:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_CHANGE_STATE_WORKFLOW", m_locale), m_wfReport.getWorkflowName(), coll.getPreviousState(), coll.getNewState());
                break;
            case 9:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_CHANGE_WORKFLOW_SUPERVISOR", m_locale), m_wfReport.getWorkflowName(), coll.getPreviousSupervisorName(), coll.getNewSupervisorName());
                break;
            case 10:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_COMPLETED_WORKITEM", m_locale), coll.getTaskName());
                break;
            case 11:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_CREATE_WORKFLOW", m_locale), coll.getWorkflowName(), coll.getSupervisorName());
                break;
            case 12:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_DELEGATED_WORKITEM", m_locale), coll.getTaskName());
                break;
            case 13:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_FINISH_WORKFLOW", m_locale), m_wfReport.getWorkflowName());
                break;
            case 14:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_PORT_SELECT", m_locale), coll.getTaskName(), coll.getOutputActivityName());
                break;
            case 15:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_REMOVE_NOTE", m_locale), coll.getTaskName(), coll.getNoteMessage());
                break;
            case 16:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_REMOVE_PACKAGE", m_locale), coll.getTaskName(), coll.getDocumentObjectName());
                break;
            case 17:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_SELECTED_WORKITEM", m_locale), coll.getTaskName());
                break;
            case 18:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_SIGNOFF", m_locale), coll.getTaskName(), coll.getSignoffUserName(), coll.getDocumentObjectName());
                break;
            case 19:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_STARTED_WORKITEM", m_locale), coll.getTaskName());
                break;
            case 20:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_START_WORKFLOW", m_locale), m_wfReport.getWorkflowName());
                break;
            case 21:
                msg = getNlsResourceClass().getString("AUDIT_MSG_WAITING_ON_EVENT", m_locale);
                break;
            case 22:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_WF_AUTO_DELEGATE_FAILURE", m_locale), coll.getTaskName());
                break;
            case 23:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_WF_RESOLVE_FAILURE", m_locale), coll.getTaskName());
                break;
            case 24:
                msg = MessageFormat.format(getNlsResourceClass().getString("AUDIT_MSG_SETOUTPUTPORT", m_locale), coll.getTaskName(), coll.getOutputActivityName());
                break;
            default:
                msg = coll.getEventName();
                break;
        }
        return msg;
    }

    /**
     * Queries object_name for a single-id list and returns the first result's name. Returns null
     * for a null or empty id, or when the query yields no row. Query failures are rethrown
     * unchecked, so readRow's DfException handler does not catch them and they end the listing.
     */
    protected String getObjectNameFromObjectId(String objectId) {
        String objectName = null;
        IDfList queryResult = null;
        ArrayList objectIds = null;
        if (objectId == null || objectId.length() == 0) {
            return null;
        }
        objectIds = new ArrayList();
        objectIds.add(objectId);
        try {
            queryResult = WorkflowUtil.queryDocumentInfo(objectIds, "object_name");
            if (queryResult.getCount() > 0) {
                IDfTypedObject auditObj = (IDfTypedObject) queryResult.get(0);
                objectName = auditObj.getString("object_name");
            }
        } catch (DfException dfe) {
            throw new WrapperRuntimeException(dfe);
        }
        return objectName;
    }

    /**
     * A null entry yields null; otherwise returns the user name recorded on the audit entry.
     */
    protected String getEventPerformer(IWorkflowAuditTrail coll) throws DfException {
        if (coll == null) {
            return null;
        }
        return coll.getUserName();
    }

    /**
     * populateRow calls getDate on this result, so it relies on being given a non-null entry.
     */
    protected IDfTime getEventDate(IWorkflowAuditTrail coll) throws DfException {
        if (coll == null) {
            return null;
        }
        return coll.getTime();
    }

    /**
     * On first use, creates the bundle named after this class with NlsProp appended, and caches it
     * in m_nlsclass so later messages come from the same instance.
     */
    protected NlsResourceClass getNlsResourceClass() {
        if (m_nlsclass == null) m_nlsclass = new NlsResourceBundle(s_bundleName);
        return m_nlsclass;
    }

    private static final String s_bundleName = ReportDetailsAuditResultSet.class.getName() + "NlsProp";

    /**
     * Filter passed to the constructor. The shown code uses it only there, to decide whether to
     * request the audit trail of all steps.
     */
    protected int m_eventFilter;
    /**
     * Event names to hide, matched by substring in nextItem; null or empty disables hiding.
     */
    protected String m_hideEvents;
    /**
     * Shared cursor over audit entries; null after exhaustion or close. nextItem, readRow and
     * close each check for null before using it.
     */
    protected IWorkflowAuditTrailCollection m_auditEventColl = null;
}
