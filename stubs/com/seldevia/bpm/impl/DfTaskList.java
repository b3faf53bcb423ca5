// Stand-in for the process-engine list library: a task list; one row per queue item (dmi_queue_item) of a user or
// of a work queue, with the item's work item, workflow and process.
package com.seldevia.bpm.impl;

import com.seldevia.bpm.tasklist.ITaskList;
import com.seldevia.bpm.tasklist.ITaskListFactory;
import com.seldevia.datalist.impl.DataRow;
import com.seldevia.datalist.impl.Predicate;
import com.seldevia.datalist.impl.Values;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public class DfTaskList extends WorkflowDataList implements ITaskList
{
    private final String m_user;
    private final String m_queueName;
    private final String m_processor;
    private final ITaskListFactory.ViewFilterValues m_viewFilter;
    private final ITaskListFactory.WQViewFilterValues m_queueViewFilter;

    DfTaskList(IDfSessionManager sessionManager, String docbase, String user, String queueName, String processor,
        ITaskListFactory.ViewFilterValues viewFilter, ITaskListFactory.WQViewFilterValues queueViewFilter, int pageSize, int cacheSize)
    {
        super(sessionManager, docbase, pageSize, cacheSize);
        m_user = user;
        m_queueName = queueName;
        m_processor = processor == null ? null : (String) Values.unquote(processor);
        m_viewFilter = viewFilter;
        m_queueViewFilter = queueViewFilter;
    }

    protected List<IDfPersistentObject> loadObjects(IDfSession session) throws DfException
    {
        List<IDfPersistentObject> items = new ArrayList<IDfPersistentObject>();
        for (IDfId id : queryIds(session, "dmi_queue_item"))
        {
            IDfPersistentObject item = session.getObject(id);
            if (item.getBoolean("delete_flag") || (item.hasAttr("dequeued_date") && !item.getTime("dequeued_date").isNullDate()))
                continue;
            String name = item.getString("name");
            if (m_queueName != null)
            {
                IDfPersistentObject workitem = related(session, item, "item_id");
                boolean inQueue = m_queueName.equals(name) || (item.hasAttr("a_wq_name") && m_queueName.equals(item.getString("a_wq_name")))
                    || (workitem != null && workitem.hasAttr("a_wq_name") && m_queueName.equals(workitem.getString("a_wq_name")));
                if (!inQueue || !queueViewAccepts(m_queueName, name, m_queueViewFilter))
                    continue;
            }
            else if (m_processor != null)
            {
                // no queue named: the tasks of the queues the processor is a member of
                String queue = item.hasAttr("a_wq_name") ? item.getString("a_wq_name") : "";
                IDfGroup members = queue.length() == 0 ? null : session.getGroup(queue);
                if (members == null || !members.isUserInGroup(m_processor) || !queueViewAccepts(queue, name, m_queueViewFilter))
                    continue;
            }
            else if (m_user != null && !m_user.equals(name))
            {
                continue;
            }
            if (!viewAccepts(session, item, m_viewFilter))
                continue;
            items.add(item);
        }
        return items;
    }

    private boolean queueViewAccepts(String queueName, String itemName, ITaskListFactory.WQViewFilterValues filter)
    {
        if (filter == null || filter == ITaskListFactory.WQViewFilterValues.SHOW_ALL_TASKS)
            return true;
        boolean unassigned = queueName != null && queueName.equals(itemName);
        if (filter == ITaskListFactory.WQViewFilterValues.SHOW_PROCESSOR_ELIGIBLE_AND_OWNED_TASKS)
            return unassigned || (m_processor != null && m_processor.equals(itemName));
        return unassigned;
    }

    private boolean viewAccepts(IDfSession session, IDfPersistentObject item, ITaskListFactory.ViewFilterValues filter) throws DfException
    {
        if (filter == null || filter == ITaskListFactory.ViewFilterValues.SHOW_ALL)
            return true;
        boolean task = related(session, item, "item_id") != null && "dmi_workitem".equals(item.getString("item_type"));
        return filter == ITaskListFactory.ViewFilterValues.SHOW_TASKS ? task : !task;
    }

    protected void fillRow(DataRow row, IDfPersistentObject item) throws DfException
    {
        IDfSession session = getSession();
        row.setContext(ROW_QUEUE_ITEM, item);
        IDfPersistentObject workitem = related(session, item, "item_id");
        if (workitem != null && !"dmi_workitem".equals(workitem.getType().getName()))
            workitem = null;
        row.setContext(ROW_WORKITEM, workitem);
        IDfPersistentObject workflow = workitem != null ? related(session, workitem, "r_workflow_id") : related(session, item, "router_id");
        row.setContext(ROW_WORKFLOW, workflow);
        row.setContext(ROW_PROCESS, related(session, workflow, "process_id"));
    }

    protected IDfPersistentObject objectFor(DataRow row, String tableName)
    {
        if (DfTaskListFactory.TASK.equals(tableName))
        {
            for (String name : new String[] {ROW_QUEUE_ITEM, ROW_WORKITEM, ROW_WORKFLOW})
            {
                IDfPersistentObject object = super.objectFor(row, name);
                if (object != null)
                    return object;
            }
            return null;
        }
        return super.objectFor(row, tableName);
    }

    protected Object resolvePseudo(DataRow row, String attr) throws DfException
    {
        IDfPersistentObject item = super.objectFor(row, ROW_QUEUE_ITEM);
        if (DfTaskListFactory.PROCESS_NAME.equals(attr))
        {
            IDfPersistentObject process = super.objectFor(row, ROW_PROCESS);
            return process == null ? null : process.getString("object_name");
        }
        if (DfTaskListFactory.PROCESSOR_NAME.equals(attr))
            return item.getString("name");
        return null;
    }

    public Boolean evaluate(Predicate predicate, DataRow row)
    {
        if (!(predicate instanceof Predicate.Comparison) || !DfTaskListFactory.TASK_PSEUDO.equals(predicate.getType().getTableName()))
            return null;
        Object value = ((Predicate.Comparison) predicate).getValue();
        String attr = predicate.getAttr();
        IDfPersistentObject item = super.objectFor(row, ROW_QUEUE_ITEM);
        try
        {
            if (DfTaskListFactory.VIEW_FILTER.equals(attr))
                return Boolean.valueOf(value == null || viewAccepts(getSessionOf(item), item, (ITaskListFactory.ViewFilterValues) value));
            if (DfTaskListFactory.WQ_VIEW_FILTER.equals(attr))
                return Boolean.valueOf(queueViewAccepts(m_queueName, item.getString("name"), (ITaskListFactory.WQViewFilterValues) value));
        }
        catch (DfException e)
        {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return null;
    }

    private static IDfSession getSessionOf(IDfPersistentObject object)
    {
        return object.getSession();
    }
}
