// Stand-in for the process-engine list library: the process-instance list factory (a module; see
// IInstanceListFactory for the numbering of object types and attributes).
package com.seldevia.bpm.impl;

import com.seldevia.bpm.instancelist.IInstanceList;
import com.seldevia.bpm.instancelist.IInstanceListAttrDescriptor;
import com.seldevia.bpm.instancelist.IInstanceListFactory;
import com.seldevia.bpm.instancelist.IInstanceListObjectType;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.impl.SortSpec;
import com.seldevia.fc.client.IDfSessionManager;

public class DfInstanceListFactory implements IInstanceListFactory
{
    static final String INSTANCE_PSEUDO = "instance_pseudo";
    static final String PROCESS_NAME = "process_name";
    static final String SEARCH_ALL_VERSIONS = "search_all_versions";
    static final String CONTAINING_TASKS = "containing_tasks";

    private static final WorkflowObjectType[] TYPES = {
        new WorkflowObjectType("dmi_workitem", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType("dmi_queue_item", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType("dm_workflow", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType("dm_process", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType(INSTANCE_PSEUDO, WorkflowObjectType.PSEUDO, null),
        new WorkflowObjectType("dm_activity", WorkflowObjectType.DOCBASE, null),
        new WorkflowObjectType("var_integer", WorkflowObjectType.VARIABLE, "integer"),
        new WorkflowObjectType("var_float", WorkflowObjectType.VARIABLE, "float"),
        new WorkflowObjectType("var_string", WorkflowObjectType.VARIABLE, "string"),
        new WorkflowObjectType("var_boolean", WorkflowObjectType.VARIABLE, "boolean"),
        new WorkflowObjectType("var_date", WorkflowObjectType.VARIABLE, "date")};

    private static final WorkflowAttrDescriptor[] ATTRS = {
        new WorkflowAttrDescriptor(TYPES[2], "object_name"),
        new WorkflowAttrDescriptor(TYPES[2], "r_runtime_state"),
        new WorkflowAttrDescriptor(TYPES[2], "r_start_date"),
        new WorkflowAttrDescriptor(TYPES[2], "supervisor_name"),
        new WorkflowAttrDescriptor(TYPES[2], "r_object_id"),
        new WorkflowAttrDescriptor(TYPES[3], "object_name"),
        new WorkflowAttrDescriptor(TYPES[4], SEARCH_ALL_VERSIONS),
        new WorkflowAttrDescriptor(TYPES[4], PROCESS_NAME),
        new WorkflowAttrDescriptor(TYPES[3], "r_version_label"),
        new WorkflowAttrDescriptor(TYPES[2], "r_creator_name"),
        new WorkflowAttrDescriptor(TYPES[3], "r_object_id"),
        new WorkflowAttrDescriptor(TYPES[4], CONTAINING_TASKS),
        new WorkflowAttrDescriptor(TYPES[0], "r_object_id"),
        new WorkflowAttrDescriptor(TYPES[0], "r_performer_name")};

    private final IDfSessionManager m_sessionManager;
    private final String m_docbase;

    public DfInstanceListFactory(IDfSessionManager sessionManager, String docbase)
    {
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    public IInstanceList createInstanceList(int pageSize, int cacheSize)
    {
        return new DfInstanceList(m_sessionManager, m_docbase, pageSize, cacheSize);
    }

    public IInstanceListObjectType getInstanceListObjectType(int index)
    {
        return TYPES[index];
    }

    public IInstanceListAttrDescriptor getAttrDescriptor(int index)
    {
        return ATTRS[index];
    }

    public IInstanceListAttrDescriptor createAttrDescriptor(IInstanceListObjectType type, String attr)
    {
        return new WorkflowAttrDescriptor(type, attr);
    }

    public IInstanceListObjectType createSDTType(String docbase, String sdtName)
    {
        return new WorkflowObjectType(sdtName, WorkflowObjectType.SDT, sdtName);
    }

    public ISortSpec createSortSpec()
    {
        return new SortSpec();
    }
}
