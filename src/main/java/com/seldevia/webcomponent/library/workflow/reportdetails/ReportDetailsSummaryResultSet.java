/*
 * Builds a tabular, row-by-row summary of one workflow's tasks for the report-details view, with
 * each row held as column-name-to-value pairs in m_rowMap. The constructor opens the task report
 * collection and also works out "future" activities: process activities that have no workitem in
 * this workflow yet. next() walks the task collection first. Each task row is built by populateRow
 * from the ITaskReport getters and localized message keys. When the tasks run out, next() yields
 * one synthetic row per future activity, built by readFutureActivityRow. Callers read the current
 * row with getObject, by 1-based index or by column name, and call close when done.
 */
package com.seldevia.webcomponent.library.workflow.reportdetails;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.report.IPackageReport;
import com.seldevia.services.workflow.report.IPackageReportCollection;
import com.seldevia.services.workflow.report.ITaskReport;
import com.seldevia.services.workflow.report.ITaskReportCollection;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class ReportDetailsSummaryResultSet extends ReportDetailsResultSet {
    /**
     * Separator used to join multi-valued text such as performer lists and note messages, so each
     * value lands on its own line.
     */
    public static final String DELIMINATOR = "\n";
    /**
     * Row filter used by nextItem: 0 keeps every task and also enables future-activity rows. 1
     * skips tasks in runtime state 2. Any other value also skips tasks whose time left is zero or
     * less.
     */
    protected int m_taskFilter;
    protected boolean m_showAttachments;

    protected ITaskReportCollection m_taskReportColl = null;

    protected Vector m_futureActivities = null;
    /**
     * Starts at -1 so the first nextFutureActivity call moves it to 0, the first element of
     * m_futureActivities.
     */
    protected int m_futureActIndex = -1;
    public static final String SUMMARY_COL_TASK_NAME = "task_name";
    public static final String SUMMARY_COL_ATTACHMENTS = "attachments";
    public static final String SUMMARY_COL_STATUS = "status";
    public static final String SUMMARY_COL_ACTION = "action";
    public static final String SUMMARY_COL_PERFORMER = "performer";
    public static final String SUMMARY_COL_COMMENT = "comment";
    public static final String SUMMARY_COL_RECEIVE_DATE = "receive_date";
    public static final String SUMMARY_COL_COMPLETION_DATE = "complete_date";
    public static final String SUMMARY_COL_DUE_DATE = "due_date";
    public static final String SUMMARY_COL_OVERDUE = "overdue";
    public static final String SUMMARY_COL_STATUS_TOOLTIP = "status_tooltip";
    public static final String SUMMARY_COL_WORKITEM_ID = "workitem_id";
    public static final String SUMMARY_COL_ACTIVITY_ID = "activity_id";
    public static final String SUMMARY_COL_QUEUEITEM_ID = "queueitem_id";
    public static final String SUMMARY_COL_STATUS_FLAG = "status_flag";

    private static final String s_bundleName = ReportDetailsSummaryResultSet.class.getName() + "NlsProp";

    /**
     * Holds only the current row. Each populateRow or readFutureActivityRow call overwrites it, so
     * values read through getObject belong to the most recent next().
     */
    protected HashMap m_rowMap = null;

    /**
     * Export order differs from s_columnNames: due date comes before completion date, and the
     * status flag, tooltip and id columns are left out.
     */
    protected static final String[] s_exportColumnNames = {SUMMARY_COL_TASK_NAME, SUMMARY_COL_STATUS, SUMMARY_COL_ACTION,
                                                           SUMMARY_COL_PERFORMER, SUMMARY_COL_COMMENT,
                                                           SUMMARY_COL_RECEIVE_DATE, SUMMARY_COL_DUE_DATE,
                                                           SUMMARY_COL_COMPLETION_DATE, SUMMARY_COL_OVERDUE,
                                                           SUMMARY_COL_ATTACHMENTS};

    /**
     * Order defines the 1-based column indexes used by getObject(int), so inserting or reordering
     * entries shifts every index.
     */
    protected static final String[] s_columnNames = {SUMMARY_COL_TASK_NAME, SUMMARY_COL_STATUS, SUMMARY_COL_ACTION,
                                                     SUMMARY_COL_PERFORMER, SUMMARY_COL_COMMENT,
                                                     SUMMARY_COL_RECEIVE_DATE, SUMMARY_COL_COMPLETION_DATE,
                                                     SUMMARY_COL_DUE_DATE, SUMMARY_COL_OVERDUE, SUMMARY_COL_ATTACHMENTS,
                                                     SUMMARY_COL_STATUS_FLAG, SUMMARY_COL_STATUS_TOOLTIP,
                                                     SUMMARY_COL_WORKITEM_ID, SUMMARY_COL_ACTIVITY_ID,
                                                     SUMMARY_COL_QUEUEITEM_ID};

    public ReportDetailsSummaryResultSet(Component parentComp, IWorkflowReportBuilder wfReport, NlsResourceClass nlsclass,
                                         String workflowId, int filter, boolean b) throws DfException {
        this(parentComp, wfReport, nlsclass, workflowId, filter, b, false);
    }

    /**
     * Only runs the superclass setup. The row map, task collection and future list stay null, and
     * the filter stays 0, so next() on such an instance returns false straight away.
     */
    public ReportDetailsSummaryResultSet(Component parentComp, IWorkflowReportBuilder wfReport, NlsResourceClass nlsclass,
                                         String workflowId, boolean b) throws DfException {
        super(parentComp, wfReport, nlsclass, workflowId, b);
    }

    public ReportDetailsSummaryResultSet(Component parentComp, IWorkflowReportBuilder wfReport, NlsResourceClass nlsclass,
                                         String workflowId, int filter, boolean showAttachments, boolean b)
    throws DfException {

        super(parentComp, wfReport, nlsclass, workflowId, b);

        // Sized from the column count: (15 + 1) / 0.75 = 21.33, truncated to 21. With the default
        // load factor, all 15 columns fit without a rehash.
        m_rowMap = new HashMap((int) ((s_columnNames.length + 1) / 0.75f));
        m_taskFilter = filter;
        m_showAttachments = showAttachments;
        m_taskReportColl = m_wfReport.getTaskReports();


        try {
            // Future activities are computed only for workflow runtime states 0, 1 and 3. For any
            // other state m_futureActivities stays null and no future rows appear.
            int state = m_wfReport.getRuntimeState();
            if ( (state != 0) && (state != 3) &&
                (state != 1))
                return;
            IDfProcess process = (IDfProcess) m_session.getObject(m_wfReport.getProcessId());
            int nActivity = process.getActivityCount();

            //collect all expected activities
            HashSet expectedActivities = new HashSet();
            // Activities of type 4 are never expected, so they can never show up as future rows.
            for (int i = 0; i < nActivity; i++) {
                if (process.getActivityType(i) != 4) {
                    expectedActivities.add(process.getActivityDefId(i).toString());
                }
            }

            //find out actual activities
            HashSet actualActivities = new HashSet();
            IDfQuery query = DfcUtils.getClientX().getQuery();
            // Single quotes in the workflow id are doubled so the value stays inside the quoted
            // DQL literal. A null id becomes the text null inside the quotes.
            String actual_query = "select distinct r_act_def_id from dmi_workitem where r_workflow_id ='" +
                                  (workflowId != null ? workflowId.replace("'", "''") : null) + "'";
            query.setDQL(actual_query);
            IDfCollection acts = query.execute(m_session, IDfQuery.DF_READ_QUERY);
            while (acts.next()) {
                actualActivities.add(acts.getString("r_act_def_id"));
            }
            acts.close();
            acts = null;
            //remove actual activities from expected activities
            expectedActivities.removeAll(actualActivities);
            if (expectedActivities.size() > 0) {
                m_futureActivities = new Vector(expectedActivities.size());
                m_futureActivities.addAll(expectedActivities);
            }
        } catch (DfException dfex) {
            //ok we tried. :-(
        }
    }

    /**
     * Task rows always come before future rows. Once nextItem returns false it has nulled the
     * collection, so later calls skip straight to the future list.
     */
    public boolean next() {
        boolean next = nextItem();
        if (next) {
            readRow();
        } else if ((next = nextFutureActivity()) == true) {
            readFutureActivityRow();
        }
        return next;
    }

    protected boolean nextItem() {
        if (m_taskReportColl == null) {
            return false;
        }

        boolean next = false;
        try {
            // Advances until a task passes the filter or the collection is exhausted. With filter
            // 0 the second condition is false, so the first task returned by next() is accepted.
            while ( (next = m_taskReportColl.next()) &&
                   (m_taskFilter != 0) &&
                   (m_taskFilter == 1 ? m_taskReportColl.getRuntimeState() == 2
                    : m_taskReportColl.getRuntimeState() == 2 || //skip finished tasks
                    m_taskReportColl.getTimeLeft() <= 0)) //skip tasks that are not overdue
            {
                ;
            }
            // Exhaustion closes and drops the collection here, which is why close() and readRow()
            // must check for null.
            if (!next) {
                m_taskReportColl.close();
                m_taskReportColl = null;
            }
            return next;
        } catch (DfException dfex) {
            // A read failure is reported as a non-fatal error and ends task rows. next() then goes
            // on to future activities.
            WebComponentErrorService.getService().setNonFatalError(getNlsResourceClass(),
                "MSG_NEXT_ITEM_ERROR", m_parentComp, null, null);
            return false;
        }
    }

    protected boolean nextFutureActivity() {
        // Future rows appear only for the unfiltered view.
        if (m_taskFilter != 0) {
            return false;
        }

        if ((m_futureActivities == null) || (m_futureActivities.size() == 0)) {
            return false;
        }

        m_futureActIndex++;
        return (m_futureActIndex < m_futureActivities.size());
    }

    /**
     * Closes only the task collection. The future-activity list holds plain strings and needs no
     * release.
     */
    public void close() {
        try {
            if (m_taskReportColl != null) {
                m_taskReportColl.close();
                m_taskReportColl = null;
            }
        } catch (DfException dfex) {
            throw new WrapperRuntimeException(dfex);
        }
    }

    /**
     * Index is 1-based: getObject(1) returns the task_name value and getObject(15) the
     * queueitem_id value.
     */
    public Object getObject(int i) {
        return getObject(s_columnNames[i - 1]);
    }

    public Object getObject(String columnName) {
        return m_rowMap.get(columnName);
    }

    @Override
    protected String[] getColumnNames() {
        return s_columnNames;
    }

    protected void readRow() {
        try {
            if (m_taskReportColl != null) {
                populateRow(m_taskReportColl);
            }
        } catch (DfException dfex) {
            // The collection is released before the wrapped exception is rethrown, so a failed row
            // does not leave the query open.
            close();
            throw new WrapperRuntimeException(dfex);
        }
    }

    protected void readFutureActivityRow() {
        if (m_futureActivities == null) {
            return;
        }

        if (m_futureActIndex >= m_futureActivities.size()) {
            return;
        }

        // Every column is written below, so no value from the previous task row leaks into a
        // future row.
        String actDefId = (String) m_futureActivities.get(m_futureActIndex);
        m_rowMap.put(SUMMARY_COL_TASK_NAME, getFutureActName(actDefId));
        m_rowMap.put(SUMMARY_COL_STATUS, getNlsResourceClass().getString("MSG_TASK_STATE_FUTURE", m_locale));
        m_rowMap.put(SUMMARY_COL_ACTION, "");
        m_rowMap.put(SUMMARY_COL_PERFORMER, getFutureActPerformer(actDefId));
        m_rowMap.put(SUMMARY_COL_COMMENT, "");
        m_rowMap.put(SUMMARY_COL_RECEIVE_DATE, "");
        m_rowMap.put(SUMMARY_COL_COMPLETION_DATE, "");
        m_rowMap.put(SUMMARY_COL_ATTACHMENTS, null);
        m_rowMap.put(SUMMARY_COL_OVERDUE, null);
        // Status flag -1 is the value getTaskRuntimeState maps to MSG_TASK_STATE_FUTURE.
        m_rowMap.put(SUMMARY_COL_STATUS_FLAG, String.valueOf(-1));
        m_rowMap.put(SUMMARY_COL_STATUS_TOOLTIP, "");
        m_rowMap.put(SUMMARY_COL_WORKITEM_ID, "0000000000000000");
        m_rowMap.put(SUMMARY_COL_ACTIVITY_ID, actDefId);
        m_rowMap.put(SUMMARY_COL_QUEUEITEM_ID, "0000000000000000");
        m_rowMap.put(SUMMARY_COL_DUE_DATE, "");

    }

    protected String getFutureActName(String actDefId) {
        if ((actDefId == null) || (actDefId.length() == 0)) {
            return null;
        }

        String actName = null;
        try {
            IDfProcess process = (IDfProcess) m_session.getObject(m_wfReport.getProcessId());
            // Looks the definition id up in the process's repeating r_act_def_id values. The
            // returned index selects the matching activity name, and a negative index or a
            // DfException leaves the name null.
            int index = process.findString("r_act_def_id", actDefId);
            if (index >= 0) {
                actName = process.getActivityName(index);
            }
        } catch (DfException dfex) {

        }
        return actName;
    }

    protected String getFutureActPerformer(String actDefId) {
        if ((actDefId == null) || (actDefId.length() == 0)) {
            return null;
        }

        String performers = null;
        try {
            IDfProcess process = (IDfProcess) m_session.getObject(m_wfReport.getProcessId());
            int index = process.findString("r_act_def_id", actDefId);
            String actName = null;
            if (index >= 0) {
                actName = process.getActivityName(index);
            }

            IDfWorkflow dfWorkflow = (IDfWorkflow)m_session.getObject(m_wfReport.getWorkflowId());
            // Performers already assigned on the workflow take priority. With two entries, for
            // example, the result is the first name, DELIMINATOR, then the second name.
            IDfList performersList = dfWorkflow.getPerformers(actName);
            if (performersList != null && performersList.getCount() > 0) {
                int count = performersList.getCount();
                performers = performersList.getString(0);
                for (int i = 1; i < count; i++) {
                    performers += DELIMINATOR + performersList.getString(i);
                }
            } else {

                //we have to find out the task performer by ourselves
                IDfActivity act = (IDfActivity) m_session.getObject(new DfId(actDefId));
                // No assigned performers, so a description is derived from the activity's
                // performer type. Types not handled by the switch below leave the result null.
                int performerType = act.getPerformerType();
                //find out choose_by
                String chooseBy = null;
                // Finds the process entry whose act_choose_for names this activity. Its
                // act_choose_by value is the activity that picks the performer; the value
                // dm_wf_start is shown as the initiator message.
                int i = process.findString("act_choose_for", actName);
                if (i >= 0) {
                    chooseBy = process.getRepeatingString("act_choose_by", i);
                }
                if (chooseBy != null && chooseBy.equals("dm_wf_start")) {
                    chooseBy = getNlsResourceClass().getString("MSG_TASK_PERF_INITIATOR", m_locale);
                }

                switch (performerType) {
                    case 0:
                        performers = getNlsResourceClass().getString("MSG_TASK_PERF_SUPERVISOR", m_locale);
                        break;
                    case 1:
                        performers = getNlsResourceClass().getString("MSG_TASK_PERF_DOCBASE_OWNER", m_locale);
                        break;
                    case 2:
                        performers = getNlsResourceClass().getString("MSG_TASK_PERF_PREV_PERFORMER", m_locale);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                        // Without a choosing activity the performer name is shown as is. Otherwise
                        // a localized sentence names who selects the performer.
                        if (chooseBy == null) {
                            performers = act.getPerformerName();
                        } else {
                            Object[] args = {chooseBy};
                            performers = MessageFormat.format(
                                getNlsResourceClass().getString("MSG_TASK_PERF_SELECTED_IN_ACT", m_locale), args);
                        }
                        break;
                    case 8:
                    case 9:
                        // These types carry a repeating list of performer names. The loop starts
                        // at 1 because index 0 is what getPerformerName() returns.
                        int nPerformName = act.getPerformerNameCount();
                        if (chooseBy == null) {
                            performers = act.getPerformerName();
                            for (i = 1; i < nPerformName; i++) {
                                performers += DELIMINATOR +
                                    act.getRepeatingPerformerName(i);
                            }
                        } else {
                            String withinGroup = act.getPerformerName();
                            // dm_world is replaced by the localized all-users text, and further
                            // group names are joined with ", " into one argument.
                            if (withinGroup.equals("dm_world")) {
                                withinGroup = getNlsResourceClass().getString("MSG_ALL_USERS", m_locale);
                            }
                            for (i = 1; i < nPerformName; i++) {
                                withinGroup += ", " +
                                    act.getRepeatingPerformerName(i);
                            }
                            Object[] args = {chooseBy, withinGroup};
                            performers = MessageFormat.format(
                                getNlsResourceClass().getString("MSG_TASK_PERF_SELECTED_IN_ACT_FROM_GROUP",
                                                                m_locale), args);
                        }
                        break;
                }
            }
        } catch (DfException dfex) {

        }
        return performers;
    }

    /**
     * The order of puts matters. getTaskStatus calls getTaskStatusTooltip, which reads the overdue
     * column from m_rowMap; that column is cleared first so the value is taken from this task.
     */
    protected void populateRow(ITaskReport taskReport) throws DfException {
        m_rowMap.put(SUMMARY_COL_OVERDUE, null);
        // Task name and status are computed while the overdue column is still null, as the note
        // above explains.
        m_rowMap.put(SUMMARY_COL_TASK_NAME, getTaskName(taskReport));
        m_rowMap.put(SUMMARY_COL_STATUS, getTaskStatus(taskReport));
        m_rowMap.put(SUMMARY_COL_ACTION, getTaskAction(taskReport));
        m_rowMap.put(SUMMARY_COL_PERFORMER, getTaskPerformer(taskReport));
        m_rowMap.put(SUMMARY_COL_COMMENT, getTaskComment(taskReport));
        DateValueFormatter dateFormatter = new DateValueFormatter();
        dateFormatter.setType("short");
        IDfTime dfTime = getTaskReceiveDate(taskReport);

        String sValue = "";
        if (dfTime != null) {
            Date date = null;
            String rawDateString = null;
            date = dfTime.getDate();
            // The formatter is given the date as a millisecond-count string. A null format result
            // is stored as an empty string.
            rawDateString = new Long(date.getTime()).toString();
            String temp = dateFormatter.format(rawDateString);
            sValue = (temp != null ? temp.toString() : "");
        }

        m_rowMap.put(SUMMARY_COL_RECEIVE_DATE, sValue);

        dfTime = getDueDate(taskReport);
        sValue = "";
        Date date = null;
        // Unlike the received and end dates, the due date is also skipped when IDfTime returns a
        // null Date.
        if (dfTime != null && (date = dfTime.getDate()) != null) {
            String rawDateString = new Long(date.getTime()).toString();
            String temp = dateFormatter.format(rawDateString);
            sValue = (temp != null ? temp.toString() : "");
        }

        m_rowMap.put(SUMMARY_COL_DUE_DATE, sValue);

        dfTime = getTaskEndData(taskReport);
        sValue = "";
        if (dfTime != null) {
            Date endDate = null;
            String rawDateString = null;
            endDate = dfTime.getDate();
            rawDateString = new Long(endDate.getTime()).toString();
            String temp = dateFormatter.format(rawDateString);
            sValue = (temp != null ? temp.toString() : "");
        }

        m_rowMap.put(SUMMARY_COL_COMPLETION_DATE, sValue);

        if (m_showAttachments) {
            m_rowMap.put(SUMMARY_COL_ATTACHMENTS, getTaskAttachments(taskReport));
        } else {
            // Hidden attachments are stored as an empty string, whereas future rows store null.
            m_rowMap.put(SUMMARY_COL_ATTACHMENTS, "");
        }
        m_rowMap.put(SUMMARY_COL_OVERDUE, getTaskOverdueTime(taskReport));
        m_rowMap.put(SUMMARY_COL_STATUS_FLAG, String.valueOf(taskReport.getRuntimeState()));
        // The overdue column is already set at this point, so the tooltip reuses that value
        // instead of asking the task again.
        m_rowMap.put(SUMMARY_COL_STATUS_TOOLTIP, getTaskStatusTooltip(taskReport));
        m_rowMap.put(SUMMARY_COL_WORKITEM_ID, taskReport.getWorkitemObjectId());
        m_rowMap.put(SUMMARY_COL_ACTIVITY_ID, taskReport.getActivityObjectId().getId());

        // When the task has no queue item, a fixed sixteen-zero id string is stored, the same
        // value future rows use for both ids.
        if (taskReport.getQueueItemObjectId() != null) {
            m_rowMap.put(SUMMARY_COL_QUEUEITEM_ID, taskReport.getQueueItemObjectId());
        } else {
            m_rowMap.put(SUMMARY_COL_QUEUEITEM_ID, "0000000000000000");
        }
    }

    protected String getTaskName(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        return taskReport.getTaskName();
    }

    protected IDfTime getDueDate(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        return taskReport.getDueDate();
    }

    protected String getActivityId(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        return taskReport.getActivityObjectId().getId();
    }

    protected String getTaskStatus(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        // The state label is followed by the tooltip text. Since a non-empty tooltip already
        // begins with a space, the joined result has two spaces between label and overdue text.
        String tooltipString = getTaskStatusTooltip(taskReport);
        if (tooltipString != null && tooltipString.length() > 0) {
            tooltipString = " " + tooltipString;
        }
        int state = taskReport.getRuntimeState();
        return getTaskRuntimeState(state) + tooltipString;
    }

    /**
     * Maps a runtime state code to a message key and then to localized text. Codes not listed, for
     * example 8, give MSG_TASK_STATE_UNKNOWN.
     */
    protected String getTaskRuntimeState(int state) {
        String stateStr = null;
        switch (state) {
            case 1:
                stateStr = "MSG_TASK_STATE_ACQUIRED";
                break;
            case 2:
                stateStr = "MSG_TASK_STATE_FINISHED";
                break;
            case 3:
                stateStr = "MSG_TASK_STATE_PAUSED";
                break;
            case 6:
                stateStr = "MSG_TASK_STATE_PPAUSED";
                break;
            case 4:
                stateStr = "MSG_TASK_STATE_DPAUSED";
                break;
            case 5:
                stateStr = "MSG_TASK_STATE_APAUSED";
                break;
            case 7:
                stateStr = "MSG_TASK_STATE_READY";
                break;
            case 0:
                stateStr = "MSG_TASK_STATE_DORMANT";
                break;
            case -1:
                stateStr = "MSG_TASK_STATE_FUTURE";
                break;
            default:
                stateStr = "MSG_TASK_STATE_UNKNOWN";
        }
        return getNlsResourceClass().getString(stateStr, m_locale);
    }

    protected String getTaskAttachments(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }

        // A null package collection gives null attachments, while packages with no documents give
        // an empty string.
        IPackageReportCollection pkgs = taskReport.getPackageReports();
        if (pkgs == null) {
            return null;
        }

        StringBuffer attachments = new StringBuffer();
        try {
            while (pkgs.next()) {
                IPackageReport pkg = pkgs.getTypedObject();
                int count = pkg.getDocumentCount();
                for (int i = 0; i < count; i++) {
                    // Document names are joined with ", ", for example "a.doc, b.pdf" for two
                    // documents across any number of packages.
                    if (attachments.length() > 0) {
                        attachments.append(", ");
                    }
                    try {
                        attachments.append(pkg.getDocumentObjectName(i));
                    } catch (DfException dfex) {
                        //an unreadable document is reported and the listing goes on
                        MessageService.addMessage(m_parentComp,
                            "MSG_CANNOT_READ_DOCUMENT", null);
                    }
                }
            }
        } finally {
            // The collection is closed even when reading a package fails and the DfException
            // propagates to readRow.
            pkgs.close();
            pkgs = null;
        }
        return attachments.toString();
    }

    protected String getTaskAction(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        String taskActionStr = getTaskFinishAction(taskReport.getFinishAction());
        // The sign-off text is appended directly after the finish-action text, with no separator
        // added here.
        if (taskReport.getSignoffDate() != null) {
            taskActionStr += getNlsResourceClass().getString(
                "MSG_TASK_ACTION_SIGN_OFF", m_locale);
        }
        return taskActionStr;
    }

    /**
     * Unlisted action codes fall back to MSG_TASK_ACTION_NONE rather than returning null.
     */
    protected String getTaskFinishAction(int action) {
        String actionStr = null;
        switch (action) {
            case 2:
                actionStr = "MSG_TASK_ACTION_DELEGATE";
                break;
            case 0:
                actionStr = "MSG_TASK_ACTION_FORWARD";
                break;
            case 1:
                actionStr = "MSG_TASK_ACTION_REJECT";
                break;
            case 3:
                actionStr = "MSG_TASK_ACTION_REPEAT";
                break;
            default:
                actionStr = "MSG_TASK_ACTION_NONE";
                break;
        }
        return getNlsResourceClass().getString(actionStr, m_locale);
    }

    protected String getTaskPerformer(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        return taskReport.getPerformerName();
    }

    protected String getTaskComment(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        IPackageReportCollection pkgs = taskReport.getPackageReports();
        if (pkgs == null) {
            return null;
        }

        // Act sequence number 0 selects the full report. For any other task only notes flagged 2
        // or 3 are kept.
        boolean isFullReport = (taskReport.getActSeqno() == 0);
        boolean localCommentAdded = false;
        boolean forwarderCommentAdded = false;
        boolean initiationCommentAdded = false;
        StringBuffer comments = new StringBuffer();
        while (pkgs.next()) {
            //Read notes out of each package
            int nCount = pkgs.getNoteCount();
            for (int i = 0; i < nCount; i++) {
                int notFlag = pkgs.getNoteFlag(i);
                if (!isFullReport &&
                    !(notFlag == 2 || notFlag == 3)) {
                    continue;
                }
                try {
                    // Notes with any flag other than 2 or 3 are prefixed with the initiator
                    // message. Every kept note ends with DELIMINATOR, so the text ends in a
                    // newline when non-empty.
                    if (notFlag != 2 && notFlag != 3) {
                        comments.append(getNlsResourceClass().getString(
                            "MSG_COMMENT_BY_INITIATOR", m_locale));
                    }
                    comments.append(pkgs.getNoteMessage(i));
                    comments.append(DELIMINATOR);
                } catch (DfException dfex) {
                    // An unreadable note is reported through the message service and skipped, and
                    // the remaining notes are still read.
                    MessageService.addMessage(m_parentComp,
                        "MSG_CANNOT_READ_NOTE_MESSAGE",
                        null);
                }
            }
        }
        // Reached only when the loop finishes normally. A DfException from next() or getNoteCount
        // propagates without this close.
        pkgs.close();
        return comments.toString();
    }

    protected IDfTime getTaskReceiveDate(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        return taskReport.getReceivedDate();
    }

    protected IDfTime getTaskEndData(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        return taskReport.getEndDate();
    }

    protected Double getTaskOverdueTime(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        // A time left of exactly zero gives null, which populateRow stores and the tooltip treats
        // as not overdue.
        int timeLeft = taskReport.getTimeLeft();
        if (timeLeft == 0) {
            return null;
        }
        // Integer division by 86400 truncates toward zero before the Double is made: 172800 gives
        // 2.0, 100000 gives 1.0, -90000 gives -1.0, and any nonzero value between -86400 and 86400
        // exclusive gives 0.0.
        return new Double(timeLeft / 86400);
    }

    protected String getTaskStatusTooltip(ITaskReport taskReport) throws DfException {
        if (taskReport == null) {
            return null;
        }
        StringBuffer tooltip = new StringBuffer();
        Double d;
        // Prefers the overdue value already in the current row and falls back to computing it from
        // the task. This is why populateRow clears that column first.
        if ( (d = (Double) getObject(SUMMARY_COL_OVERDUE)) == null) {
            d = getTaskOverdueTime(taskReport);
        }

        // No text is produced for null or 0.0. Otherwise the result is a leading space, the
        // overdue message, the day value as a Double such as 2.0, and the days message.
        if (d != null && d.doubleValue() != 0.0) {
            tooltip.append(" ");
            tooltip.append(getNlsResourceClass().getString(
                "MSG_OVERDUE", m_locale));
            tooltip.append(" ");
            tooltip.append(d);
            tooltip.append(" ");
            tooltip.append(getNlsResourceClass().getString(
                "MSG_DAYS", m_locale));
        }
        return tooltip.toString();
    }

    @Override
    protected NlsResourceClass getNlsResourceClass() {
        // Lazily falls back to this class's own bundle, named after the class plus "NlsProp", when
        // no resource class was supplied.
        if (m_nlsclass == null) {
            m_nlsclass = new NlsResourceBundle(s_bundleName);
        }
        return m_nlsclass;
    }

    public static String[] getExportColumnNames() {
        // Returns a copy, so a caller changing the array cannot change the shared static column
        // list.
        String[] names = new String[s_exportColumnNames.length];
        System.arraycopy(s_exportColumnNames, 0, names, 0, s_exportColumnNames.length);
        return names;
    }
}
