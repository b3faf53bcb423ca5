// Stand-in for the process-engine list library: makes task lists and their object types and attributes.
// Object types: 0 dmi_queue_item, 1 dmi_workitem, 2 dm_workflow, 3 dm_process, 4 the task (attribute looked up on
// queue item, work item, workflow in turn), 5 computed task attributes, 6-10 process variables of type integer,
// float, string, boolean, date. Attributes: 0 queue item id, 1 queue item name, 2 work item id, 3 workflow name,
// 4 process name, 5 view filter (ViewFilterValues), 6 work-queue view filter (WQViewFilterValues), 7 processor name.
package com.seldevia.bpm.tasklist;

import com.seldevia.datalist.common.ISortSpec;
import com.seldevia.fc.common.DfException;

public interface ITaskListFactory
{
    enum ViewFilterValues
    {
        SHOW_ALL, SHOW_TASKS, SHOW_NOTIFICATIONS
    }

    enum WQViewFilterValues
    {
        SHOW_ALL_TASKS, SHOW_UNASSIGNED_TASKS, SHOW_PROCESSOR_ELIGIBLE_TASKS, SHOW_PROCESSOR_ELIGIBLE_AND_OWNED_TASKS
    }

    /** The tasks of a user (all users when user is null). */
    ITaskList createUserTaskList(String docbase, String user, ViewFilterValues viewFilter, int pageSize, int cacheSize) throws DfException;

    /** The tasks of a work queue as seen by a processor (user name as a quoted literal, or null). */
    ITaskList createQueueTaskList(String docbase, String queueName, String processor, WQViewFilterValues viewFilter, int pageSize,
        int cacheSize) throws DfException;

    ITaskListObjectType getTaskListObjectType(int index);

    ITaskListAttrDescriptor getAttrDescriptor(int index);

    ITaskListAttrDescriptor createAttrDescriptor(ITaskListObjectType type, String attr);

    ITaskListObjectType createSDTType(String docbase, String sdtName) throws DfException;

    ISortSpec createSortSpec();

    /** Whether the user's skills in the work item's queue reach the skill level the work item asks for. */
    boolean isSkillMatching(String docbase, String user, String workitemId) throws DfException;
}
