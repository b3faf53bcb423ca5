// Stand-in for the process-engine library: a structured data type (a named record type of process variables).
package com.seldevia.bpm.sdt;

public interface IDfStructuredDataType
{
    String getName();

    IDfStructuredDataTypeAttribute[] getAttributes();

    IDfStructuredDataTypeAttribute getAttribute(String name);
}
