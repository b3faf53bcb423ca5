// Stand-in for the process-engine list library: an attribute of a process-instance list.
package com.seldevia.bpm.instancelist;

import com.seldevia.datalist.common.IAttrDescriptor;

public interface IInstanceListAttrDescriptor extends IAttrDescriptor
{
    String getSDTName();
}
