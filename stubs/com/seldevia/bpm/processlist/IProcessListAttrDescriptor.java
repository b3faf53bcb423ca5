// Stand-in for the process-engine list library: an attribute of a process-definition list.
package com.seldevia.bpm.processlist;

import com.seldevia.datalist.common.IAttrDescriptor;

public interface IProcessListAttrDescriptor extends IAttrDescriptor
{
}
