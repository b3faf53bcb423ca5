// Stand-in for the process-engine list library: an attribute of a list object type; for process-variable and
// structured types the attribute is named in data-type terms (getSDTName).
package com.seldevia.bpm.impl;

import com.seldevia.bpm.instancelist.IInstanceListAttrDescriptor;
import com.seldevia.bpm.processlist.IProcessListAttrDescriptor;
import com.seldevia.bpm.tasklist.ITaskListAttrDescriptor;
import com.seldevia.datalist.common.IObjectType;
import com.seldevia.datalist.impl.AttrDescriptor;

public class WorkflowAttrDescriptor extends AttrDescriptor implements ITaskListAttrDescriptor, IInstanceListAttrDescriptor,
    IProcessListAttrDescriptor
{
    public WorkflowAttrDescriptor(IObjectType type, String attr)
    {
        super(type, attr);
    }

    public String getSDTName()
    {
        return getAttr();
    }
}
