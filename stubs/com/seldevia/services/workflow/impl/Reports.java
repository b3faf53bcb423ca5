// Stand-in for the workflow service library: workflow reports read from workflows, work items, packages and audit trail.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflow.report.IPackageReport;
import com.seldevia.services.workflow.report.IPackageReportCollection;
import com.seldevia.services.workflow.report.ITaskReportCollection;
import com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection;
import com.seldevia.services.workflow.report.IWorkflowReportCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * The report objects. Each report collection is a cursor over a list of repository objects and stands for its
 * current object (before the first next() it stands for the first one).
 */
final class Reports
{
    private Reports()
    {
    }

    static IDfTime time(IDfPersistentObject o, String attr) throws DfException
    {
        if (!o.hasAttr(attr) || o.isNull(attr))
            return null;
        IDfTime t = o.getTime(attr);
        return (t == null || t.isNullDate()) ? null : t;
    }

    static IDfId id(IDfPersistentObject o, String attr) throws DfException
    {
        if (!o.hasAttr(attr))
            return null;
        IDfId id = o.getId(attr);
        return (id == null || id.isNull()) ? null : id;
    }

    static abstract class Cursor
    {
        final IDfSession m_session;
        final List<IDfPersistentObject> m_items;
        int m_index = -1;

        Cursor(IDfSession session, List<IDfPersistentObject> items)
        {
            m_session = session;
            m_items = items;
        }

        public boolean next()
        {
            if (m_index + 1 >= m_items.size())
            {
                m_index = m_items.size();
                return false;
            }
            m_index++;
            return true;
        }

        public void close()
        {
            m_index = m_items.size();
        }

        IDfPersistentObject cur() throws DfException
        {
            int i = (m_index < 0) ? 0 : m_index;
            if (i >= m_items.size())
                throw new DfException("No current report");
            return m_items.get(i);
        }
    }

    /* ------------------------------------------------------------------ workflows */

    static class WorkflowReports extends Cursor implements IWorkflowReportCollection
    {
        WorkflowReports(IDfSession session, List<IDfPersistentObject> workflows)
        {
            super(session, workflows);
        }

        private IDfPersistentObject wf() throws DfException
        {
            return cur();
        }

        public IDfId getWorkflowId() throws DfException
        {
            return wf().getObjectId();
        }

        public String getWorkflowName() throws DfException
        {
            return wf().getString("object_name");
        }

        public IDfId getProcessId() throws DfException
        {
            return wf().getId("process_id");
        }

        public String getSupervisorName() throws DfException
        {
            return wf().getString("supervisor_name");
        }

        public int getRuntimeState() throws DfException
        {
            return wf().getInt("r_runtime_state");
        }

        public IDfTime getStartDate() throws DfException
        {
            return time(wf(), "r_start_date");
        }

        public IDfTime getEndDate() throws DfException
        {
            if (getRuntimeState() != Engine.WF_FINISHED && getRuntimeState() != Engine.WF_TERMINATED)
                return null;
            IDfTime end = null;
            for (IDfPersistentObject wi : workitems(null))
            {
                IDfTime t = time(wi, "r_end_date");
                if (t != null && (end == null || t.compareTo(end) > 0))
                    end = t;
            }
            return end;
        }

        private List<Integer> current() throws DfException
        {
            List<Integer> out = new ArrayList<Integer>();
            IDfPersistentObject wf = wf();
            for (int i = 0; i < wf.getValueCount("r_act_state"); i++)
            {
                if (wf.getRepeatingInt("r_act_state", i) == 1)
                    out.add(Integer.valueOf(i));
            }
            return out;
        }

        public int getCurrentActCount() throws DfException
        {
            return current().size();
        }

        public int getCurrentActState(int index) throws DfException
        {
            return wf().getRepeatingInt("r_act_state", current().get(index).intValue());
        }

        private IDfTime timer(String attr, int index) throws DfException
        {
            IDfPersistentObject wf = wf();
            int i = current().get(index).intValue();
            if (!wf.hasAttr(attr) || i >= wf.getValueCount(attr))
                return null;
            IDfTime t = wf.getRepeatingTime(attr, i);
            return (t == null || t.isNullDate()) ? null : t;
        }

        public IDfTime getCurrentActPreTimer(int index) throws DfException
        {
            return timer("r_pre_timer", index);
        }

        public IDfTime getCurrentActPostTimer(int index) throws DfException
        {
            return timer("r_post_timer", index);
        }

        private List<IDfPersistentObject> workitems(String activityId) throws DfException
        {
            if (activityId == null)
                return Dql.objects(m_session, "select r_object_id from dmi_workitem where r_workflow_id = ? order by r_act_seqno", getWorkflowId());
            return Dql.objects(m_session, "select r_object_id from dmi_workitem where r_workflow_id = ? and r_act_def_id = ? order by r_act_seqno",
                               getWorkflowId(), activityId);
        }

        public ITaskReportCollection getTaskReports() throws DfException
        {
            return new TaskReports(m_session, workitems(null));
        }

        public ITaskReportCollection getTaskReports(String activityGroupId) throws DfException
        {
            return new TaskReports(m_session, workitems(activityGroupId));
        }
    }

    /* ------------------------------------------------------------------ tasks */

    static class TaskReports extends Cursor implements ITaskReportCollection
    {
        TaskReports(IDfSession session, List<IDfPersistentObject> workitems)
        {
            super(session, workitems);
        }

        private IDfPersistentObject wi() throws DfException
        {
            return cur();
        }

        public String getTaskName() throws DfException
        {
            IDfPersistentObject wi = wi();
            IDfPersistentObject wf = m_session.getObject(wi.getId("r_workflow_id"));
            int i = wf.findInt("r_act_seqno", wi.getInt("r_act_seqno"));
            return (i >= 0) ? wf.getRepeatingString("r_act_name", i) : m_session.getObject(wi.getId("r_act_def_id")).getString("object_name");
        }

        public String getPerformerName() throws DfException
        {
            return wi().getString("r_performer_name");
        }

        public int getRuntimeState() throws DfException
        {
            return wi().getInt("r_runtime_state");
        }

        public int getActSeqno() throws DfException
        {
            return wi().getInt("r_act_seqno");
        }

        public IDfId getActivityObjectId() throws DfException
        {
            return wi().getId("r_act_def_id");
        }

        public IDfId getWorkitemObjectId() throws DfException
        {
            return wi().getObjectId();
        }

        public IDfId getQueueItemObjectId() throws DfException
        {
            return id(wi(), "r_queue_item_id");
        }

        public IDfTime getReceivedDate() throws DfException
        {
            return time(wi(), "r_creation_date");
        }

        public IDfTime getDueDate() throws DfException
        {
            return time(wi(), "r_due_date");
        }

        public IDfTime getEndDate() throws DfException
        {
            return time(wi(), "r_end_date");
        }

        public IDfTime getSignoffDate() throws DfException
        {
            IDfPersistentObject a = Dql.first(m_session, "dm_audittrail where event_name = 'dm_signoff' and audited_obj_id = ?", wi().getObjectId());
            return (a == null) ? null : time(a, "time_stamp");
        }

        /** Seconds past the due date, as the report screens read it (positive when overdue, negative before); 0 without a due date or when finished. */
        public int getTimeLeft() throws DfException
        {
            IDfTime due = getDueDate();
            if (due == null || getRuntimeState() == Engine.FINISHED)
                return 0;
            long secs = (new DfTime().getDate().getTime() - due.getDate().getTime()) / 1000L;
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, secs));
        }

        public int getFinishAction() throws DfException
        {
            IDfPersistentObject wi = wi();
            return (wi.hasAttr("a_finish_action") && getRuntimeState() == Engine.FINISHED) ? wi.getInt("a_finish_action") : -1;
        }

        public IPackageReportCollection getPackageReports() throws DfException
        {
            IDfPersistentObject wi = wi();
            return new PackageReports(m_session, Engine.packages(m_session, wi.getId("r_workflow_id"), wi.getInt("r_act_seqno")));
        }
    }

    /* ------------------------------------------------------------------ packages */

    static class PackageReports extends Cursor implements IPackageReportCollection
    {
        PackageReports(IDfSession session, List<IDfPersistentObject> packages)
        {
            super(session, packages);
        }

        public IPackageReport getTypedObject() throws DfException
        {
            List<IDfPersistentObject> one = new ArrayList<IDfPersistentObject>();
            one.add(cur());
            return new PackageReports(m_session, one);
        }

        public int getDocumentCount() throws DfException
        {
            return cur().getValueCount("r_component_id");
        }

        public String getDocumentObjectName(int index) throws DfException
        {
            return InboxRows.objectName(m_session, cur().getRepeatingId("r_component_id", index));
        }

        public int getNoteCount() throws DfException
        {
            return cur().getValueCount("r_note_writer");
        }

        public int getNoteFlag(int index) throws DfException
        {
            return cur().getRepeatingInt("r_note_flag", index);
        }

        public String getNoteMessage(int index) throws DfException
        {
            return cur().getRepeatingString("a_note_text", index);
        }
    }

    /* ------------------------------------------------------------------ audit trail */

    /** Audit events by number, as the report screens show them. */
    static final String[] EVENTS = {null, "dm_abortworkflow", "dm_addnote", "dm_addpackage", "dm_wf_autotransition",
        "dm_changedactivityinstancestate", "dm_changestateactivity", "dm_changestateprocess", "dm_changestateworkflow",
        "dm_changeworkflowsupervisor", "dm_completedworkitem", "dm_createworkflow", "dm_delegatedworkitem",
        "dm_finishworkflow", "dm_portselect", "dm_removenote", "dm_removepackage", "dm_selectedworkitem", "dm_signoff",
        "dm_startedworkitem", "dm_startworkflow", null, "dm_wf_autodelegate_failure", "dm_wf_resolve_failure", "dm_setoutput"};

    static class AuditTrail extends Cursor implements IWorkflowAuditTrailCollection
    {
        AuditTrail(IDfSession session, List<IDfPersistentObject> entries)
        {
            super(session, entries);
        }

        private String s(String attr) throws DfException
        {
            IDfPersistentObject a = cur();
            return a.hasAttr(attr) ? a.getString(attr) : "";
        }

        /** -1 for events of other objects, else the position of the event in EVENTS. */
        public int getEventType() throws DfException
        {
            String e = getEventName();
            for (int i = 1; i < EVENTS.length; i++)
            {
                if (e.equals(EVENTS[i]))
                    return i;
            }
            return -1;
        }

        public String getEventName() throws DfException
        {
            return s("event_name");
        }

        public IDfTime getTime() throws DfException
        {
            return time(cur(), "time_stamp");
        }

        public String getUserName() throws DfException
        {
            return s("user_name");
        }

        public IDfId getAuditedObjectId() throws DfException
        {
            return id(cur(), "audited_obj_id");
        }

        public String getWorkflowName() throws DfException
        {
            return s("string_2");
        }

        public String getTaskName() throws DfException
        {
            return s("string_1");
        }

        public String getSupervisorName() throws DfException
        {
            return s("string_3");
        }

        public String getPreviousSupervisorName() throws DfException
        {
            return s("string_4");
        }

        public String getNewSupervisorName() throws DfException
        {
            return s("string_3");
        }

        public String getPreviousState() throws DfException
        {
            return s("string_4");
        }

        public String getNewState() throws DfException
        {
            return s("string_5");
        }

        public String getNoteMessage() throws DfException
        {
            return s("string_5");
        }

        public String getDocumentObjectName() throws DfException
        {
            return s("string_5");
        }

        public String getOutputActivityName() throws DfException
        {
            return s("string_5");
        }

        public String getSignoffUserName() throws DfException
        {
            return s("user_name");
        }
    }
}
