// Stand-in for the process-engine library: name, type and current value of a process parameter.
package com.seldevia.bpm;

import com.seldevia.bpm.sdt.IDfPrimitiveType;

public interface IDfProcessParameterMetaData
{
    String getName();

    IDfPrimitiveType getPrimitiveType();

    Object getValue();
}
