// Stand-in for the process-engine list library: an object type of a process-instance list.
package com.seldevia.bpm.instancelist;

import com.seldevia.datalist.common.IObjectType;

public interface IInstanceListObjectType extends IObjectType
{
    boolean isSDT();

    boolean isSDTComplex();

    boolean isSDTPrimitive();

    String getSDTName();
}
