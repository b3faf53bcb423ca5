// Stand-in for the process-engine list library: a process-instance list; one row per workflow (dm_workflow) with
// its process and its work items.
package com.seldevia.bpm.impl;

import com.seldevia.bpm.instancelist.IInstanceList;
import com.seldevia.bpm.instancelist.IInstanceListFactory;
import com.seldevia.datalist.impl.DataRow;
import com.seldevia.datalist.impl.Predicate;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DfInstanceList extends WorkflowDataList implements IInstanceList
{
    static final String ROW_WORKITEMS = "workitems";
    /** run-time state of a failed work item in the stand-in */
    static final int WORKITEM_FAILED = 5;
    static final int WORKITEM_FINISHED = 2;

    private Map<String, List<IDfPersistentObject>> m_workitemsByWorkflow;

    DfInstanceList(IDfSessionManager sessionManager, String docbase, int pageSize, int cacheSize)
    {
        super(sessionManager, docbase, pageSize, cacheSize);
    }

    protected List<IDfPersistentObject> loadObjects(IDfSession session) throws DfException
    {
        m_workitemsByWorkflow = new HashMap<String, List<IDfPersistentObject>>();
        for (IDfId id : queryIds(session, "dmi_workitem"))
        {
            IDfPersistentObject workitem = session.getObject(id);
            String workflowId = workitem.getId("r_workflow_id").getId();
            List<IDfPersistentObject> list = m_workitemsByWorkflow.get(workflowId);
            if (list == null)
                m_workitemsByWorkflow.put(workflowId, list = new ArrayList<IDfPersistentObject>());
            list.add(workitem);
        }
        List<IDfPersistentObject> workflows = new ArrayList<IDfPersistentObject>();
        for (IDfId id : queryIds(session, "dm_workflow"))
            workflows.add(session.getObject(id));
        return workflows;
    }

    protected void fillRow(DataRow row, IDfPersistentObject workflow) throws DfException
    {
        row.setContext(ROW_WORKFLOW, workflow);
        row.setContext(ROW_PROCESS, related(getSession(), workflow, "process_id"));
        List<IDfPersistentObject> workitems = m_workitemsByWorkflow.get(workflow.getObjectId().getId());
        row.setContext(ROW_WORKITEMS, workitems == null ? new ArrayList<IDfPersistentObject>() : workitems);
    }

    protected Object resolve0(DataRow row, String attr) throws DfException
    {
        List<Object> values = new ArrayList<Object>();
        for (IDfPersistentObject workitem : workitems(row))
            values.add(com.seldevia.datalist.impl.Values.read(workitem, attr));
        return values;
    }

    public Object resolve(DataRow row, com.seldevia.datalist.common.IObjectType type, String attr)
    {
        if ("dmi_workitem".equals(type.getTableName()))
        {
            try
            {
                return resolve0(row, attr);
            }
            catch (DfException e)
            {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return super.resolve(row, type, attr);
    }

    private List<IDfPersistentObject> workitems(DataRow row)
    {
        return (List<IDfPersistentObject>) row.getContext(ROW_WORKITEMS);
    }

    protected Object resolvePseudo(DataRow row, String attr) throws DfException
    {
        if (DfInstanceListFactory.PROCESS_NAME.equals(attr))
        {
            IDfPersistentObject process = objectFor(row, ROW_PROCESS);
            return process == null ? null : process.getString("object_name").toLowerCase();
        }
        return null;
    }

    public Boolean evaluate(Predicate predicate, DataRow row)
    {
        if (!(predicate instanceof Predicate.Comparison) || !DfInstanceListFactory.INSTANCE_PSEUDO.equals(predicate.getType().getTableName()))
            return null;
        String attr = predicate.getAttr();
        Object value = com.seldevia.datalist.impl.Values.unquote(((Predicate.Comparison) predicate).getValue());
        if (DfInstanceListFactory.SEARCH_ALL_VERSIONS.equals(attr))
            return Boolean.TRUE;
        if (DfInstanceListFactory.CONTAINING_TASKS.equals(attr))
        {
            try
            {
                boolean failed = false;
                boolean overdue = false;
                Date now = new Date();
                for (IDfPersistentObject workitem : workitems(row))
                {
                    int state = workitem.getInt("r_runtime_state");
                    failed |= state == WORKITEM_FAILED;
                    if (state != WORKITEM_FINISHED && workitem.hasAttr("r_due_date"))
                    {
                        IDfTime due = workitem.getTime("r_due_date");
                        overdue |= due != null && !due.isNullDate() && due.getDate().before(now);
                    }
                }
                switch (IInstanceListFactory.ContainingTasksStatus.valueOf(String.valueOf(value)))
                {
                    case SHOW_FAILED:
                        return Boolean.valueOf(failed);
                    case SHOW_OVERDUE:
                        return Boolean.valueOf(overdue);
                    case SHOW_OVERDUE_AND_FAILED:
                        return Boolean.valueOf(overdue && failed);
                    default:
                        return Boolean.valueOf(overdue || failed);
                }
            }
            catch (DfException e)
            {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
        return null;
    }
}
