// Stand-in for the process-engine list library: an attribute of a task list.
package com.seldevia.bpm.tasklist;

import com.seldevia.datalist.common.IAttrDescriptor;

public interface ITaskListAttrDescriptor extends IAttrDescriptor
{
    String getSDTName();
}
