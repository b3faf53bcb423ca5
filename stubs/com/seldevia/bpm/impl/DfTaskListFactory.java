// Stand-in for the process-engine list library: the task-list factory service (see ITaskListFactory for the
// numbering of object types and attributes).
package com.seldevia.bpm.impl;

import com.seldevia.bpm.tasklist.ITaskList;
import com.seldevia.bpm.tasklist.ITaskListAttrDescriptor;
import com.seldevia.bpm.tasklist.ITaskListFactory;
import com.seldevia.bpm.tasklist.ITaskListObjectType;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.impl.SortSpec;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

public class DfTaskListFactory implements ITaskListFactory
{
    static final String TASK = "task";
    static final String TASK_PSEUDO = "task_pseudo";
    static final String PROCESS_NAME = "process_name";
    static final String VIEW_FILTER = "view_filter";
    static final String WQ_VIEW_FILTER = "wq_view_filter";
    static final String PROCESSOR_NAME = "processor_name";

    private static final WorkflowObjectType[] TYPES = {
        new WorkflowObjectType("dmi_queue_item", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType("dmi_workitem", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType("dm_workflow", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType("dm_process", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType(TASK, WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType(TASK_PSEUDO, WorkflowObjectType.PSEUDO, null),
        new WorkflowObjectType("var_integer", WorkflowObjectType.VARIABLE, "integer"),
        new WorkflowObjectType("var_float", WorkflowObjectType.VARIABLE, "float"),
        new WorkflowObjectType("var_string", WorkflowObjectType.VARIABLE, "string"),
        new WorkflowObjectType("var_boolean", WorkflowObjectType.VARIABLE, "boolean"),
        new WorkflowObjectType("var_date", WorkflowObjectType.VARIABLE, "date")};

    private static final WorkflowAttrDescriptor[] ATTRS = {
        new WorkflowAttrDescriptor(TYPES[0], "r_object_id"),
        new WorkflowAttrDescriptor(TYPES[0], "name"),
        new WorkflowAttrDescriptor(TYPES[1], "r_object_id"),
        new WorkflowAttrDescriptor(TYPES[2], "object_name"),
        new WorkflowAttrDescriptor(TYPES[5], PROCESS_NAME),
        new WorkflowAttrDescriptor(TYPES[5], VIEW_FILTER),
        new WorkflowAttrDescriptor(TYPES[5], WQ_VIEW_FILTER),
        new WorkflowAttrDescriptor(TYPES[5], PROCESSOR_NAME)};

    private final IDfSessionManager m_sessionManager;

    public DfTaskListFactory(IDfSessionManager sessionManager)
    {
        m_sessionManager = sessionManager;
    }

    public ITaskList createUserTaskList(String docbase, String user, ViewFilterValues viewFilter, int pageSize, int cacheSize)
    {
        return new DfTaskList(m_sessionManager, docbase, user, null, null, viewFilter, null, pageSize, cacheSize);
    }

    public ITaskList createQueueTaskList(String docbase, String queueName, String processor, WQViewFilterValues viewFilter,
        int pageSize, int cacheSize)
    {
        return new DfTaskList(m_sessionManager, docbase, null, queueName, processor, null, viewFilter, pageSize, cacheSize);
    }

    public ITaskListObjectType getTaskListObjectType(int index)
    {
        return TYPES[index];
    }

    public ITaskListAttrDescriptor getAttrDescriptor(int index)
    {
        return ATTRS[index];
    }

    public ITaskListAttrDescriptor createAttrDescriptor(ITaskListObjectType type, String attr)
    {
        return new WorkflowAttrDescriptor(type, attr);
    }

    public ITaskListObjectType createSDTType(String docbase, String sdtName)
    {
        return new WorkflowObjectType(sdtName, WorkflowObjectType.SDT, sdtName);
    }

    public ISortSpec createSortSpec()
    {
        return new SortSpec();
    }

    /**
     * The work item asks for a skill level (a_wq_skill_level) in its queue (a_wq_name) for its document profile
     * (a_wq_doc_profile); the user's work-queue profile (dmc_workqueue_user_profile, repeating workqueue_name /
     * doc_profile_name / skill_level) must reach it.
     */
    public boolean isSkillMatching(String docbase, String user, String workitemId) throws DfException
    {
        IDfSession session = m_sessionManager.getSession(docbase);
        try
        {
            IDfPersistentObject workitem = session.getObject(new DfId(workitemId));
            int required = workitem.hasAttr("a_wq_skill_level") ? workitem.getInt("a_wq_skill_level") : 0;
            if (required <= 0)
                return true;
            String queue = workitem.getString("a_wq_name");
            String category = workitem.getString("a_wq_doc_profile");
            for (com.seldevia.fc.common.IDfId id : WorkflowDataList.queryIds(session, "dmc_workqueue_user_profile"))
            {
                IDfPersistentObject profile = session.getObject(id);
                if (!user.equals(profile.getString("user_name")))
                    continue;
                int count = profile.getValueCount("workqueue_name");
                for (int i = 0; i < count; i++)
                {
                    if (queue.equals(profile.getRepeatingString("workqueue_name", i))
                        && category.equals(profile.getRepeatingString("doc_profile_name", i))
                        && profile.getRepeatingInt("skill_level", i) >= required)
                        return true;
                }
            }
            return false;
        }
        finally
        {
            m_sessionManager.release(session);
        }
    }
}
