// Stand-in for the process-engine list library: makes process-definition lists. Attributes (of dm_process unless
// noted): 0 r_object_id, 1 object_name, 2 r_version_label, 3 r_definition_state, 4 title, 5 r_creator_name,
// 6 r_modify_date, 7 owner_name, 8 subject, 9 r_creation_date, 10 i_chronicle_id, 11 search all versions (computed).
package com.seldevia.bpm.processlist;

import com.seldevia.datalist.common.IAttrDescriptor;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.fc.common.DfException;

public interface IProcessListFactory
{
    /** A list of the process definitions in a folder path (all when the path is null). */
    IProcessList createProcessList(int pageSize, int cacheSize, String folderPath);

    IObjectType createObjectType(String typeName);

    IObjectType getPseudoType();

    IAttrDescriptor getAttrDescriptor(int index);

    IAttrDescriptor createAttrDescriptor(IObjectType type, String attr);

    ISortSpec createSortSpec();
}
