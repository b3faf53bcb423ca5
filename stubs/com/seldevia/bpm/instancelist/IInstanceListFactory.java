// Stand-in for the process-engine list library: makes process-instance lists and their object types and attributes.
// Object types: 0 dmi_workitem (any task of the workflow), 1 dmi_queue_item, 2 dm_workflow, 3 dm_process, 4 computed
// instance attributes, 5 dm_activity, 6-10 process variables of type integer, float, string, boolean, date.
// Attributes: 0 workflow name, 1 runtime state, 2 start date, 3 supervisor, 4 workflow id, 5 process name (type 3),
// 6 search all versions, 7 process name (type 4), 8 process version label, 9 creator, 10 process id,
// 11 containing tasks (ContainingTasksStatus), 12 task id, 13 task performer.
package com.seldevia.bpm.instancelist;

import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.fc.common.DfException;

public interface IInstanceListFactory
{
    enum ContainingTasksStatus
    {
        SHOW_FAILED, SHOW_OVERDUE, SHOW_OVERDUE_AND_FAILED, SHOW_OVERDUE_OR_FAILED
    }

    IInstanceList createInstanceList(int pageSize, int cacheSize);

    IInstanceListObjectType getInstanceListObjectType(int index);

    IInstanceListAttrDescriptor getAttrDescriptor(int index);

    IInstanceListAttrDescriptor createAttrDescriptor(IInstanceListObjectType type, String attr);

    IInstanceListObjectType createSDTType(String docbase, String sdtName) throws DfException;

    ISortSpec createSortSpec();
}
