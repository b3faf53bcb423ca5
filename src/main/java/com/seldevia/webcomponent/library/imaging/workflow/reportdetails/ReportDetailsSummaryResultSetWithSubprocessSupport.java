/*
 * Produces the workflow report summary with the tasks inside a subprocess folded into one row per
 * activity group. next() first walks the task reports, filling each row through readRowMod and
 * populateRowMod, then walks the future activities through readFutureActRow. Both phases share
 * m_actGroupIds, the ids of groups that already have a row, so a group already shown for a task is
 * not repeated as a future row. Later tasks or future activities of the same group are also
 * skipped. Ungrouped tasks use the parent's row filling, and every row gets an activity_name_hash
 * value.
 */
package com.seldevia.webcomponent.library.imaging.workflow.reportdetails;

import com.seldevia.bpm.IDfActivityEx;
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
import com.seldevia.webcomponent.library.workflow.reportdetails.ReportDetailsSummaryResultSet;

import java.util.HashSet;

public class ReportDetailsSummaryResultSetWithSubprocessSupport extends ReportDetailsSummaryResultSet
{
    /**
     * Ids of activity groups already emitted as a row; shown code only adds to it, so a group
     * appears at most once per result set.
     */
    protected HashSet<String> m_actGroupIds = null;
    public static final String SUMMARY_COL_ACTIVITY_NAME_HASH = "activity_name_hash";
    protected static final String[] m_columnNames = { "task_name", "status", "action", "performer", "comment", "receive_date", "complete_date", "due_date", "overdue",
            "attachments", "status_flag", "status_tooltip", "workitem_id", "activity_id", "queueitem_id", "activity_name_hash" };

    public ReportDetailsSummaryResultSetWithSubprocessSupport(Component c, IWorkflowReportBuilder wfReport, NlsResourceClass nlsClass, String src,
            int taskFilter, boolean showAttachments, boolean ascOrder) throws DfException
    {
        super(c, wfReport, nlsClass, src, taskFilter, showAttachments, ascOrder);
        // The group set starts empty, so grouping begins fresh for each result set.
        m_actGroupIds = new HashSet();
    }

    public boolean next()
    {
        // readRowMod returns false both when there is no task report collection and when the
        // task's group already has a row, so the loop keeps advancing until a task yields a row.
        boolean result = nextItem();
        // A false result from readRowMod also covers a task whose group already has a row, so
        // such tasks are skipped and the next task is read.
        while (result && !readRowMod())
        {
            result = nextItem();
        }
        // Once tasks run out, only one future activity is advanced here; readFutureActRow itself
        // moves past grouped activities whose group is already shown.
        if (!result && nextFutureActivity())
        {
            result = readFutureActRow();
        }
        return result;
    }

    protected boolean readFutureActRow()
    {
        boolean result = false;
        // A missing future list or an index past its end means no more rows.
        if (m_futureActivities == null)
        {
            return result;
        }
        if (m_futureActIndex >= m_futureActivities.size())
        {
            return result;
        }
        String futureActivity = (String) m_futureActivities.get(m_futureActIndex);
        IDfActivityEx activityGroup = null;
        // A future activity inside a group becomes a row for the group itself; one with no group,
        // or whose lookup failed, becomes an ordinary future row.
        if ((activityGroup = getActGroup(futureActivity)) != null)
        {
            IDfId id = null;
            String actName = "";
            try
            {
                id = activityGroup.getObjectId();
                actName = activityGroup.getObjectName();
            }
            catch (DfException e)
            {
            }
            // If the group's id could not be read, false is returned and iteration ends instead of
            // moving to the next future activity.
            if (id == null)
            {
                return false;
            }
            // An already-shown group is skipped by recursing to the next future activity, so each
            // consecutive activity of that group adds one level of recursion.
            if (this.m_actGroupIds.contains(id.getId()))
            {
                if (nextFutureActivity())
                {
                    result = readFutureActRow();
                }
            }
            else
            {
                this.m_actGroupIds.add(id.getId());
                this.m_rowMap.put("task_name", actName);
                this.m_rowMap.put("status", "");
                this.m_rowMap.put("action", "");
                this.m_rowMap.put("performer", "");
                this.m_rowMap.put("comment", "");
                this.m_rowMap.put("receive_date", "");
                this.m_rowMap.put("due_date", "");
                this.m_rowMap.put("complete_date", "");
                this.m_rowMap.put("attachments", null);
                this.m_rowMap.put("overdue", null);
                // Group rows carry status_flag -2 as an Integer, while ordinary future rows below
                // carry "-1" as a String.
                this.m_rowMap.put("status_flag", Integer.valueOf(-2));
                this.m_rowMap.put("status_tooltip", "");
                this.m_rowMap.put("workitem_id", "0000000000000000");
                this.m_rowMap.put("activity_id", id.getId());
                // The hash is taken from the group's own name, e.g. a group named "A" gives 65.
                this.m_rowMap.put("activity_name_hash", Integer.valueOf(actName.hashCode()));
                this.m_rowMap.put("queueitem_id", "");
                this.m_rowMap.put("queueitem_id", "0000000000000000");
                result = true;
            }
        }
        else
        {
            // Name and performer come from the parent's future-activity helpers, and the status is
            // the localized MSG_TASK_STATE_FUTURE text for m_locale.
            this.m_rowMap.put("task_name", getFutureActName(futureActivity));
            this.m_rowMap.put("status", getNlsResourceClass().getString("MSG_TASK_STATE_FUTURE", this.m_locale));
            this.m_rowMap.put("action", "");
            String performerText = getFutureActPerformer(futureActivity);
            this.m_rowMap.put("performer", performerText);
            this.m_rowMap.put("comment", "");
            this.m_rowMap.put("receive_date", "");
            this.m_rowMap.put("complete_date", "");
            this.m_rowMap.put("attachments", null);
            this.m_rowMap.put("overdue", null);
            this.m_rowMap.put("status_flag", String.valueOf(-1));
            this.m_rowMap.put("status_tooltip", "");
            this.m_rowMap.put("workitem_id", "0000000000000000");
            this.m_rowMap.put("activity_id", futureActivity);
            // Unlike group rows, this hash comes from a repository lookup of the activity's name
            // and is -1 if that lookup fails.
            this.m_rowMap.put("activity_name_hash", getObjectNameHash(futureActivity));
            this.m_rowMap.put("queueitem_id", "0000000000000000");
            this.m_rowMap.put("due_date", "");
            result = true;
        }
        return result;
    }

    private boolean isSubProcess(ITaskReport report) throws DfException
    {
        // True when the task's activity object reports an enclosing activity group.
        IDfActivityEx act = (IDfActivityEx) m_session.getObject(report.getActivityObjectId());
        return act.getActivityGroupObject() != null;
    }

    /**
     * Fetches the activity again and returns null when it has no group.
     */
    private IDfId getActGroupId(ITaskReport report) throws DfException
    {
        IDfId result = null;
        IDfActivityEx act = (IDfActivityEx) m_session.getObject(report.getActivityObjectId());
        IDfActivityEx actGroup = act.getActivityGroupObject();
        if (actGroup != null)
        {
            result = actGroup.getObjectId();
        }
        return result;
    }

    /**
     * Fetches the activity again and returns an empty name when it has no group.
     */
    private String getActGroupName(ITaskReport report) throws DfException
    {
        String result = "";
        IDfActivityEx act = (IDfActivityEx) m_session.getObject(report.getActivityObjectId());
        IDfActivityEx actGroup = act.getActivityGroupObject();
        if (actGroup != null)
        {
            result = actGroup.getObjectName();
        }
        return result;
    }

    /**
     * Any exception, including a malformed id, is swallowed and yields null, so the caller treats
     * the activity as ungrouped.
     */
    private IDfActivityEx getActGroup(String activityId)
    {
        IDfActivityEx result = null;
        try
        {
            IDfActivityEx act = (IDfActivityEx) m_session.getObject(new DfId(activityId));
            result = act.getActivityGroupObject();
        }
        catch (Exception localException)
        {
        }
        return result;
    }

    protected boolean readRowMod()
    {
        try
        {
            if (m_taskReportColl == null)
            {
                return false;
            }
            // The task report collection is passed on as the current report.
            return populateRowMod(m_taskReportColl);
        }
        catch (DfException e)
        {
            // The result set is closed before the DfException is rethrown unchecked, so a
            // repository failure ends the iteration.
            close();
            throw new WrapperRuntimeException(e);
        }
    }

    // Tasks inside a subprocess are shown as a single row for their activity group
    private boolean populateRowMod(ITaskReport report) throws DfException
    {
        if (isSubProcess(report))
        {
            IDfId actGroupId = getActGroupId(report);
            // Only the first task of a group makes a row; later tasks of the same group return
            // false so next() skips them.
            if (this.m_actGroupIds.contains(actGroupId.getId()))
            {
                return false;
            }
            this.m_actGroupIds.add(actGroupId.getId());
            String actName = getActGroupName(report);
            this.m_rowMap.put("task_name", actName);
            this.m_rowMap.put("status", "");
            this.m_rowMap.put("action", "");
            this.m_rowMap.put("performer", "");
            this.m_rowMap.put("comment", "");
            this.m_rowMap.put("receive_date", "");
            this.m_rowMap.put("due_date", "");
            this.m_rowMap.put("complete_date", "");
            this.m_rowMap.put("attachments", null);
            this.m_rowMap.put("overdue", null);
            this.m_rowMap.put("status_flag", Integer.valueOf(-2));
            this.m_rowMap.put("status_tooltip", "");
            this.m_rowMap.put("workitem_id", "");
            this.m_rowMap.put("activity_id", actGroupId.getId());
            this.m_rowMap.put("activity_name_hash", Integer.valueOf(actName.hashCode()));
            this.m_rowMap.put("queueitem_id", "");
            this.m_rowMap.put("queueitem_id", "0000000000000000");
            return true;
        }
        // Ungrouped tasks get the parent's row. The hash is then looked up from the activity_id
        // value the parent put there, and is -1 if that value is null.
        super.populateRow(report);
        m_rowMap.put("activity_name_hash", getObjectNameHash((String) m_rowMap.get("activity_id")));
        return true;
    }

    /**
     * Reads the object's name on a session of the current repository and returns its hashCode. A
     * null id or any DfException gives -1, and the session is released in finally.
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
            catch (DfException localDfException)
            {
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
        // Column indexes are 1-based: 1 gives task_name and 16 gives activity_name_hash.
        return getObject(m_columnNames[(index - 1)]);
    }

    protected String[] getColumnNames()
    {
        // The returned list ends with activity_name_hash, so index-based access reaches the hash
        // column.
        return m_columnNames;
    }
}
