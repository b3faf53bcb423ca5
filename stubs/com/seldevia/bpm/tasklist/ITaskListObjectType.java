// Stand-in for the process-engine list library: an object type of a task list.
package com.seldevia.bpm.tasklist;

import com.seldevia.datalist.common.IObjectType;

public interface ITaskListObjectType extends IObjectType
{
    boolean isSDT();

    boolean isSDTComplex();

    boolean isSDTPrimitive();

    String getSDTName();
}
