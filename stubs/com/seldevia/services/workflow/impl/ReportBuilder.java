// Stand-in for the workflow service library: builds workflow reports from the workflows in the repository.
package com.seldevia.services.workflow.impl;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.impl.Dql;
import com.seldevia.services.workflow.report.IWorkflowAuditTrailCollection;
import com.seldevia.services.workflow.report.IWorkflowReport;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.services.workflow.report.IWorkflowReportCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter names the repository and selects workflows: type 9 by process (id or name), 4 by workflow name,
 * a null value all workflows, any other type by supervisor. Runtime reports list the running, dormant and halted
 * workflows; audit reports the finished and terminated ones.
 */
public class ReportBuilder extends AbstractService implements IWorkflowReportBuilder
{
    private int m_filterType;
    private String m_filter;

    public void setFilter(String filterName, int filterType, String filter)
    {
        if (filterName != null && filterName.length() > 0)
            setDocbase(filterName);
        m_filterType = filterType;
        m_filter = filter;
    }

    private String filterCondition() throws DfException
    {
        if (m_filter == null || m_filter.length() == 0)
            return "";
        switch (m_filterType)
        {
            case 9:
                if (m_filter.matches("[0-9a-fA-F]{16}"))
                    return Dql.format(" and process_id = ?", m_filter);
                return Dql.format(" and process_id in (select r_object_id from dm_process where object_name = ?)", m_filter);
            case 4:
                return Dql.format(" and object_name = ?", m_filter);
            default:
                return Dql.format(" and supervisor_name = ?", m_filter);
        }
    }

    private List<IDfPersistentObject> workflows(IDfSession session, String states) throws DfException
    {
        return Dql.objects(session, "select r_object_id from dm_workflow where r_runtime_state in (" + states + ")" + filterCondition()
                           + " order by r_start_date desc");
    }

    /**
     * @param overdueOnly only workflows with an overdue work item
     * @param maxCount at most this many (0: all)
     */
    public IWorkflowReportCollection getWFRuntimeReports(boolean overdueOnly, int maxCount) throws DfException
    {
        IDfSession session = session();
        List<IDfPersistentObject> all = workflows(session, "0, 1, 3");
        List<IDfPersistentObject> out = new ArrayList<IDfPersistentObject>();
        IDfTime now = new DfTime();
        for (IDfPersistentObject wf : all)
        {
            if (maxCount > 0 && out.size() >= maxCount)
                break;
            if (overdueOnly && Dql.ids(session, "select r_object_id from dmi_workitem where r_workflow_id = ? and r_runtime_state <> ? and r_due_date < ?",
                                       wf.getObjectId(), Integer.valueOf(Engine.FINISHED), now).isEmpty())
                continue;
            out.add(wf);
        }
        return new Reports.WorkflowReports(session, out);
    }

    public IWorkflowReportCollection getWFAuditReports(boolean finishedOnly) throws DfException
    {
        IDfSession session = session();
        return new Reports.WorkflowReports(session, workflows(session, finishedOnly ? "2, 4" : "0, 1, 2, 3, 4"));
    }

    public IWorkflowReport getWFReport(IDfId workflowId) throws DfException
    {
        IDfSession session = session(workflowId);
        IDfPersistentObject wf = Dql.first(session, "dm_workflow where r_object_id = ?", workflowId);
        if (wf == null)
            return null;
        List<IDfPersistentObject> one = new ArrayList<IDfPersistentObject>();
        one.add(wf);
        return new Reports.WorkflowReports(session, one);
    }

    public IWorkflowReport getWFRuntimeReport(IDfId workflowId) throws DfException
    {
        return getWFReport(workflowId);
    }

    /**
     * The workflow's events (entries naming the workflow), with documentEvents also those of its package documents
     * (entries naming any version of a document of its packages).
     */
    public IWorkflowAuditTrailCollection getWFAuditTrail(IDfId workflowId, boolean documentEvents) throws DfException
    {
        IDfSession session = session(workflowId);
        String q = "select r_object_id from dm_audittrail where (id_1 = ? or audited_obj_id = ?";
        if (documentEvents)
            return new Reports.AuditTrail(session, Dql.objects(session, q + " or audited_obj_id in (select r_object_id from dm_sysobject (all)"
                + " where i_chronicle_id in (select i_chronicle_id from dm_sysobject (all) where r_object_id in"
                + " (select r_component_id from dmi_package where r_workflow_id = ?)))) order by time_stamp",
                workflowId, workflowId, workflowId));
        return new Reports.AuditTrail(session, Dql.objects(session, q + ") order by time_stamp", workflowId, workflowId));
    }
}
