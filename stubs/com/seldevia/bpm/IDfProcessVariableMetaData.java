// Stand-in for the process-engine library: name and type (primitive or structured) of a process variable.
package com.seldevia.bpm;

import com.seldevia.bpm.sdt.IDfPrimitiveType;
import com.seldevia.bpm.sdt.IDfStructuredDataType;
import com.seldevia.fc.common.DfException;

public interface IDfProcessVariableMetaData
{
    String getName();

    boolean isPrimitiveType();

    IDfPrimitiveType getPrimitiveType();

    IDfStructuredDataType getStructuredDataType() throws DfException;
}
