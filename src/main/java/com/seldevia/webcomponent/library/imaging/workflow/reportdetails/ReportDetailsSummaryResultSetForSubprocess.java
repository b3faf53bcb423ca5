/*
 * Extends the workflow report summary with an activity_name_hash column and limits it to the tasks
 * of one activity group. The constructor loads that group's task reports. For runtime states 0, 1
 * and 3 it also collects the group's activity definitions from the process and drops those that
 * already have work items in the workflow identified by src; the rest become future activities.
 * populateRow and readFutureActivityRow add to the parent's row filling the hash of the activity's
 * object name, which getObjectNameHash reads through its own repository session.
 */
package com.seldevia.webcomponent.library.imaging.workflow.reportdetails;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.report.ITaskReport;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.reportdetails.ReportDetailsSummaryResultSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class ReportDetailsSummaryResultSetForSubprocess extends ReportDetailsSummaryResultSet
{
    public static final String SUMMARY_COL_ACTIVITY_NAME_HASH = "activity_name_hash";
    protected static final String[] m_columnNames = { "task_name", "status", "action", "performer", "comment", "receive_date", "complete_date", "due_date", "overdue",
            "attachments", "status_flag", "status_tooltip", "workitem_id", "activity_id", "queueitem_id", "activity_name_hash" };

    public ReportDetailsSummaryResultSetForSubprocess(Component component, IWorkflowReportBuilder wfReport, NlsResourceClass nlsClass,
            String src, int taskFilter, boolean showAttachments, boolean ascOrder, String activityGroupId) throws DfException
    {
        super(component, wfReport, nlsClass, src, ascOrder);
        // The map is sized so the column entries stay below the default 0.75 load factor: a
        // 16-entry array gives (16 + 1) / 0.75 = 22.67, truncated to 22.
        int initialCapacity = (int) ((s_columnNames.length + 1) / 0.75F);
        m_rowMap = new HashMap(initialCapacity);
        m_taskFilter = taskFilter;
        m_showAttachments = showAttachments;
        m_taskReportColl = m_wfReport.getTaskReports(activityGroupId);
        try
        {
            int wfState = m_wfReport.getRuntimeState();
            // Future activities are worked out only for runtime states 0, 1 and 3; for any other
            // state m_futureActivities is left as the parent set it.
            if (wfState == 0 || wfState == 3 || wfState == 1)
            {
                IDfProcessEx process = (IDfProcessEx) m_session.getObject(m_wfReport.getProcessId());
                int actDefCount = process.getActivityCount();
                HashSet<String> allActInActivityGroup = new HashSet();
                // Indexes run from 0 to getActivityCount() - 1. Null definition ids and activities
                // without a group are skipped, and the group id is compared as a string with
                // activityGroupId.
                for (int i = 0; i < actDefCount; i++)
                {
                    IDfId actDefId = process.getActivityDefId(i);
                    if (actDefId != null)
                    {
                        IDfActivityEx actDef = (IDfActivityEx) this.m_session.getObject(actDefId);
                        IDfId actGrpId = actDef.getActivityGroupId();
                        if (!actGrpId.isNull())
                        {
                            if (actGrpId.getId().equals(activityGroupId))
                            {
                                allActInActivityGroup.add(actDefId.getId());
                            }
                        }
                    }
                }
                // Activities of the group that already have work items are not future activities
                HashSet<String> workItemActDefIds = new HashSet();
                IDfClientX clientx = DfcUtils.getClientX();
                IDfQuery query = clientx.getQuery();
                // Both values are embedded as quoted DQL literals, so escapeDqlLiteral first
                // doubles each single quote, e.g. a'b becomes a''b; the subquery keeps only work
                // items whose activity belongs to the group.
                String strQuery = "select distinct r_act_def_id from dmi_workitem where r_workflow_id ='" + escapeDqlLiteral(src)
                        + "' and r_act_def_id in (select r_object_id from dm_activity where activity_group_id = '" + escapeDqlLiteral(activityGroupId) + "')";
                query.setDQL(strQuery);
                IDfCollection items = query.execute(m_session, IDfQuery.DF_READ_QUERY);
                while (items.next())
                {
                    workItemActDefIds.add(items.getString("r_act_def_id"));
                }
                items.close();
                items = null;
                // The set difference leaves the group activities that have no work item yet in
                // this workflow; if all of them have one, no future list is created here.
                allActInActivityGroup.removeAll(workItemActDefIds);
                if (allActInActivityGroup.size() > 0)
                {
                    m_futureActivities = new Vector((int) (allActInActivityGroup.size()));
                    m_futureActivities.addAll(allActInActivityGroup);
                }
            }
        }
        catch (DfException e)
        {
        }
    }

    private static String escapeDqlLiteral(String value)
    {
        if (value == null)
        {
            return null;
        }
        return value.replace("'", "''");
    }

    protected void populateRow(ITaskReport rpt) throws DfException
    {
        super.populateRow(rpt);
        // The hash comes from the name of the activity object behind this task.
        m_rowMap.put("activity_name_hash", getObjectNameHash(rpt.getActivityObjectId().getId()));
    }

    protected void readFutureActivityRow()
    {
        super.readFutureActivityRow();

        // Reads the same m_futureActivities entry at m_futureActIndex that the parent call has
        // just turned into a row.
        String futureActivity = (String) m_futureActivities.get(m_futureActIndex);
        m_rowMap.put("activity_name_hash", getObjectNameHash(futureActivity));
    }

    /**
     * Opens a session on the current repository through the HTTP-bound session manager, reads the
     * object's name and returns its String.hashCode(), e.g. "A" gives 65. A null id returns -1
     * with no lookup, a DfException is rethrown wrapped in WrapperRuntimeException, and the
     * session is released in finally.
     */
    private Integer getObjectNameHash(String objectId)
    {
        int result = -1;
        if (objectId != null)
        {
            IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
            IDfSession docbaseSession = null;
            try
            {
                docbaseSession = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
                result = ((IDfSysObject) docbaseSession.getObject(new DfId(objectId))).getObjectName().hashCode();
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
            finally
            {
                if (docbaseSession != null)
                {
                    sessionMgr.release(docbaseSession);
                }
            }
        }
        return result;
    }

    public Object getObject(int index)
    {
        // Column indexes are 1-based: index 1 maps to task_name and 16 to activity_name_hash,
        // while 0 or anything above 16 throws ArrayIndexOutOfBoundsException.
        return getObject(m_columnNames[(index - 1)]);
    }

    protected String[] getColumnNames()
    {
        return m_columnNames;
    }
}
