// Stand-in for the process-engine list library: the process-definition list factory (a module; see
// IProcessListFactory for the numbering of attributes).
package com.seldevia.bpm.impl;

import com.seldevia.bpm.processlist.IProcessList;
import com.seldevia.bpm.processlist.IProcessListFactory;
import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.datalist.impl.SortSpec;
import com.seldevia.fc.client.IDfSessionManager;

public class DfProcessListFactory implements IProcessListFactory
{
    static final String SEARCH_ALL_VERSIONS = "search_all_versions";

    private static final WorkflowObjectType PROCESS = new WorkflowObjectType("dm_process", WorkflowObjectType.DOCBASE, null);
    private static final WorkflowObjectType PSEUDO = new WorkflowObjectType("process_pseudo", WorkflowObjectType.PSEUDO, null);
    private static final String[] ATTR_NAMES = {"r_object_id", "object_name", "r_version_label", "r_definition_state", "title",
        "r_creator_name", "r_modify_date", "owner_name", "subject", "r_creation_date", "i_chronicle_id"};

    private final IDfSessionManager m_sessionManager;
    private final String m_docbase;

    public DfProcessListFactory(IDfSessionManager sessionManager, String docbase)
    {
        m_sessionManager = sessionManager;
        m_docbase = docbase;
    }

    public IProcessList createProcessList(int pageSize, int cacheSize, String folderPath)
    {
        return new DfProcessList(m_sessionManager, m_docbase, folderPath, pageSize, cacheSize);
    }

    public IObjectType createObjectType(String typeName)
    {
        return new WorkflowObjectType(typeName, WorkflowObjectType.DOCBASE, null);
    }

    public IObjectType getPseudoType()
    {
        return PSEUDO;
    }

    public IAttrDescriptor getAttrDescriptor(int index)
    {
        if (index == ATTR_NAMES.length)
            return new WorkflowAttrDescriptor(PSEUDO, SEARCH_ALL_VERSIONS);
        return new WorkflowAttrDescriptor(PROCESS, ATTR_NAMES[index]);
    }

    public IAttrDescriptor createAttrDescriptor(IObjectType type, String attr)
    {
        return new WorkflowAttrDescriptor(type, attr);
    }

    public ISortSpec createSortSpec()
    {
        return new SortSpec();
    }
}
